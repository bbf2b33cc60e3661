/*
 * Builds lookup tables from an already parsed settings element whose children are taken by
 * position. Entries under the renames child fill renames, each mapping one attribute value to
 * another. Entries under the details child are grouped in details by Java class name.
 */
package com.lantelio.java2com;

import java.util.Enumeration;
import java.util.Hashtable;

class NameMapping
{
	Hashtable renames = new Hashtable();
	Hashtable details = new Hashtable();
	XmlElement detailsElement;
	XmlElement libraryElement;
	XmlElement inputElement;
	XmlElement optionsElement;
	XmlElement renamesElement;
	XmlElement classpathElement;
	/**
	 * Needs at least five children in fixed order: input, library, options, renames, details. With
	 * fewer, elementAt throws, while a missing sixth child only leaves classpathElement null.
	 */
	NameMapping(XmlElement parent)
	{
		inputElement = (XmlElement)parent.children.elementAt(0);
		libraryElement = (XmlElement)parent.children.elementAt(1);
		optionsElement = (XmlElement)parent.children.elementAt(2);
		renamesElement = (XmlElement)parent.children.elementAt(3);
		detailsElement = (XmlElement)parent.children.elementAt(4);
		try
		{
			classpathElement = (XmlElement)parent.children.elementAt(5);
		}
		catch (Exception e)
		{
			classpathElement = null;
		}
		for (Enumeration en = renamesElement.children.elements(); en.hasMoreElements();)
		{
			XmlElement classDescriptor = (XmlElement)en.nextElement();
			// Hashtable rejects null keys and values, so an entry missing either attribute stops
			// construction with a NullPointerException.
			renames.put(classDescriptor.attributes.get(decode("")), classDescriptor.attributes.get(decode("")));
		}
		for (Enumeration en = detailsElement.children.elements(); en.hasMoreElements();)
		{
			XmlElement memberDescriptor = (XmlElement)en.nextElement();
			// Appending "" turns a missing attribute into the text "null", so every slot in the
			// stored arrays is a non-null String.
			String javaClassName = memberDescriptor.attributes.get(decode("")) + "";
			String javaMemberName = memberDescriptor.attributes.get(decode("")) + "";
			String newMemberName = memberDescriptor.attributes.get(decode("")) + "";
			String comMemberDescription = memberDescriptor.attributes.get(decode("")) + "";
			String[] array = new String[]{ javaMemberName, newMemberName, comMemberDescription };
			// a class's further members follow its first, three values each
			String[] earlier = (String[])details.get(javaClassName);
			if (earlier != null)
			{
				// For example, a class that already holds 3 values and gets a second entry ends up
				// with a 6-element array, the new values at indexes 3 to 5.
				String[] all = new String[earlier.length + array.length];
				System.arraycopy(earlier, 0, all, 0, earlier.length);
				System.arraycopy(array, 0, all, earlier.length, array.length);
				array = all;
			}
			details.put(javaClassName, array);
		}
	}
	// XOR each character with a key that repeats every five positions
	private static String decode(String encoded)
	{
		char[] chars = encoded.toCharArray();
		int len = chars.length;
		for (int counter = 0; counter < len; counter++)
		{
			chars[counter] ^= counter % 5 == 0 ? 44
							: (counter % 5 == 1 ? 74
							: (counter % 5 == 2 ? 84
							: (counter % 5 == 3 ? 76 : 17)));
		}
		return new String(chars);
	}
}
