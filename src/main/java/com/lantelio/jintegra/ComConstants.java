/*
 * Holds the COM interface and class identifiers this package uses as Uuid constants, each built
 * during class initialization from a decrypt result. Once the constants exist, the static block
 * fills two shared tables from them: uuidsToNames maps identifiers to readable names, and
 * iidsWeDontSupport lists identifiers that are refused. nameOf looks an identifier up in the first
 * table and falls back to the Uuid's own string form. isUnsupported tests membership in the second
 * table.
 */
package com.lantelio.jintegra;

import java.util.Hashtable;
import java.util.Vector;

class ComConstants {
   /**
    * 120000 ms is two minutes.
    */
   public static final long PONG_SLEEP_INTERVAL_MILLIS = 120000L;
   public static final int ORPHAN_TIMEOUT_MINUTES = 6;
   /**
    * Must equal ORPHAN_TIMEOUT_MINUTES in milliseconds: 6 × 60000 = 360000. Change both together,
    * since nothing here derives one from the other.
    */
   public static final long ORPHAN_TIMEOUT_MILLIS = 360000L;
   /**
    * Each constant is created once, when the class is first initialized, by passing decrypt's
    * output to the Uuid constructor.
    */
   public static final Uuid IID_IDISPATCH = new Uuid(decrypt(""));
   public static final Uuid IID_IDISPATCH_EX = new Uuid(decrypt(""));
   public static final Uuid IID_IUNKNOWN = new Uuid(decrypt(""));
   public static final Uuid ERROR_HANDLER_CLSID = new Uuid(decrypt(""));
   public static final Uuid RECORD_HANDLER_CLSID = new Uuid(decrypt(""));
   public static final Uuid RECORD_HANDLER_CLSID2 = new Uuid(decrypt(""));
   public static final Uuid NULL_UUID = new Uuid(decrypt(""));
   public static final Uuid ERR_UUID1 = new Uuid(decrypt(""));
   public static final Uuid ERR_UUID2 = new Uuid(decrypt(""));
   public static final Uuid ERR_UUID3 = new Uuid(decrypt(""));
   public static final Uuid IID_IREM_UNKNOWN = new Uuid(decrypt(""));
   public static final Uuid IID_ISUPPORT_ERROR_INFO = new Uuid(decrypt(""));
   public static final Uuid IID_IPROVIDE_CLASS_INFO = new Uuid(decrypt(""));
   public static final Uuid IID_ICONNECTION_POINT_CONTAINER = new Uuid(decrypt(""));
   public static final Uuid IID_ICONNECTION_POINT = new Uuid(decrypt(""));
   public static final Uuid IID_IENUM_CONNECTIONS = new Uuid(decrypt(""));
   public static final Uuid IID_ITYPE_INFO = new Uuid(decrypt(""));
   public static final Uuid IID_ISOMETHING = new Uuid(decrypt(""));
   public static final Uuid IID_VB_COLLECTION = new Uuid(decrypt(""));
   public static final Uuid IID_IENUM_VARIANT = new Uuid(decrypt(""));
   public static final Uuid IID_IOXID_RESOLVER = new Uuid(decrypt(""));
   public static final Uuid IID_IREMOTE_ACTIVATION = new Uuid(decrypt(""));
   public static final Uuid ACTIVATOR_IPID = new Uuid(decrypt(""));
   public static final Uuid IID_IOBJECT_CONTEXT = new Uuid(decrypt(""));
   public static final Uuid IID_IGET_CONTEXT_PROPERTIES = new Uuid(decrypt(""));
   public static final Uuid IID_IENUM_NAMES = new Uuid(decrypt(""));
   public static final Uuid IID_ISECURITY_PROPERTY = new Uuid(decrypt(""));
   public static final Uuid IID_IOBJECT_CONTROL = new Uuid(decrypt(""));
   public static final Uuid IID_IOBJECT_CONTEXT_ACTIVITY = new Uuid(decrypt(""));
   public static final Uuid IID_IMTS_EVENTS = new Uuid(decrypt(""));
   public static final Uuid IID_IMTS_EVENT_INFO = new Uuid(decrypt(""));
   public static final Uuid IID_IEVENT_MONIKER = new Uuid(decrypt(""));
   public static final Uuid IID_IMTS_LOCATER = new Uuid(decrypt(""));
   public static final Uuid IID_IPERSIST_PROPERTY_BAG = new Uuid(decrypt(""));
   public static final Uuid IID_IPERSIST_STREAM_INIT = new Uuid(decrypt(""));
   /**
    * Must stay declared above the static block. Static initializers run in textual order, so the
    * block would otherwise put into a null table.
    */
   public static Hashtable uuidsToNames = new Hashtable();
   /**
    * Only identifiers added here make isUnsupported return true. The static block adds four.
    */
   public static Vector iidsWeDontSupport = new Vector();

