/*
 * Registers the descriptor of a collection interface at class load and helps expose Java
 * collections as enumerations. findHandler tries each known handler class in order and returns the
 * first that accepts the object. wrapEnumeration asks that handler for an Enumeration and wraps it
 * in a dispatch Variant. Static initialization builds interfaceDesc first and then registers it
 * under its interface id.
 */
package com.lantelio.jintegra;

import java.io.IOException;
import java.util.Enumeration;

/**
 * Client side proxy for a collection interface. It also looks up a
 * {@link Collectionable} handler for an object in order to expose
 * the object's enumeration.
 */
@SuppressWarnings({ "all" })
public class _CollectionProxy extends Dispatch
{
	// Order matters: findHandler returns the first class in this list whose handler accepts the
	// object.
	private static final String[] handlerClassNames = {JavaUtilVectorCollector.class.getName(),
													   JavaUtilListCollector.class.getName()};

  protected String getJintegraVersion()
  { return Messages.CONFIG_VERSION; }

  // Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so callers
  // need no throws clause.
  static Class classForName(String cl)
  {
    try
    {
      return Class.forName(cl);
    }
    catch (ClassNotFoundException cnfEx)
    {
      throw new NoClassDefFoundError(cnfEx.getMessage());
    }
  }

  // Creates a fresh handler by reflection on every call; any Throwable, such as a missing class,
  // failed instantiation or canHandle throwing, skips to the next name. Returns null when none
  // accepts.
  static Collectionable findHandler(Object object)
  {
	for (int i = 0; i < handlerClassNames.length; i++) 
	{
	  try
	  {
		Class handlerClass = Class.forName(handlerClassNames[i]);
		Collectionable handler = (Collectionable)handlerClass.newInstance();
		if (handler.canHandle(object)) return handler;
	  }
	  catch (Throwable x)
	  { /* ignore and try the next one */ }
	}
    return null;
  }

  // Returns null when no handler accepts the object; otherwise it logs at level 3 and returns a
  // VT_DISPATCH Variant wrapping the handler's enumeration.
  static Variant wrapEnumeration(Object object) throws IOException
  {
    Collectionable handler = findHandler(object);
    if (handler!=null)
    {
      Enumeration e = handler._NewEnum();
      Log.log(3, decodeString("")
                          + object + decodeString("") + e);
	  return new Variant(decodeString(""), Variant.VT_DISPATCH,
                         new EnumerationWrapper(e));
    }
    return null;
  }

  public static final Class targetClass = Collectionable.class;

  // Describes the interface's five members with their parameter variant types, e.g. 16396 is
  // variant combined with by-reference. It must be initialized before the static block that
  // registers it, which textual order ensures.
  static InterfaceDesc interfaceDesc = new InterfaceDesc(
    new Uuid(
      decodeString("")
    ), Collectionable.class
    , null, 7, new MemberDesc[] {
    new MemberDesc(decodeString(""),
      new Class[] {
         Object.class
       }, new Param[] {
      new Param(
        decodeString(""), 16396 // vt_variant|vt_byref
      , 2
      , 8
      , null
      , null
      )
    , new Param(
        decodeString(""), 12 // vt_variant
      , 20
      , 8
      , null
      , null
      )
    }),
    new MemberDesc(decodeString(""),
      new Class[] {
         Object.class
       ,
        Object.class
        ,
        Object.class
        ,
         Object.class
      }, new Param[] {
      new Param(
        decodeString(""), 16396 // vt_variant|vt_byref
      , 2
      , 8
      , null
      , null
      )
    , new Param(
        decodeString(""), 16396 // vt_variant|vt_byref
      , 10
      , 8
      , null
      , null
      )
    , new Param(
        decodeString(""), 16396 // vt_variant|vt_byref
      , 10
      , 8
      , null
      , null
      )
    , new Param(
        decodeString(""), 16396 // vt_variant|vt_byref
      , 10
      , 8
      , null
      , null
      )
    , new Param("", 24, 8, -842150451, null, null) // vt_void
    }),
    new MemberDesc(decodeString(""), new Class[] {}, new Param[] {
      new Param(decodeString(""), 3, 20, 8, null, null) // vt_i4
    }),
    new MemberDesc(decodeString(""),
      new Class[] {
         Object.class
       }, new Param[] {
      new Param(
        decodeString(""), 16396 // vt_variant|vt_byref
      , 2
      , 8
      , null
      , null
      )
    , new Param("", 24, 8, -842150451, null, null) // vt_void
    }),
    new MemberDesc(decodeString(""), new Class[] {}, new Param[] {
      new Param(decodeString(""), 13, 20, 8, null, null) // vt_unknown
    })
  }) ;

	static
	{
		// Registering at class initialization makes the descriptor findable by its id once this
		// class has loaded.
		InterfaceDesc.registry.put(interfaceDesc.iid, interfaceDesc);
		InterfaceDesc.registerIid(interfaceDesc.iid);
	}

	// XORs each character with one of five constants chosen by its index modulo 5; the same call
	// reverses it.
	private static String decodeString(String input)
	{
		char[] output = input.toCharArray();
		int len = output.length;
		for (int i =0; i<len; i++) 
		{
			switch (i % 5) 
			{
				case 0:
				output [i] = (char) (output [i] ^ 107);
				break;
				case 1:
				output [i] = (char) (output [i] ^ 108);
				break;
				case 2:
				output [i] = (char) (output [i] ^ 53);
				break;
				case 3:
				output [i] = (char) (output [i] ^ 99);
				break;
				case 4:
				output [i] = (char) (output [i] ^ 81);
		    	break;
			}
		}
		return new String(output);
	}
}
