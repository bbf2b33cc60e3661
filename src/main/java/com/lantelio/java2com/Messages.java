/*
 * Holds the tool's user-facing message texts as public static strings, each set by decode when the
 * class initializes. If Manager supplies a Translate for this class, the static block then
 * overwrites each field with that translator's text for the field's name. Callers read a field
 * and, when it has placeholders, pass it with arguments to a translate overload that fills
 * MessageFormat positions {0}, {1} and so on. Static initializers run top to bottom, so every
 * message field is set before translator is looked up and before the static block walks the
 * fields.
 */
package com.lantelio.java2com;

import com.lantelio.spi.Manager;
import com.lantelio.spi.Translate;

import java.lang.reflect.Field;
import java.text.MessageFormat;

class Messages
{
	/**
	 * Message fields stay public and non-final so the static block can replace them by reflection.
	 * Their first values come from decode, which uses no static state and so works before the
	 * class finishes initializing.
	 */
	public static String THERE_WERE_WARNINGS                        = decode("");
	public static String GENERATED_WRAPPERS_WILL_NOT_COMPILE        = decode("");
	public static String TYPE_LIBRARY_NAME_NO_WHITESPACE            = decode("");
	public static String LICENSE_INFORMATION                        = decode("");
	public static String INTERNAL_ERROR_TRANSLATING                 = decode("");
	public static String NAME_EXPECTED                              = decode("");
	public static String MEMBER                                     = decode("");
	public static String NEW_NAME                                   = decode("");
	public static String PRODUCT_VERSION                            = decode("");
	public static String MAIN_HELP_MESSAGE                          = decode("");
	public static String ABOUT                                      = decode("");
	public static String YES                                        = decode("");
	public static String NAMES                                      = decode("");
	public static String SETTINGS_LOADED_FROM                       = decode("");
	public static String ABOUT_TOOL_NAME                            = decode("");
	public static String OUTPUT_DIRECTORY_DIALOG_TITLE              = decode("");
	public static String CANNOT_FIND_WRAPPER_FOR                    = decode("");
	public static String CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE   = decode("");
	public static String OK                                         = decode("");
	public static String EXISTING_CLASSES_INTERFACES                = decode("");
	public static String CLOSE                                      = decode("");
	public static String REMOVE                                     = decode("");
	public static String ADD_CLASS_NAME_MAP                         = decode("");
	public static String METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD = decode("");
	public static String NAMES_DIALOG_TITLE                         = decode("");
	public static String CANCEL                                     = decode("");
	public static String LICENSE_CODE                               = decode("");
	public static String ADD_MEMBER_NAME_MAP                        = decode("");
	public static String DUMP_ANALYSIS                              = decode("");
	public static String SETTINGS_FILE_NOT_EXIST_OR_CORRUPTED       = decode("");
	public static String WAS_GENERATED_BY_COM2JAVA                  = decode("");
	public static String UNEXPECTED_EXCEPTION_TEXT                  = decode("");
	public static String COMPANY                                    = decode("");
	public static String JAVA_CLASSES_AND_INTERFACES                = decode("");
	public static String JAVA_CLASS_INTERFACE                       = decode("");
	public static String AUTO_SAVE_SETTINGS_ON_EXIT                 = decode("");
	public static String ADDING_TYPE                                = decode("");
	public static String SETTINGS_FILE_NOT_EXIST                    = decode("");
	public static String CHAR_EXPECTED                              = decode("");
	public static String TYPE_LIBRARY_NAME_NOT_SPECIFIED            = decode("");
	public static String CLASS_DIALOG_TITLE                         = decode("");
	public static String SAVE_LICENSE_DIALOG_TITLE                  = decode("");
	public static String LOAD_SETTINGS_DIALOG_TITLE                 = decode("");
	public static String NAME_OF_GENERATED_IDL_FILE                 = decode("");
	public static String MAIN_DIALOG_TITLE                          = decode("");
	public static String UNKNOWN_TH                                 = decode("");
	public static String ABOUT_PRODUCT_NAME                         = decode("");
	public static String OUTPUT_DIRECTORY                           = decode("");
	public static String SETTINGS_SAVED_TO                          = decode("");
	public static String CREATING_TYPE_LIB                          = decode("");
	public static String CONTACT_EMAIL                              = decode("");
	public static String LOAD_SETTINGS                              = decode("");
	public static String LOAD                                       = decode("");
	public static String METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC = decode("");
	public static String CREATING_WRAPPER_FOR                       = decode("");
	public static String ANALYZING_CLASS                            = decode("");
	public static String UNEXPECTED_EXCEPTION                       = decode("");
	public static String ABOUT_COPYRIGHT_1                          = decode("");
	public static String ABOUT_COPYRIGHT_2                          = decode("");
	public static String CLOSE_TAG_NAME_NOT_MATCHED                 = decode("");
	public static String REMOVE_SELECTED                            = decode("");
	public static String GENERATE                                   = decode("");
	public static String ABOUT_DIALOG_TITLE                         = decode("");
	public static String LOAD_LICENSE_DIALOG_TITLE                  = decode("");
	public static String COM_NAME                                   = decode("");
	public static String SAVE                                       = decode("");
	public static String EXISTING_NAME_CHANGES                      = decode("");
	public static String SAVE_SETTINGS_DIALOG_TITLE                 = decode("");
	public static String SAVE_SETTINGS                              = decode("");
	public static String ADD                                        = decode("");
	/**
	 * MessageFormat.format puts parameter in place of {0}. For example, the pattern "Adding {0}"
	 * with "Foo" gives "Adding Foo".
	 */
	public static String translate(String message, Object parameter)
	{
		return MessageFormat.format(message, new Object[]{ parameter });
	}
	public static String translate(String message, boolean parameter)
	{
		// Primitive arguments are boxed because MessageFormat takes only an Object array.
		return MessageFormat.format(message, new Object[]{ new Boolean(parameter) });
	}
	public static String translate(String message, int parameter)
	{
		// An Integer is formatted as a number in the default locale. In an English locale, "{0}
		// items" with 1234 gives "1,234 items", not "1234 items".
		return MessageFormat.format(message, new Object[]{ new Integer(parameter) });
	}
	public static String translate(String message, int parameter1, int parameter2)
	{
		// The two ints fill {0} and {1} in order, so "{0} of {1}" with 3 and 5 gives "3 of 5".
		return MessageFormat.format(message, new Object[]{ new Integer(parameter1), new Integer(parameter2) });
	}
	public static String translate(String message, Object parameter1, Object parameter2)
	{
		return MessageFormat.format(message, new Object[]{ parameter1, parameter2 });
	}
	public static String translate(String message, Object[] parameters)
	{
		// Element i of the array fills placeholder {i}, and any placeholder with no matching
		// element is left in the output as written.
		return MessageFormat.format(message, parameters);
	}
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
	 * same message, so callers need no try block. Class.forName also initializes the class it
	 * loads.
	 */
	static Class loadClass(String name)
	{
		try
		{
			return Class.forName(name);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	// XOR each character with a key that repeats every five positions
	private static String decode(String encoded)
	{
		// Changes only a copy of the characters and keeps the length. The key depends only on the
		// index mod 5: index 7 gives 7 % 5 = 2, so that character is XORed with 11.
		char[] chars = encoded.toCharArray();
		int len = chars.length;
		for (int counter = 0; counter < len; counter++)
		{
			chars[counter] ^= counter % 5 == 0 ? 12
							: (counter % 5 == 1 ? 97
							: (counter % 5 == 2 ? 11
							: (counter % 5 == 3 ? 99 : 77)));
		}
		return new String(chars);
	}
	/**
	 * A null result means no translator is available, and the fields keep their decoded texts.
	 */
	private static Translate translator = (Translate)Manager.get(Messages.class, Translate.class);
	static
	{
		// Replace every message field with its translation when a translator is available
		if (translator != null)
		{
			try
			{
				// getDeclaredFields also returns translator itself, which the instanceof String
				// test skips. Only message fields reach textOf, keyed by field name with the
				// current text also passed.
				Field[] fields = Messages.class.getDeclaredFields();
				for (int counter = 0; counter < fields.length; counter++)
				{
					String fieldName = fields[counter].getName();
					Object fieldValue = fields[counter].get(null);
					if (fieldValue instanceof String)
					{
						String origText = (String)fieldValue;
						fields[counter].set(null, translator.textOf(fieldName, origText));
					}
				}
			}
			catch (Exception e)
			{
				// A failure thrown from a static initializer reaches the first user of Messages as
				// an ExceptionInInitializerError, and any later use of the class fails.
				throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + e);
			}
		}
	}	
}
