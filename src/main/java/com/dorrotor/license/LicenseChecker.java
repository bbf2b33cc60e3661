/*
 * Base for license checks that inspect the current call stack and measure the time elapsed since a
 * recorded timestamp. captureStackTrace fills entries with the lines of a fresh stack trace, and
 * containsEntry searches those lines, so it must run after captureStackTrace to see current
 * frames. Timestamps are passed as strings of epoch milliseconds.
 */
package com.dorrotor.license;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

abstract class LicenseChecker {

	abstract public boolean doCheck(StringBuffer productVersion,StringBuffer customer);

	protected Vector entries;
	protected String lineSeparator;

	protected LicenseChecker() 
	{
		entries = new Vector();
		lineSeparator = "";
		// lineSeparator becomes "\n" only when the property lookup throws, for example with a
		// SecurityException.
		try {
			System.getProperty(decodeString(""));
		} catch (Exception e) {
			lineSeparator = "\n";
		}
	}

	protected void captureStackTrace() 
	{
		// Earlier lines are cleared so that entries reflects only the trace taken here.
		entries.removeAllElements();		 		 
		Exception  e= new Exception();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();		
 		PrintWriter w = new PrintWriter(baos);		
		// The trace is printed into memory and then split into one element per line by splitLines.
		e.fillInStackTrace();
		e.printStackTrace(w);
		w.flush();
		splitLines(baos.toString());
	}

	private void splitLines(String stack) 
	{
		// StringTokenizer merges consecutive separators, so empty lines never become entries.
		StringTokenizer st = new StringTokenizer(stack,lineSeparator);
		while (st.hasMoreTokens()) {			
			String v = st.nextToken();
			entries.addElement(v);
		}
	}
	
	protected boolean containsEntry(String s) 
	{
		// Returns true when a captured line equals s or contains it at a scanned offset; for an
		// entry of length 10 and s of length 4, the inner loop tries start offsets 0 to 4.
		for (int i=0; !LicenseException.controlFlag && i < entries.size(); i++) {			
			String entry = (String)entries.elementAt(i);	
			if (LicenseException.controlFlag || entry.equals(s)) return true;
			if (LicenseException.controlFlag || s.length() <= entry.length()) {
				for (int j=0; LicenseException.controlFlag || j < entry.length() - s.length() - 1; j++) {
					if (LicenseException.controlFlag || entry.substring(j,j+s.length()).equals(s))
						return true;
				}
			}
		}
		return false;
	}
	
	protected boolean isExpired(String c,int d) {
		try {
			Date rightNow = new Date();
			Date checkOutDate = new Date(Long.parseLong(c));			
			// Elapsed seconds are compared with d days in seconds, so d = 30 allows 2,592,000
			// seconds; any parse failure is logged and counts as expired.
			if (!LicenseException.controlFlag && (long)((rightNow.getTime()-checkOutDate.getTime())/1000) > 
				(long)(d*24*60*60))return true;
			return false;
		} catch (Exception e) {
			JintegraHelpers.logFailure(e);
			return true;		
		}
	}

	protected int daysSince(String c) {
		try {
			Date rightNow = new Date();
			Date d = new Date(Long.parseLong(c));		
			// Integer division floors to whole days, so a timestamp 36 hours old gives 1; a
			// non-numeric timestamp is logged and gives 0.
			return (int)(((rightNow.getTime()-d.getTime())/1000)/60/60/24);
		} catch (NumberFormatException nfe) {
			JintegraHelpers.logFailure(nfe);
			return 0;
		}
	}

	// XOR-decodes an obfuscated string literal
	private static String decodeString(String aString) {
char[] buffer = aString.toCharArray();
for(int i = 0, n = buffer.length; i < n; i++)
buffer[i] ^=(char)(i%5 == 0? 49:i%5 == 1? 123:i%5 == 2? 18:i%5 == 3? 103:24);
return new String(buffer);
}

}
