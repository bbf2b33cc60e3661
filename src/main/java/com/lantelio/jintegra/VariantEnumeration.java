package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Utility class that wraps an enumerator object to present an
 * Enumeration facade.
 */
public class VariantEnumeration extends Dispatch implements Enumeration
{
  static boolean legacyMode;

  static
  {
    legacyMode = false;
    try 
	{ 
		Class.forName(decodeString("")); 
	}catch (Throwable t) 
					   {
					   }
    legacyMode = ConfigSettings.isLegacyEnumeration();
  }

  protected String getJintegraVersion()
  { return Messages.INTERNAL_VERSION; }

  private boolean hasMore = true;
  private Object pending = null;

  /**
   * Construct an Enumeration from a Dispatch that
   * holds an enumerable object.
   * @param source a Dispatch that is enumerable
   */
  public VariantEnumeration(Object source) throws IOException
  {
    super(source, decodeString(""));
    if (legacyMode)
    {
      pending = fetchNext();
      hasMore = (pending!=null);
    }
  }

  /**
   * Tests whether there are elements
   * waiting to be returned by {@link #nextElement}.
   * @return <code>false</code> if no elements
   * are available, otherwise <code>true</code>
   */
  public boolean hasMoreElements()
  {
    // without legacy mode the next element is fetched when it is first asked about
    if (!legacyMode && hasMore && pending == null)
    {
      pending = fetchNext();
      hasMore = (pending!=null);
    }
    return hasMore;
  }

  /**
   * Return and remove the next element in the enumeration.
   * @throws NoSuchElementException if no elements are available
   */
  public Object nextElement() throws NoSuchElementException
  {
    if (!hasMoreElements()) throw new NoSuchElementException();
    if (legacyMode)
    {
      Object next = fetchNext();
      Object ret = pending;
      pending = next;
      if (next==null) hasMore = false;
      return ret;
    }
    else
    {
      // the element hasMoreElements fetched
      Object next = pending;
      pending = null;
      return next;
    }
  }

  private Object fetchNext()
  {
    Object[] result = new Object[] {null};
    Object[] elements = new Object[] {null};
    int[] fetched = new int[] {0};
    Object params[] = new Object[] {new Integer(1), elements, fetched, result};
    try
    {
      vtblInvoke(decodeString(""), 3, params);
      if (fetched[0]==0) return null;
      return (elements[0] instanceof Object[])? ((Object[])elements[0])[0] : elements[0];
    }
    catch (IOException ioex) { return null; }
  }
	private static String decodeString(String input)
	{
		char[] output = input.toCharArray();
		int len = output.length;
		for (int i =0; i<len; i++) 
		{
			switch (i % 5) 
			{
				case 0:
				output [i] = (char) (output [i] ^ 14);
				break;
				case 1:
				output [i] = (char) (output [i] ^ 96);
				break;
				case 2:
				output [i] = (char) (output [i] ^ 80);
				break;
				case 3:
				output [i] = (char) (output [i] ^ 17);
				break;
				case 4:
				output [i] = (char) (output [i] ^ 114);
		    	break;
			}
		}
		return new String(output);
	}
}
