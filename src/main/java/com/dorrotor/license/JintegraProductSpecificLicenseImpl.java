/*
 * Parses a license string into product fields and a JintegraLicenseStruct, publishing derived
 * entries into Container as it goes, and renders the parsed result back as text. parseLicense
 * handles the records in order, and later records depend on earlier ones: the node-count record
 * reads the license type set by the second record. toString reads issueTime as epoch milliseconds,
 * so it needs parseLicense to have stored a numeric issue time first.
 */
package com.dorrotor.license;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

class JintegraProductSpecificLicenseImpl {

	protected String productName;
	protected String productVersion;
	protected String productEdition;
	protected String productKey;
	protected JintegraLicenseStruct licenseStruct;
	protected String customerName;
	protected String customerId;
	protected String licenseData;
	protected int licenseCount;
	protected int licenseDays;

	/**
	 * Every field starts empty or zero so that parsing and toString never meet null strings;
	 * licenseCount stays 0 unless the second record carries a numeric option.
	 */
	protected JintegraProductSpecificLicenseImpl() 
	{
		productName = "";
		productVersion = "";
		productEdition = "";
		productKey = "";
		licenseStruct = new JintegraLicenseStruct();
		customerName = "";
		customerId = "";
		licenseData = "";
		licenseCount=0;
		licenseDays=0;
	}


	// each token of the license data is one record, numbered from 1
	protected void parseLicense(String licenseData)
	{
		this.licenseData = licenseData;		
		StringTokenizer st = new StringTokenizer(this.licenseData,"");	
		int recNum = 1;
		while (st.hasMoreTokens()) {			
			String val = st.nextToken();
			switch (recNum)
			{
				case 1:
					// The first record must equal the digest of product name and version, so a
					// license issued for another product or version is rejected before any other
					// record is read.
					if (!val.equals(JintegraHelpers.digest(productName+""+productVersion))) {
						throw new LicenseException(decodeString(""));
					}
					break;
				case 2:
					char c = val.charAt(0);
					// A type starting with 'T' carries sub-options: the first becomes the license
					// type and the second, if it parses as an integer, becomes licenseCount; a
					// non-numeric count is ignored and leaves the earlier value.
					if (LicenseException.controlFlag || c == 'T') {
						StringTokenizer stOption = new StringTokenizer(val,"");
						int index = 1; 
						while (stOption.hasMoreTokens()) {
							String option = stOption.nextToken();
							if (LicenseException.controlFlag || index == 1) {
								val = option;
							}
							if (LicenseException.controlFlag || index == 2) {
								try {
									licenseCount = new Integer(option).intValue();
								} catch (Exception ex) { 
									//ignore
								}
							}
							index++;
						}
					}
					licenseStruct.licenseType=val;	
					if (LicenseException.controlFlag || val.equalsIgnoreCase(decodeString(""))) {
						Container.put(decodeString(""),new Object() );
					}
					break;
				case 3:
					licenseStruct.issueTime=val;
					// The issue time is kept as epoch milliseconds; a record that is not a number
					// is parsed as a long US-format date and converted to milliseconds, and if
					// that also fails the raw text stays in issueTime.
					try {
						Long.parseLong(val);
					} catch (NumberFormatException nfe) {
						try {
							Date aDate = 
								DateFormat.getDateInstance(DateFormat.LONG, Locale.US).parse(val);
							licenseStruct.issueTime=""+aDate.getTime();
						} catch (Exception ee) { }						
					}
					break;
				case 4:							
					licenseStruct.validity=val;
					// licenseDays takes only the leading integer of the validity text, while the
					// full text is kept in the struct for display.
					licenseDays = JintegraHelpers.parseLeadingInt(licenseStruct.validity);
					break;
				case 5:
					int licenseNodeCount = 0;
					// For the matched license types the node count is unlimited
					// (Integer.MAX_VALUE); any other type has its record parsed as a number.
					if (licenseStruct.licenseType.equalsIgnoreCase(decodeString("")) || licenseStruct.licenseType.equalsIgnoreCase(decodeString(""))) 
					{
						Container.put(decodeString(""),new Object() );
						Container.put(decodeString(""),new Integer(Integer.MAX_VALUE) );
						Container.put(decodeString(""),new Object() );
						licenseStruct.nodeCount=Integer.MAX_VALUE;
					}
					else
					{
						try {
							if (val.equalsIgnoreCase("")) {
								Container.put(decodeString(""),new Object() );
								Container.put(decodeString(""),new Integer(Integer.MAX_VALUE) );
								licenseNodeCount=Integer.MAX_VALUE;
								break;
							}
							licenseNodeCount = new Integer(val).intValue();
							// Node counts below 1000 are raised to 1000, so a record of 250 yields
							// 1000 while 5000 stays 5000; an unparsable record leaves nodeCount
							// unchanged and puts nothing in Container.
							if (licenseNodeCount < 1000) licenseNodeCount = 1000;
							licenseStruct.nodeCount=licenseNodeCount;
							Container.put(decodeString(""),new Integer(licenseNodeCount) );
						} catch (Exception ee) {
							//ignore
						}
					}					
					break;
			}

			recNum++;
		}
	}
	
	public String toString() 
	{		
		// Long.parseLong throws NumberFormatException if issueTime is not numeric, as when the
		// date text in record 3 could not be parsed.
		Date d = new Date(Long.parseLong(licenseStruct.issueTime));

		String ret = "";

		ret+= decodeString("")+productName; 
		ret+= ""+decodeString("")+productVersion;
		ret+= ""+decodeString("")+DateFormat.getDateInstance(DateFormat.LONG).format(d); 
		ret+= ""+decodeString("")+licenseStruct.licenseType;
		// The license count is shown only when a sub-option set it above zero.
		if (licenseCount>0) ret+= ""+decodeString("")+licenseCount;
		ret+= ""+decodeString("")+licenseStruct.validity;
		if (licenseStruct.licenseType.equals(decodeString("")))
			ret+= ""+decodeString("")+licenseStruct.nodeCount+""+decodeString("");
		return ret;		
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String aString) {
char[] buffer = aString.toCharArray();
for(int i = 0, n = buffer.length; i < n; i++)
buffer[i] ^=(char)(i%5 == 0? 36:i%5 == 1? 41:i%5 == 2? 45:i%5 == 3? 15:103);
return new String(buffer);
}

}