   static String nameOf(String uuid) {
      // Converts the text to a Uuid first, so the lookup uses the same keys as the Uuid overload.
      return nameOf(new Uuid(uuid));
   }

   static String nameOf(Uuid uuid) {
      // Hashtable finds an entry only when the argument is equal, by equals and hashCode, to a
      // stored key. A null argument throws NullPointerException rather than falling through to the
      // default.
      Object name = uuidsToNames.get(uuid);
      // Identifiers with no registered name are shown by their toString form, so callers always
      // get a printable value.
      return name == null?uuid.toString():name.toString();
   }

   static boolean isUnsupported(Uuid uuid) {
      // Vector.contains compares with equals, so a freshly built Uuid with the same value matches
      // a stored constant.
      return iidsWeDontSupport.contains(uuid);
   }

   // Decodes an XOR-obfuscated string literal.
   private static String decrypt(String text) {
      // The method works on its own copy of the characters, and the output has the same length as
      // the input.
      char[] chars = text.toCharArray();
      int length = chars.length;

      for(int index = 0; index < length; ++index) {
         int pos = index;
         char ch = chars[index];
         byte key;
         // The key cycles through five fixed values by position. For example, index 7 gives 7 % 5
         // = 2 and so uses the case 2 key, while index 10 wraps back to case 0.
         switch(index % 5) {
         case 0:
            key = 98;
            break;
         case 1:
            key = 48;
            break;
         case 2:
            key = 36;
            break;
         case 3:
            key = 81;
            break;
         default:
            key = 89;
         }

         // XOR with the same key is its own inverse, so applying the method twice returns the
         // original text.
         chars[pos] = (char)(ch ^ key);
      }

      return new String(chars);
   }

   static {
      // Runs after every constant above has been assigned. Each constant used as a key here must
      // already be non-null, or Hashtable.put throws.
      uuidsToNames.put(IID_IDISPATCH, decrypt(""));
      uuidsToNames.put(IID_IDISPATCH_EX, decrypt(""));
      uuidsToNames.put(IID_IUNKNOWN, decrypt(""));
      uuidsToNames.put(IID_ISUPPORT_ERROR_INFO, decrypt(""));
      uuidsToNames.put(IID_IPROVIDE_CLASS_INFO, decrypt(""));
      uuidsToNames.put(IID_ICONNECTION_POINT_CONTAINER, decrypt(""));
      uuidsToNames.put(IID_ICONNECTION_POINT, decrypt(""));
      uuidsToNames.put(IID_IENUM_CONNECTIONS, decrypt(""));
      uuidsToNames.put(IID_IENUM_CONNECTIONS, decrypt(""));
      uuidsToNames.put(IID_ITYPE_INFO, decrypt(""));
      uuidsToNames.put(IID_VB_COLLECTION, decrypt(""));
      uuidsToNames.put(IID_IENUM_VARIANT, decrypt(""));
      uuidsToNames.put(IID_IOBJECT_CONTEXT, decrypt(""));
      uuidsToNames.put(IID_IGET_CONTEXT_PROPERTIES, decrypt(""));
      uuidsToNames.put(IID_IENUM_NAMES, decrypt(""));
      uuidsToNames.put(IID_ISECURITY_PROPERTY, decrypt(""));
      uuidsToNames.put(IID_IOBJECT_CONTROL, decrypt(""));
      uuidsToNames.put(IID_IOBJECT_CONTEXT_ACTIVITY, decrypt(""));
      uuidsToNames.put(IID_IMTS_EVENTS, decrypt(""));
      uuidsToNames.put(IID_IMTS_EVENT_INFO, decrypt(""));
      uuidsToNames.put(IID_IEVENT_MONIKER, decrypt(""));
      uuidsToNames.put(IID_IMTS_LOCATER, decrypt(""));
      uuidsToNames.put(IID_IPERSIST_PROPERTY_BAG, decrypt(""));
      uuidsToNames.put(IID_IPERSIST_STREAM_INIT, decrypt(""));
      // These four entries are what isUnsupported reports. Their names are also registered above,
      // so nameOf still describes them.
      iidsWeDontSupport.addElement(IID_IPERSIST_PROPERTY_BAG);
      iidsWeDontSupport.addElement(IID_IPERSIST_STREAM_INIT);
      iidsWeDontSupport.addElement(IID_IDISPATCH_EX);
      iidsWeDontSupport.addElement(IID_IPROVIDE_CLASS_INFO);
   }
}
