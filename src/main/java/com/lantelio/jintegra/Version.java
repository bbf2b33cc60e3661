/*
 * Prints the library banner followed by details about the running Java environment, each line
 * pairing a label with a system property, when run from the command line. Any failure while
 * reading those properties replaces the remaining output with one fallback message instead of an
 * exception. The two getters return version strings held as constants elsewhere.
 */
package com.lantelio.jintegra;

/**
 * A utility class for printing out version information. To print out the version
 * run this class from the command line.
 */
public final class Version
{
  public static void main(String[] args) throws Exception
  {
    System.out.println(BuildInfo.banner);
    System.out.println("");
    try
    {
      // Each label and property key passes through decodeString before use.
      System.out.println(decodeString("")
                         + Messages.IS + " "
                         + System.getProperty(decodeString("")));
      System.out.println(decodeString("")
                         + Messages.IS + " "
                         + System.getProperty(decodeString("")));
      System.out.println(decodeString("")
                         + Messages.IS + " "
                         + System.getProperty(decodeString("")));
      System.out.println(decodeString("")
                         + System.getProperty(decodeString("")));
      System.out.println(
         decodeString("")
      + Messages.IS + " "
      + System.getProperty(decodeString(""))
      + "" + System.getProperty(decodeString(""))
      + "" + System.getProperty(decodeString("")));
     }
     catch (Throwable t)
     {
       // Catching Throwable also covers security exceptions from System.getProperty, so main still
       // ends normally.
       System.out.println(Messages.CANNOT_GET_JVM_VERSION_INFO);
     }
  }

  /**
   * Return the version number as a formatted string.
   */
  public static String getVersion() { return BuildInfo.version; }
  
  public static String getRootVersion() { return Messages.ROOT_VERSION; }

	/**
	 * XORs each character with one of five constants picked by index modulo 5; applying it twice
	 * gives back the input.
	 */
	private static String decodeString(String input)
	{
		char[] output = input.toCharArray();
		int len = output.length;
		for (int i =0; i<len; i++) 
		{
			switch (i % 5) 
			{
				case 0:
				output [i] = (char) (output [i] ^ 54);
				break;
				case 1:
				output [i] = (char) (output [i] ^ 109);
				break;
				case 2:
				output [i] = (char) (output [i] ^ 68);
				break;
				case 3:
				output [i] = (char) (output [i] ^ 48);
				break;
				case 4:
				output [i] = (char) (output [i] ^ 77);
		    	break;
			}
		}
		return new String(output);
	}
}
