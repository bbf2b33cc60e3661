/*
 * Builds a table of public static message and version strings for this package. Every String field
 * except CONFIG_VERSION gets its text by passing a literal through decodeString, once, during
 * class initialization, which runs the field initializers and static blocks in source order. After
 * all texts and the translator field are set, the last static block walks every declared field by
 * reflection. When the service lookup returned a Translate, it replaces each String value with
 * what textOf returns for that field's name and current text. The translate overloads then merge
 * these texts with runtime arguments through java.text.MessageFormat, and classForName turns a
 * missing class into an unchecked error.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.Translate;

/**
* Holds the runtime's version and message strings.
*/
class Messages
{
  /**
   * decodeString, at the end of the class, replaces each char with char XOR a mask chosen by
   * position modulo five, so the five masks repeat: position 5 uses the mask of position 0, and
   * position 6 that of position 1. For example, the char 0x41 at position 0 becomes 0x41 ^ 0x61 =
   * 0x20. The result has the same length as the literal. Every mask is below 0x80, so only the low
   * seven bits of a char change. It reads no fields, so any initializer can call it, however early
   * it runs.
   */
  public static String ROOT_VERSION = decodeString( "" );

  /**
   * SB_VERSION and ROOT_VERSION are separate translation ids. The translation pass at the end of
   * the class can replace either one without rebuilding CONFIG_VERSION, which was joined from
   * their decoded values before any translation ran.
   */
  public static String SB_VERSION = decodeString( "" );

  /**
   * Joins the two version texts with one space: if ROOT_VERSION decodes to "A" and SB_VERSION to
   * "B", this becomes "A B". The qualified Messages. form is exempt from Java's illegal forward
   * reference check. If either version field were moved below this line, the code would still
   * compile, read null and yield "null B". The joined text is later passed to textOf under the id
   * CONFIG_VERSION as one unit.
   */
  public static String CONFIG_VERSION = Messages.ROOT_VERSION + " " + Messages.SB_VERSION;

  /**
   * Each field's name is the id handed to textOf, and its decoded value is the default passed
   * alongside it. Renaming a field therefore changes which translation it receives, even though
   * every reader still compiles. The class itself has no access modifier, so these public fields
   * are reachable by name only from its own package.
   */
  public static String EXCEPTION_REJECTING_CALL = decodeString( "" );

  public static String OBJECT_EXPORT_BANNED = decodeString( "" );

  public static String OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED = decodeString( "" );

  public static String NO_SPI_SOCKET_MANAGER = decodeString( "" );

  public static String NO_SPI_DES = decodeString( "" );

  public static String NO_SPI_LICENSE = decodeString( "" );

  public static String NO_SPI_THREAD_MANAGER = decodeString( "" );

  public static String NO_LICENSE = decodeString( "" );

  public static String BAD_LICENSE = decodeString( "" );

  public static String EXPIRED_LICENSE = decodeString( "" );

  /**
   * Used as the prefix of the RuntimeException thrown when the translation pass fails. That pass
   * sets fields in the order getDeclaredFields returns them, and that order is unspecified. So
   * when an error occurs, this prefix may already hold its translated text or still hold the
   * decoded one.
   */
  public static String INTERNAL_ERROR_TRANSLATING = decodeString( "" );

  public static String RPC_LISTENER_STARTED = decodeString( "" );

  public static String REM_OR_TS = decodeString( "" );

  public static String LOGGER_THREAD_DESC = decodeString( "" );

  public static String NATIVE_INIT_THREAD_DESC = decodeString( "" );

  public static String PONG_THREAD_DESC = decodeString( "" );

  public static String CID_RH_THREAD_DESC = decodeString( "" );

  public static String RH_THREAD_DESC = decodeString( "" );

  /**
   * Names made of an underscore, digits and a trailing L are ordinary message texts like the named
   * ones. This class never parses the digits as a number; the whole name, for example the string
   * _5L, is only the lookup id passed to the translator.
   */
  public static String _5L = decodeString( "" );

  public static String _12L = decodeString( "" );

  public static String _14L = decodeString( "" );

  public static String _32L = decodeString( "" );

  public static String _33L = decodeString( "" );

  public static String _58L = decodeString( "" );

  public static String _59L = decodeString( "" );

  public static String _64L = decodeString( "" );

  public static String _65L = decodeString( "" );

  public static String _67L = decodeString( "" );

  public static String _68L = decodeString( "" );

  public static String _69L = decodeString( "" );

  public static String _70L = decodeString( "" );

  public static String _71L = decodeString( "" );

  public static String _86L = decodeString( "" );

  public static String _89L = decodeString( "" );

  public static String _100L = decodeString( "" );

  public static String _101L = decodeString( "" );

  public static String _102L = decodeString( "" );

  public static String _103L = decodeString( "" );

  public static String _109L = decodeString( "" );

  public static String _111L = decodeString( "" );

  public static String _230L = decodeString( "" );

  public static String _231L = decodeString( "" );

  public static String _232L = decodeString( "" );

  public static String _233L = decodeString( "" );

  public static String _234L = decodeString( "" );

  public static String _240L = decodeString( "" );

  public static String _995L = decodeString( "" );

  public static String _996L = decodeString( "" );

  public static String _997L = decodeString( "" );

  public static String _998L = decodeString( "" );

  public static String _1001L = decodeString( "" );

  public static String _1056L = decodeString( "" );

  public static String _1057L = decodeString( "" );

  public static String _1058L = decodeString( "" );

  public static String _1059L = decodeString( "" );

  public static String _1060L = decodeString( "" );

  public static String _1061L = decodeString( "" );

  public static String _1062L = decodeString( "" );

  public static String _1064L = decodeString( "" );

  public static String _1067L = decodeString( "" );

  public static String _1069L = decodeString( "" );

  public static String _1070L = decodeString( "" );

  public static String _1114L = decodeString( "" );

  public static String _1115L = decodeString( "" );

  public static String _1150L = decodeString( "" );

  public static String _1151L = decodeString( "" );

  public static String _1152L = decodeString( "" );

  public static String _1153L = decodeString( "" );

  public static String _1154L = decodeString( "" );

  public static String _2202L = decodeString( "" );

  /**
   * Last field in this run that is decoded by its own initializer. Initializers above this point
   * run before the static block that fills the uninitialized fields below, and those declared
   * after that block run after it.
   */
  public static String _2250L = decodeString( "" );


   /**
    * Declared without an initializer, these fields hold null until the static block further down
    * assigns them. Any initializer placed between these declarations and that block that read one
    * of them would get null, not text.
    */
   public static String _2401L;
   public static String _2402L;
   public static String _2404L;

   /**
    * The numbering has gaps, for example no _1202L, _1207L or _1208L. The static block must assign
    * exactly the names declared here. A field it leaves out stays null, and the translation pass
    * skips null values, so that field would remain null for every reader.
    */
   public static String _1200L;
   public static String _1201L;
   public static String _1203L;
   public static String _1204L;
   public static String _1205L;
   public static String _1206L;
   public static String _1209L;
   public static String _1210L;
   public static String _1211L;
   public static String _1212L;
   public static String _1213L;
   public static String _1214L;
   public static String _1216L;
   public static String _1217L;
   public static String _1218L;
   public static String _1219L;
   public static String _1220L;
   public static String _1221L;
   public static String _1222L;
   public static String _1223L;
   public static String _1225L;
   public static String _1226L;
   public static String _1228L;
   public static String _1229L;
   public static String _1230L;
   public static String _1231L;
   public static String _1232L;
   public static String _1233L;
   public static String _1234L;
   public static String _1235L;
   public static String _1236L;
   public static String _1237L;
   public static String _1238L;
   public static String _1239L;
   public static String _1240L;
   public static String _1241L;
   public static String _1242L;
   public static String _1243L;
   public static String _1244L;
   public static String _1245L;

   /**
    * Same pattern as the group above: each name needs a matching assignment in the static block.
    * The order of those assignments does not matter, because decodeString reads no fields and no
    * assignment depends on another.
    */
   public static String _1300L;
   public static String _1301L;
   public static String _1302L;
   public static String _1303L;
   public static String _1304L;
   public static String _1305L;
   public static String _1306L;
   public static String _1307L;
   public static String _1308L;
   public static String _1309L;
   public static String _1310L;
   public static String _1311L;
   public static String _1312L;
   public static String _1313L;
   public static String _1314L;
   public static String _1315L;
   public static String _1316L;
   public static String _1317L;
   public static String _1318L;
   public static String _1319L;
   public static String _1320L;
   public static String _1321L;
   public static String _1322L;


	static {
    // This block runs after every initializer above it and before every one below it. It has to
    // stay above the translation block at the end of the class. Otherwise these fields would still
    // be null when that block runs, would be skipped, and would then be set to untranslated text.
    _2401L = decodeString("");
    _2402L = decodeString("");
    _2404L = decodeString("");

	// Each call decodes its own literal. Any exception thrown here, for instance from a null
	// argument reaching toCharArray, stops class initialization with an
	// ExceptionInInitializerError rather than leaving a single field unset.
	_1200L = decodeString("");
	_1201L = decodeString("");
	_1203L = decodeString("");
	_1204L = decodeString("");
	_1205L = decodeString("");
	_1206L = decodeString("");
	_1209L = decodeString("");
	_1210L = decodeString("");
	_1211L = decodeString("");
	_1212L = decodeString("");
	_1213L = decodeString("");
	_1214L = decodeString("");
	_1216L = decodeString("");
	_1217L = decodeString("");
	_1218L = decodeString("");
	_1219L = decodeString("");
	_1220L = decodeString("");
	_1221L = decodeString("");
	_1222L = decodeString("");
	_1223L = decodeString("");
	_1225L = decodeString("");
	_1226L = decodeString("");
	_1228L = decodeString("");
	_1229L = decodeString("");
	_1230L = decodeString("");
	_1231L = decodeString("");
	_1232L = decodeString("");
	_1233L = decodeString("");
	_1234L = decodeString("");
	_1235L = decodeString("");
	_1236L = decodeString("");
	_1237L = decodeString("");
	_1238L = decodeString("");
	_1239L = decodeString("");
	_1240L = decodeString("");
	_1241L = decodeString("");
	_1242L = decodeString("");
	_1243L = decodeString("");
	_1244L = decodeString("");
	_1245L = decodeString("");

	_1300L = decodeString("");
	_1301L = decodeString("");
	_1302L = decodeString("");
	_1303L = decodeString("");
	_1304L = decodeString("");
	_1305L = decodeString("");
	_1306L = decodeString("");
	_1307L = decodeString("");
	_1308L = decodeString("");
	_1309L = decodeString("");
	_1310L = decodeString("");
	_1311L = decodeString("");
	_1312L = decodeString("");
	_1313L = decodeString("");
	_1314L = decodeString("");
	_1315L = decodeString("");
	_1316L = decodeString("");
	_1317L = decodeString("");
	_1318L = decodeString("");
	_1319L = decodeString("");
	_1320L = decodeString("");
	_1321L = decodeString("");
	_1322L = decodeString("");

    }


    /**
     * Despite the prefix, these fields hold the output of decodeString, not encoded input. The
     * word encodedText is simply part of the translator id, such as encodedText1323.
     */
    public static String encodedText1323 = decodeString("");
    public static String encodedText1324 = decodeString("");
    public static String encodedText1325 = decodeString("");
    public static String encodedText1326 = decodeString("");
    public static String encodedText1327 = decodeString("");
    public static String encodedText1328 = decodeString("");
    public static String encodedText1329 = decodeString("");
    public static String encodedText1330 = decodeString("");
    public static String encodedText1331 = decodeString("");
    public static String encodedText1332 = decodeString("");
    public static String encodedText1333 = decodeString("");
    public static String encodedText1334 = decodeString("");
    public static String encodedText1335 = decodeString("");
    public static String encodedText1336 = decodeString("");
    public static String encodedText1337 = decodeString("");
    public static String encodedText1338 = decodeString("");
    /**
     * No field named encodedText1339 exists. A gap only means textOf is never called with that id;
     * nothing in this class iterates over a numeric range.
     */
    public static String encodedText1340 = decodeString("");
    public static String encodedText1341 = decodeString("");
    public static String encodedText1342 = decodeString("");
    public static String encodedText1343 = decodeString("");
    public static String encodedText1344 = decodeString("");
    public static String encodedText1345 = decodeString("");
    public static String encodedText1346 = decodeString("");
    public static String encodedText1347 = decodeString("");
    public static String encodedText1348 = decodeString("");
    public static String encodedText1349 = decodeString("");
    public static String encodedText1350 = decodeString("");
    public static String encodedText1351 = decodeString("");
    public static String encodedText1352 = decodeString("");
    public static String encodedText1353 = decodeString("");
    public static String encodedText1354 = decodeString("");
    public static String encodedText1355 = decodeString("");
    public static String encodedText1356 = decodeString("");
    public static String encodedText1357 = decodeString("");
    public static String encodedText1358 = decodeString("");
    public static String encodedText1359 = decodeString("");
    public static String encodedText1360 = decodeString("");
    public static String encodedText1361 = decodeString("");
    public static String encodedText1362 = decodeString("");
    public static String encodedText1363 = decodeString("");
    public static String encodedText1364 = decodeString("");
    public static String encodedText1365 = decodeString("");
    public static String encodedText1366 = decodeString("");
    public static String encodedText1367 = decodeString("");
    public static String encodedText1368 = decodeString("");
    public static String encodedText1369 = decodeString("");
    public static String encodedText1370 = decodeString("");
    public static String encodedText1371 = decodeString("");
    public static String encodedText1372 = decodeString("");
    public static String encodedText1373 = decodeString("");
    public static String encodedText1374 = decodeString("");
    public static String encodedText1375 = decodeString("");
    public static String encodedText1376 = decodeString("");
    public static String encodedText1377 = decodeString("");
    public static String encodedText1378 = decodeString("");
    public static String encodedText1379 = decodeString("");
    public static String encodedText1380 = decodeString("");
    public static String encodedText1381 = decodeString("");
    public static String encodedText1382 = decodeString("");

    /**
     * The prefix changes from encodedText to text, but the fields behave alike: public, static,
     * non-final, decoded on load and open to replacement by the translation pass. Class
     * initialization locks the class, so another thread that touches any field here waits until
     * decoding and translation have both finished.
     */
    public static String text1383 = decodeString("");
    public static String text1384 = decodeString("");
    public static String text1385 = decodeString("");
    public static String text1386 = decodeString("");
    public static String text1387 = decodeString("");
    public static String text1388 = decodeString("");
    public static String text1389 = decodeString("");
    public static String text1390 = decodeString("");
    public static String text1391 = decodeString("");
    public static String text1392 = decodeString("");
    public static String text1393 = decodeString("");
    public static String text1394 = decodeString("");
    public static String text1395 = decodeString("");

    public static String text1459 = decodeString("");
    public static String text1460 = decodeString("");

    /**
     * Because these fields are not final, any class in the package can assign them later.
     * Translation runs only once, during class initialization, so a value assigned afterwards is
     * never passed through textOf.
     */
    public static String text1700 = decodeString("");
    public static String text1701 = decodeString("");
    public static String text1702 = decodeString("");
    public static String text1703 = decodeString("");
    public static String text1704 = decodeString("");
    public static String text1705 = decodeString("");
    public static String text1706 = decodeString("");
    public static String text1707 = decodeString("");
    public static String text1708 = decodeString("");

    public static String text1709 = decodeString("");
    public static String text1710 = decodeString("");
    public static String text1711 = decodeString("");
    public static String text1712 = decodeString("");
    public static String text1713 = decodeString("");
    public static String text1714 = decodeString("");
    public static String text1715 = decodeString("");
    public static String text1716 = decodeString("");
    public static String text1717 = decodeString("");
    public static String text1718 = decodeString("");
    public static String text1719 = decodeString("");
    public static String text1720 = decodeString("");
    public static String text1721 = decodeString("");
    public static String text1722 = decodeString("");
    public static String text1723 = decodeString("");
    public static String text1724 = decodeString("");
    public static String text1725 = decodeString("");
    public static String text1726 = decodeString("");
    public static String text1727 = decodeString("");
    public static String text1728 = decodeString("");

    public static String text1730 = decodeString("");

    public static String text1732 = decodeString("");
    public static String text1733 = decodeString("");
    public static String text1734 = decodeString("");
    public static String text1735 = decodeString("");
    public static String text1736 = decodeString("");
    public static String text1737 = decodeString("");

    public static String text1739 = decodeString("");
    public static String text1740 = decodeString("");

    public static String text1741 = decodeString("");
    public static String text1742 = decodeString("");
    public static String text1743 = decodeString("");

    public static String text1744 = decodeString("");
    public static String text1745 = decodeString("");
    public static String text1746 = decodeString("");
    public static String text1747 = decodeString("");
    public static String text1748 = decodeString("");
    public static String text1749 = decodeString("");
    public static String text1750 = decodeString("");
    public static String text1751 = decodeString("");
    public static String text1752 = decodeString("");
    public static String text1753 = decodeString("");
    public static String text1754 = decodeString("");
    public static String text1755 = decodeString("");

    public static String text1756 = decodeString("");
    public static String text1757 = decodeString("");
    public static String text1758 = decodeString("");
    public static String text1759 = decodeString("");
    public static String text1760 = decodeString("");
    public static String text1761 = decodeString("");

    public static String text1762 = decodeString("");
    public static String text1763 = decodeString("");
    public static String text1764 = decodeString("");
    public static String text1765 = decodeString("");
    public static String text1766 = decodeString("");
    public static String text1767 = decodeString("");
    public static String text1768 = decodeString("");
    public static String text1769 = decodeString("");


	// Each constant is decoded once, when the class is loaded.
	public static String constant1770 = Messages.decodeString("");
	/**
	 * Messages.decodeString with the class qualifier calls the same private method as the
	 * unqualified calls elsewhere; the qualifier changes nothing at run time.
	 */
	public static String constant1771 = Messages.decodeString("");
	public static String constant1772 = Messages.decodeString("");
	public static String constant1773 = Messages.decodeString("");
	public static String constant1774 = Messages.decodeString("");
	public static String constant1775 = Messages.decodeString("");
	public static String constant1777 = Messages.decodeString("");
	public static String constant1778 = Messages.decodeString("");
	public static String constant1779 = Messages.decodeString("");
	public static String constant1780 = Messages.decodeString("");
	public static String constant1781 = Messages.decodeString("");
	public static String constant1782 = Messages.decodeString("");
	public static String constant1783 = Messages.decodeString("");
	public static String constant1784 = Messages.decodeString("");
	public static String constant1785 = Messages.decodeString("");
	public static String constant1786 = Messages.decodeString("");
	public static String constant1787 = Messages.decodeString("");
	public static String constant1788 = Messages.decodeString("");
	public static String constant1789 = Messages.decodeString("");
	public static String constant1790 = Messages.decodeString("");
	public static String constant1791 = Messages.decodeString("");
	public static String constant1792 = Messages.decodeString("");
	public static String constant1793 = Messages.decodeString("");
	public static String constant1794 = Messages.decodeString("");
	public static String constant1795 = Messages.decodeString("");
	public static String constant1796 = Messages.decodeString("");
	public static String constant1797 = Messages.decodeString("");
	public static String constant1798 = Messages.decodeString("");
	public static String constant1799 = Messages.decodeString("");
	public static String constant1800 = Messages.decodeString("");
	public static String constant1801 = Messages.decodeString("");
	public static String constant1802 = Messages.decodeString("");
	public static String constant1803 = Messages.decodeString("");
	public static String constant1804 = Messages.decodeString("");
	public static String constant1805 = Messages.decodeString("");
	public static String constant1806 = Messages.decodeString("");
	public static String constant1807 = Messages.decodeString("");
	public static String constant1808 = Messages.decodeString("");
	public static String constant1809 = Messages.decodeString("");
	public static String constant1810 = Messages.decodeString("");
	public static String constant1811 = Messages.decodeString("");
	public static String constant1812 = Messages.decodeString("");
	public static String constant1813 = Messages.decodeString("");
	public static String constant1814 = Messages.decodeString("");
	public static String constant1815 = Messages.decodeString("");
	public static String constant1816 = Messages.decodeString("");
	public static String constant1817 = Messages.decodeString("");
	public static String constant1818 = Messages.decodeString("");
	public static String constant1819 = Messages.decodeString("");
	public static String constant1820 = Messages.decodeString("");
	public static String constant1821 = Messages.decodeString("");
	public static String constant1822 = Messages.decodeString("");
	public static String constant1823 = Messages.decodeString("");
	public static String constant1824 = Messages.decodeString("");
	public static String constant1825 = Messages.decodeString("");
	public static String constant1826 = Messages.decodeString("");
	public static String constant1827 = Messages.decodeString("");
	public static String constant1828 = Messages.decodeString("");
	public static String constant1829 = Messages.decodeString("");
	public static String constant1830 = Messages.decodeString("");
	public static String constant1831 = Messages.decodeString("");
	public static String constant1832 = Messages.decodeString("");
	/**
	 * The jump from constant1832 to constant1898 only means no fields exist with the names in
	 * between. The translator is asked for ids that match declared names and for no others.
	 */
	public static String constant1898 = Messages.decodeString("");
	public static String constant1899 = Messages.decodeString("");
	public static String constant1900 = Messages.decodeString("");
	public static String constant1901 = Messages.decodeString("");
	public static String constant1902 = Messages.decodeString("");
	public static String constant1903 = Messages.decodeString("");
	public static String constant1904 = Messages.decodeString("");
	public static String constant1905 = Messages.decodeString("");
	public static String constant1906 = Messages.decodeString("");
	public static String constant1907 = Messages.decodeString("");
	public static String constant1908 = Messages.decodeString("");
	public static String constant1909 = Messages.decodeString("");
	public static String constant1910 = Messages.decodeString("");


	public static String _1911L = decodeString("");
	public static String _1912L = decodeString("");
	public static String _1913L = decodeString("");
	public static String _6118L = decodeString("");
	/**
	 * These names spell hexadecimal digits between a _0X prefix and a trailing L, but the class
	 * never turns a name back into a number. The translator receives the whole name, such as
	 * _0X8000FFFFL, as the id.
	 */
	public static String _0X8000FFFFL = decodeString("");
	public static String _0X80004001L = decodeString("");
	public static String _0X8007000EL = decodeString("");
	public static String _0X80070057L = decodeString("");
	public static String _0X80004002L = decodeString("");
	public static String _0X80004003L = decodeString("");
	public static String _0X80070006L = decodeString("");
	public static String _0X80004004L = decodeString("");
	public static String _0X80004005L = decodeString("");
	public static String _0X80070005L = decodeString("");
	public static String _0X80000001L = decodeString("");
	public static String _0X80000002L = decodeString("");
	public static String _0X80000003L = decodeString("");
	public static String _0X80000004L = decodeString("");
	public static String _0X80000005L = decodeString("");
	public static String _0X80000006L = decodeString("");
	public static String _0X80000007L = decodeString("");
	public static String _0X80000008L = decodeString("");
	public static String _0X80000009L = decodeString("");
	public static String _0X8000000AL = decodeString("");
	public static String _0X80004006L = decodeString("");
	public static String _0X80004007L = decodeString("");
	public static String _0X80004008L = decodeString("");
	public static String _0X80004009L = decodeString("");
	public static String _0X8000400AL = decodeString("");
	public static String _0X8000400BL = decodeString("");
	public static String _0X8000400CL = decodeString("");
	public static String _0X8000400DL = decodeString("");
	public static String _0X8000400EL = decodeString("");
	public static String _0X8000400FL = decodeString("");
	public static String _0X80004010L = decodeString("");
	public static String _0X80004011L = decodeString("");
	public static String _0X80004012L = decodeString("");
	public static String _0X80004013L = decodeString("");
	public static String _0X80004014L = decodeString("");
	public static String _0X80004015L = decodeString("");
	public static String _0X80004016L = decodeString("");
	public static String _0X80004017L = decodeString("");
	public static String _0X80004018L = decodeString("");
	public static String _0X80004019L = decodeString("");
	public static String _0X8000401AL = decodeString("");
	public static String _0X8000401BL = decodeString("");
	public static String _0X8000401CL = decodeString("");
	public static String _0X8000401DL = decodeString("");
	public static String _0X8000401EL = decodeString("");
	public static String _0X8000401FL = decodeString("");
	public static String _0X80004020L = decodeString("");
	public static String _0X80004021L = decodeString("");
	public static String _0X80040000L = decodeString("");
	public static String _0X80040001L = decodeString("");
	public static String _0X80040002L = decodeString("");
	public static String _0X80040003L = decodeString("");
	public static String _0X80040004L = decodeString("");
	public static String _0X80040005L = decodeString("");
	public static String _0X80040006L = decodeString("");
	public static String _0X80040007L = decodeString("");
	public static String _0X80040008L = decodeString("");
	public static String _0X80040009L = decodeString("");
	public static String _0X8004000AL = decodeString("");
	public static String _0X8004000BL = decodeString("");
	public static String _0X8004000CL = decodeString("");
	public static String _0X8004000DL = decodeString("");
	public static String _0X8004000EL = decodeString("");
	public static String _0X8004000FL = decodeString("");
	public static String _0X80040010L = decodeString("");
	public static String _0X80040011L = decodeString("");
	public static String _0X80040012L = decodeString("");
	public static String _0X80040064L = decodeString("");
	public static String _0X80040065L = decodeString("");
	public static String _0X80040066L = decodeString("");
	public static String _0X80040067L = decodeString("");
	public static String _0X80040068L = decodeString("");
	public static String _0X80040069L = decodeString("");
	public static String _0X8004006AL = decodeString("");
	public static String _0X8004006BL = decodeString("");
	public static String _0X8004006CL = decodeString("");
	public static String _0X8004006DL = decodeString("");
	public static String _0X80040110L = decodeString("");
	public static String _0X80040111L = decodeString("");
	public static String _0X80040140L = decodeString("");
	public static String _0X80040150L = decodeString("");
	public static String _0X80040151L = decodeString("");
	public static String _0X80040152L = decodeString("");
	public static String _0X80040153L = decodeString("");
	public static String _0X80040154L = decodeString("");
	public static String _0X80040155L = decodeString("");
	public static String _0X80040170L = decodeString("");
	public static String _0X80040180L = decodeString("");
	public static String _0X80040181L = decodeString("");
	public static String _0X800401A0L = decodeString("");
	public static String _0X800401A1L = decodeString("");

	public static String _0X800401C0L			= decodeString("");

	public static String _0X800401C1L			= decodeString("");

	public static String _0X800401C2L			= decodeString("");

	public static String _0X800401C3L			= decodeString("");

	public static String _0X800401C4L			= decodeString("");

	public static String _0X800401C5L			= decodeString("");

	public static String _0X800401D0L			= decodeString("");

	public static String _0X800401D1L			= decodeString("");

	public static String _0X800401D2L			= decodeString("");

	public static String _0X800401D3L			= decodeString("");

	public static String _0X800401D4L			= decodeString("");

	public static String _0X800401E0L			= decodeString("");

	public static String _0X800401E1L			= decodeString("");

	public static String _0X800401E2L			= decodeString("");

	public static String _0X800401E3L			= decodeString("");

	public static String _0X800401E4L			= decodeString("");

	public static String _0X800401E5L			= decodeString("");

	public static String _0X800401E6L			= decodeString("");

	public static String _0X800401E7L			= decodeString("");

	public static String _0X800401E8L			= decodeString("");

	public static String _0X800401E9L			= decodeString("");

	public static String _0X800401EAL			= decodeString("");

	public static String _0X800401EBL			= decodeString("");

	public static String _0X800401ECL			= decodeString("");

	public static String _0X800401EDL			= decodeString("");

	public static String _0X800401EEL			= decodeString("");

	public static String _0X800401EFL			= decodeString("");

	public static String _0X800401F0L			= decodeString("");

	public static String _0X800401F1L			= decodeString("");

	public static String _0X800401F2L			= decodeString("");

	public static String _0X800401F3L			= decodeString("");

	public static String _0X800401F4L			= decodeString("");

	public static String _0X800401F5L			= decodeString("");

	public static String _0X800401F6L			= decodeString("");

	public static String _0X800401F7L			= decodeString("");

	public static String _0X800401F8L			= decodeString("");

	public static String _0X800401F9L			= decodeString("");

	public static String _0X800401FAL			= decodeString("");

	public static String _0X800401FBL			= decodeString("");

	public static String _0X800401FCL			= decodeString("");

	public static String _0X800401FDL			= decodeString("");

	public static String _0X800401FEL			= decodeString("");

	public static String _0X800401FFL			= decodeString("");

	/**
	 * Java rejects two fields with the same name in one class, so every translation id here is
	 * unique. Names that differ only in the leading digits, such as _0X00040000L and _0X80040000L,
	 * are separate fields with separate texts.
	 */
	public static String _0X00040000L			= decodeString("");

	public static String _0X00040001L			= decodeString("");

	public static String _0X00040002L			= decodeString("");

	public static String _0X00040100L			= decodeString("");

	public static String _0X00040101L			= decodeString("");

	public static String _0X00040102L			= decodeString("");

	public static String _0X00040130L			= decodeString("");

	public static String _0X00040140L			= decodeString("");

	public static String _0X00040170L			= decodeString("");

	public static String _0X00040171L			= decodeString("");

	public static String _0X00040172L			= decodeString("");

	public static String _0X00040180L			= decodeString("");

	public static String _0X00040181L			= decodeString("");

	public static String _0X00040182L			= decodeString("");

	public static String _0X000401A0L			= decodeString("");

	public static String _0X000401C0L			= decodeString("");

	public static String _0X000401E2L			= decodeString("");

	public static String _0X000401E4L			= decodeString("");

	public static String _0X000401E5L			= decodeString("");

	public static String _0X000401E6L			= decodeString("");

	public static String _0X000401E7L			= decodeString("");

	public static String _0X80080001L			= decodeString("");

	public static String _0X80080002L			= decodeString("");

	public static String _0X80080003L			= decodeString("");

	public static String _0X80080004L			= decodeString("");

	public static String _0X80080005L			= decodeString("");

	public static String _0X80080006L			= decodeString("");

	public static String _0X80080007L			= decodeString("");

	public static String _0X80080008L			= decodeString("");

	public static String _0X80080009L			= decodeString("");

	public static String _0X80080010L			= decodeString("");

	public static String _0X80080011L			= decodeString("");

	public static String _0X00080012L			= decodeString("");

	public static String _0X80020001L			= decodeString("");

	public static String _0X80020003L			= decodeString("");

	public static String _0X80020004L			= decodeString("");

	public static String _0X80020005L			= decodeString("");

	public static String _0X80020006L			= decodeString("");

	public static String _0X80020007L			= decodeString("");

	public static String _0X80020008L			= decodeString("");

	public static String _0X80020009L			= decodeString("");

	public static String _0X8002000AL			= decodeString("");

	public static String _0X8002000BL			= decodeString("");

	public static String _0X8002000CL			= decodeString("");

	public static String _0X8002000DL			= decodeString("");

	public static String _0X8002000EL			= decodeString("");

	public static String _0X8002000FL			= decodeString("");

	public static String _0X80020010L			= decodeString("");

	public static String _0X80020011L			= decodeString("");

	public static String _0X80028016L			= decodeString("");

	public static String _0X80028018L			= decodeString("");

	public static String _0X80028019L			= decodeString("");

	public static String _0X8002801CL			= decodeString("");

	public static String _0X8002801DL			= decodeString("");

	public static String _0X80028027L			= decodeString("");

	public static String _0X80028028L			= decodeString("");

	public static String _0X80028029L			= decodeString("");

	public static String _0X8002802AL			= decodeString("");

	public static String _0X8002802BL			= decodeString("");

	public static String _0X8002802CL			= decodeString("");

	public static String _0X8002802DL			= decodeString("");

	public static String _0X8002802EL			= decodeString("");

	public static String _0X8002802FL			= decodeString("");

	public static String _0X800288BDL			= decodeString("");

	public static String _0X800288C5L			= decodeString("");

	public static String _0X800288C6L			= decodeString("");

	public static String _0X800288CFL			= decodeString("");

	public static String _0X80028CA0L			= decodeString("");

	public static String _0X80028CA1L			= decodeString("");

	public static String _0X80028CA2L			= decodeString("");

	public static String _0X80028CA3L			= decodeString("");

	public static String _0X80029C4AL			= decodeString("");

	public static String _0X80029C83L			= decodeString("");

	public static String _0X80029C84L			= decodeString("");

	public static String _0X80010001L			= decodeString("");
    public static String _0X80010002L = decodeString("");
    public static String _0X80010003L = decodeString("");
    public static String _0X80010004L = decodeString("");
    public static String _0X80010005L = decodeString("");
    public static String _0X80010006L = decodeString("");
    public static String _0X80010007L = decodeString("");
    public static String _0X80010008L = decodeString("");
    public static String _0X80010009L = decodeString("");
    public static String _0X8001000AL = decodeString("");
    public static String _0X8001000BL = decodeString("");
    public static String _0X8001000CL = decodeString("");
    public static String _0X8001000DL = decodeString("");
    public static String _0X8001000EL = decodeString("");
    public static String _0X8001000FL = decodeString("");
    public static String _0X80010010L = decodeString("");
    public static String _0X80010011L = decodeString("");
    public static String _0X80010012L = decodeString("");
    public static String _0X80010100L = decodeString("");
    public static String _0X80010101L = decodeString("");
    public static String _0X80010102L = decodeString("");
    public static String _0X80010103L = decodeString("");
    public static String _0X80010104L = decodeString("");
    public static String _0X80010105L = decodeString("");
    public static String _0X80010106L = decodeString("");
    public static String _0X80010107L = decodeString("");
    public static String _0X80010108L = decodeString("");
    public static String _0X80010109L = decodeString("");
    public static String _0X8001010AL = decodeString("");
    public static String _0X8001010BL = decodeString("");
    public static String _0X8001010CL = decodeString("");
    public static String _0X8001010DL = decodeString("");
    public static String _0X8001010EL = decodeString("");
    public static String _0X8001010FL = decodeString("");
    public static String _0X80010110L = decodeString("");
    public static String _0X80010111L = decodeString("");
    public static String _0X80010112L = decodeString("");
    public static String _0X80010113L = decodeString("");
    public static String _0X80010114L = decodeString("");
    public static String _0X80010115L = decodeString("");
    public static String _0X80010116L = decodeString("");
    public static String _0X80010117L = decodeString("");
    public static String _0X80010118L = decodeString("");
    public static String _0X80010119L = decodeString("");
    public static String _0X8001011AL = decodeString("");
    public static String _0X8001011BL = decodeString("");
    public static String _0X8001011CL = decodeString("");
    public static String _0X8001011DL = decodeString("");
    public static String _0X8001FFFFL = decodeString("");
    public static String _0X80090001L = decodeString("");
    public static String _0X80090002L = decodeString("");
    public static String _0X80090003L = decodeString("");
    public static String _0X80090004L = decodeString("");
    public static String _0X80090005L = decodeString("");
    public static String _0X80090006L = decodeString("");
    public static String _0X80090007L = decodeString("");
    public static String _0X80090008L = decodeString("");
    public static String _0X80090009L = decodeString("");
    public static String _0X8009000AL = decodeString("");
    public static String _0X8009000BL = decodeString("");
    public static String _0X8009000CL = decodeString("");
    public static String _0X8009000DL = decodeString("");
    public static String _0X8009000EL = decodeString("");
    public static String _0X8009000FL = decodeString("");
    public static String _0X80090010L = decodeString("");
    public static String _0X80090011L = decodeString("");
    public static String _0X80090012L = decodeString("");
    public static String _0X80090013L = decodeString("");
    public static String _0X80090014L = decodeString("");
    public static String _0X80090015L = decodeString("");
    public static String _0X80090016L = decodeString("");
    public static String _0X80090017L = decodeString("");

   public static String _0X80090018L
      = decodeString("");

   public static String _0X80090019L
      = decodeString("");

   public static String _0X8009001AL
     = decodeString("");

   public static String _0X8009001BL
      = decodeString("");

   public static String _0X8009001CL
      = decodeString("");

   public static String _0X8009001DL
      = decodeString("");

   public static String _0X8009001EL
      = decodeString("");

   public static String _0X8009001FL
      = decodeString("");

   public static String _0X80090020L
      = decodeString("");

   public static String _0X80090021L
      = decodeString("");

   public static String _0X800B0001L
      = decodeString("");

   public static String _0X800B0002L
      = decodeString("");

   public static String _0X800B0003L
      = decodeString("");

   public static String _0X800B0004L
      = decodeString("");

   public static String _0X800B0005L
      = decodeString("");

   public static String _0X800B0006L
      = decodeString("");

   public static String _0X800B0007L
      = decodeString("");

   public static String _0X800B0008L
      = decodeString("");

   public static String _0X800B0009L
      = decodeString("");

   public static String _0X800B000AL
      = decodeString("");

   public static String _0X800B000BL
      = decodeString("");

   public static String _0X800B0100L
      = decodeString("");

   public static String _0X800B0101L
      = decodeString("");

   public static String _0X800B0102L
      = decodeString("");

   public static String _0X800B0103L
      = decodeString("");

   public static String _0X800B0104L
      = decodeString("");

   public static String _0X800B0105L
      = decodeString("");

   public static String _0X800B0106L
      = decodeString("");

   public static String _0X800B0107L
      = decodeString("");

   public static String _0X800B0108L
      = decodeString("");

   public static String _0X800B0109L
      = decodeString("");

   public static String _0X800B010AL
      = decodeString("");

   /**
    * Descriptive names resume here under the same rules. The text each field holds comes only from
    * its literal and, when present, the translator, so the name alone does not fix the wording a
    * caller will see.
    */
   public static String ADVISE_ON_AND_GAVE_EXCEPTION
      = decodeString("");

   public static String AFTER_OBJECT_NOT_FOUND
      = decodeString("");

   public static String ALL_LOCAL_PORTS_ARE_IN_USE
      = decodeString("");

   public static String ARGUMENT_NOT_COM_OBJECT
      = decodeString("");

   public static String ARGUMENT_NOT_REMOTE_OBJECT
      = decodeString("");

   public static String ARRAYS_OF_TYPE_NOT_SUPPORTED
      = decodeString("");

   public static String ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR
      = decodeString("");

   public static String ARRAYS_WITH_MORE_THAN_TWO_DIMENSIONS_NOT_SUPPORTED
      = decodeString("");

   public static String ATTEMPT_TO_CONSTRUCT_ARRAY_FROM_NON_ARRAY
      = decodeString("");

   public static String ATTEMPT_TO_CONSTRUCT_VARIANT_ERROR
      = decodeString("");

   public static String ATTEMPT_TO_CONSTRUCT_VARIANT_EXCEPTION
      = decodeString("");

   public static String ATTEMPT_TO_CONVERT_DISPATCH_TO
      = decodeString("");

   public static String ATTEMPT_TO_GET_REF_ON_A_RELEASED_OBJ
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_ALL_OBJS_RELEASED
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_METHOD_AFTER_RELEASED
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_METHOD_BEFORE_VISIBLE
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_METHOD_ON_PROPERTY
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_RPC_ON_A_RELEASED_OBJ
      = decodeString("");

   public static String ATTEMPT_TO_INVOKE_UNSUPPORTED_IDISPATCH_METHOD
      = decodeString("");

   public static String ATTEMPT_TO_MARK_CONNECTION_HANDLER
      = decodeString("");

   public static String ATTEMPT_TO_QUERY_INTERFACE_ON_A_RELEASED_OBJ
      = decodeString("");

   public static String ATTEMPT_TO_RELEASE_ALL_TWICE
      = decodeString("");

   public static String ATTEMPT_TO_RELEASE_A_RELEASED_OBJECT
      = decodeString("");

   public static String ATTEMPT_TO_RELEASE_NON_EXISTENT
      = decodeString("");

   public static String ATTEMPT_TO_RELEASE_TOO_MANY_TIMES
      = decodeString("");

   public static String ATTEMPT_TO_SEND_A_REF_TO_A_RELEASED_OBJ
      = decodeString("");

   public static String ATTEMPT_TO_SET_NATIVE_MODE
      = decodeString("");

   public static String ATTEMPT_TO_UNSUBSCRIBE_FROM_UNKNOWN_LISTENER
      = decodeString("");

   public static String ATTEMPT_TO_USE_ACTIVEX_IN_NON_NATIVE_MODE
      = decodeString("");

   public static String ATTEMPT_TO_USE_CONNECTION_HANDLER_NOT_IN_USE
      = decodeString("");


	public static String COOKIE_NOT_DEFINED = decodeString("");

	public static String BEFORE_AND_AFTER_OBJECT_CANNOT_BE_SPECIFIED = decodeString("");
	public static String BEFORE_OBJECT_NOT_FOUND				= decodeString("");
	public static String CALL_METHOD_ON_NONEXISTANT_IPID = decodeString("");
	public static String CAN_ONLY_CONVERT_SINGLE_ELEMENT_STR_TO_CHARACTER = decodeString ("");
	public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_DATE = decodeString("");
	public static String CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_BIG_DEC = decodeString("");
	public static String CANNOT_CONVERT_FROM_COM_VT_TO =  decodeString("");
	public static String CANNOT_HANDLE_COM_TYPE = decodeString("");
	public static String CANNOT_CREATE_INTERNAL_LOG_FILE =  decodeString("");
	public static String CANNOT_CREATE_LOG_FILE =  decodeString("");
	public static String CANNOT_CREATE_VARIANT_FOR =  decodeString("");
	public static String CANNOT_DISPLAY_THIS_OBJECT  =  decodeString("");
	public static String CANNOT_FIND_CLASS_TO_BUILD_RETURNED_ARRAY  =  decodeString("");
	public static String CANNOT_FIND_CONTEXT_FOR_IID  =  decodeString("");
	public static String CANNOT_FIND_INTERFACE_DESC_FOR_THUNK=  decodeString("");
	public static String CANNOT_FIND_OBJECT_PROXY  =  decodeString("");
	public static String CANNOT_FIND_PROXY  =  decodeString("");
	public static String CANNOT_FIND_PROXY_EXCEPTION  =  decodeString("");
	public static String CANNOT_GENERATE_UUIDS_USING_IP_ADDRESS  =  decodeString("");
	public static String CANNOT_GET_JVM_VERSION_INFO  =  decodeString("");
	public static String CANNOT_GET_LOCAL_HOST  =  decodeString("");
	public static String CANNOT_GET_LOCAL_HOST_ADDRESSES  =  decodeString("");
	public static String CANNOT_HANDLE_GETTING_VARIANT_ERROR  =  decodeString("");
	public static String CANNOT_HANDLE_GETTING_VARIANT_EXCEPTION  =  decodeString("");
	public static String CANNOT_HANDLE_MULTI_DIMENTIONAL_ARRAYS  =  decodeString("");
	public static String CANNOT_MAP_MEMID_TO_MEMBER  =  decodeString("");
	public static String CANNOT_READ_OBJREFS  =  decodeString("");
	public static String CANNOT_READ_OBJREFS_LOG_MESSAGE  =  decodeString("");
	public static String CANNOT_READ_VT  =  decodeString("");
	public static String CANNOT_RECEIVE_CALLS  =  decodeString("");
	public static String CANNOT_SEND_WITH  =  decodeString("");
	public static String CANNOT_SUBSCRIBE_TO_EVENTS  =  decodeString("");
	public static String CANNOT_USE_COM_OBJS  =  decodeString("");
	public static String CANNOT_USE_NATIVE_CODE_AS_INIT_FAILED  =  decodeString("");
	public static String CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO  =  decodeString("");
	public static String COM_INTERFACE_NOT_SUPPORTED  =  decodeString("");
	public static String COM_OBJ_REFERENCE_VIA_IID  =  decodeString("");
	public static String COM_VERSION_NOT_INITIALIZED  =  decodeString("");
	public static String COM_VERSION_NOT_INITIALIZED_IN_RPC  =  decodeString("");
	/**
	 * Built only from its own literal. Unlike CONFIG_VERSION, it is not assembled from
	 * ROOT_VERSION or SB_VERSION, so translating those two fields does not change it.
	 */
	public static String CONFIG_BANNER  =  decodeString("");
	public static String CONNECTION_LISTENER_REJECTED_CONNECTION  =  decodeString("");
	public static String CONNECTION_POINT_CONTAINER_NOT_DEFINED  =  decodeString("");
	public static String CREATE_INSTANCE_EXCEPTION  =  decodeString("");
	public static String CREATE_INSTANCE_FAILED  =  decodeString("");
	public static String CUSTOM_OBJ_REF_RECEIVED_WITH_UNKNOWN_CLSID  =  decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_SEND  =  decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE  =  decodeString("");
	public static String DCOM_TO_REMOTE_OBJ_DISCONNECTED_IN_WAIT_FOR_RESPONSE_2  =  decodeString("");
	public static String DELIBERATE_EXCEPTION  =  decodeString("");
	public static String DELIBERATE_EXCEPTION_TO_PRINT_STACK_TRACE  =  decodeString("");
	public static String DO_NOT_KNOW_HOW_TO_MARSHAL =  decodeString("");
	public static String DOMAIN_USER_PASSWORD_INCORRECT =  decodeString("");
	public static String ELEMENT_IN_DATE_ARRAY_IS_NULL =  decodeString("");
	public static String ERROR_ACTIVATING  =  decodeString("");
	public static String ERROR_ATTEMPTING_TO_REM_ADD_REF  =  decodeString("");
	public static String ERROR_CALLING_INITIALIZE_COM  =  decodeString("");
	public static String ERROR_CLOSING_ALL_CONNECTIONS  =  decodeString("");
	public static String ERROR_GETTING_PARAMETERS  =  decodeString("");
	public static String ERROR_INITIALISING_NATIVE_AUTH_SERVICES  =  decodeString("");
	public static String ERROR_PERFORMING_INITIAL_COMPLEX_PING  =  decodeString("");
	public static String ERROR_PERFORMING_SIMPLE_PING  =  decodeString("");
	public static String ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING  =  decodeString("");
	public static String ERROR_READING_CUSTOM_MARSHALLED_IRECORDINFO  =  decodeString("");
	public static String ERROR_RELEASING_ALL_OBJ_REFS  =  decodeString("");
	public static String ERROR_RELEASING_BATCHED_OBJ_REFS  =  decodeString("");
	
	public static String ERROR_USING_INTROSPECTION_ON = decodeString("");
	public static String EXCEPTION_INVOKING_MEMBER = decodeString("");
	public static String EXCEPTION_RELEASING_NATIVE_OBJ_REF = decodeString("");
	public static String EXCEPTION_START_OXID_RESOLVER = decodeString("");
	public static String EXPECTED_ACCEPTANCE_BUT_GOT = decodeString("");
	public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT = decodeString("");
	public static String EXPECTED_ALTER_CONTEXT_RESP_BUT_GOT_WHEN_CHANGING_CONTEXT = decodeString("");
	public static String EXPECTED_BIND_BUT_GOT = decodeString("");
	public static String EXPECTED_BIND_ACK_BUT_GOT = decodeString("");
	public static String EXPECTED_BIND_ACK_BUT_RECEIVED_PDU = decodeString("");
	public static String EXPECTED_REQUEST_BUT_GOT = decodeString("");
	public static String EXPECTED_RESPONSE_BUT_GOT = decodeString("");
	public static String EXPECTED_RESULT_EQUAL_TO_ONE_BUT_GOT = decodeString("");
	public static String FAILED_TO_CONNECT_TO_HOST = decodeString("");
	public static String FAILED_TO_GET_DRAWING_SURFACE_INFO = decodeString("");
	public static String FAILED_TO_INITIALIZE_NATIVE_CODE_INVOCATION = decodeString("");
	public static String FAILED_TO_INITIALIZE_NATIVE_CODE_LIBRARY = decodeString("");
	public static String FAILED_TO_LOAD_NATIVE_AUTH_LIBRARY = decodeString("");
	public static String FAILED_TO_RELEASE = decodeString("");
	public static String FIELD_NOT_FOUND_IN_STRUCT_CLASS = decodeString("");
	public static String FIND_CONNECTION_POINT_FAILED_ON = decodeString("");
	public static String FORWARD_DECLARED_ALL_TYPES_DEFINED = decodeString("");
	public static String GET_NONEXISTENT_PORT_FROM_STRING_BINDING = decodeString("");
	public static String HOST_NAME_AND_PORT_NUMBER_MISSING = decodeString("");
	public static String HOST_UNRECOGNIZED = decodeString("");
	public static String ICONNECTION_POINT_CONTAINER_FIND_CONNECTION_POINT_FAILED = decodeString("");
	public static String ICONNECTION_POINT_CONTAINER_METHOD_NOT_IMPLEMENTED = decodeString("");
	public static String ICONNECTION_POINT_METHOD_NOT_IMPLEMENTED = decodeString("");
	public static String IDISPATCH_GET_IDS_OF_NAMES_NAMED_PARAMETERS_NOT_SUPPORTED = decodeString("");
	public static String IDISPATCH_GET_IDS_OF_NAMES_UNKNOWN_MEMBER = decodeString("");
	public static String IDISPATCH_INVOKE_ATTEMPT_ON_INVALID_MEMID = decodeString("");
	public static String IDISPATCH_INVOKE_ERROR_IN_RESPONSE = decodeString("");
	public static String IDISPATCH_INVOKE_FOR_AN_EVENT = decodeString("");
	public static String IDISPATCH_INVOKE_GOT_ATTEMPT_TO_INVOKE_MEMBER = decodeString("");
	public static String IDISPATCH_INVOKE_MEMBER_NOT_FOUND = decodeString("");
	public static String IDISPATCH_INVOKE_NO_MEMBER_WITH_ID = decodeString("");
	public static String IENUM_CONNECTION_POINTS_METHOD_NOT_IMPLEMENTED = decodeString("");
	public static String IF_JAVA_VER_1_4_PUT_JRE_BIN_ON_SYS_PATH = decodeString("");
	public static String IOXID_RESOLVER_METHOD_NOT_IMPLEMENTED = decodeString("");
	public static String IOXID_RESOLVER_NO_DUAL_STRING_ARRAY = decodeString("");
	public static String IREM_UNKNOWN_IID_NOT_SUPPORTED = decodeString("");
	public static String IREM_UNKNOWN_RECEIVED_ON_UNKNOWN_IPID = decodeString("");
	public static String IREM_UNKNOWN_REQUEST_RECEIVED_ON_UNKNOWN_IPID = decodeString("");
	public static String ISUPPORT_ERROR_INFO_METHOD_NOT_IMPLEMENTED = decodeString("");
	public static String ITYPE_INFO_METHOD_NOT_IMPLEMENTED = decodeString("");
	public static String INCOMPATIBLE_VERSIONS_FOR_DISPATCH = decodeString("");
	public static String INITIALIZE_FAILED = decodeString("");
	public static String INITIALIZING_AUTH_EXCEPTION = decodeString("");
	public static String INSTANCIATE_CLASS_IN_UNREGISTERED_JVM = decodeString("");
	public static String INTERFACE_DESC_EXCEPTION = decodeString("");
	public static String INTERFACE_DESC_ERROR_RESOLVING_TARGET_CLASS = decodeString("");
	public static String INTERFACE_DESC_ERROR_RESOLVING_WRAPPER_CLASS = decodeString("");
	public static String INTERFACE_DESC_INTERNAL_ERROR = decodeString("");
	public static String INTERFACE_IS_NULL = decodeString("");
	public static String INTERFACE_NOT_SUPPORTED = decodeString("");
	public static String INTERNAL_ERROR_ON = decodeString("");
	/**
	 * A separate decoded text that is not derived from ROOT_VERSION, SB_VERSION or CONFIG_VERSION.
	 * Changing one of those fields leaves this one as it was.
	 */
	public static String INTERNAL_VERSION = decodeString("");
	public static String INVALID_LICENSE = decodeString("");
	public static String INVALID_NAME = decodeString("");
	public static String INVALID_RESPONSE_TO_NEGOTIATE_REQUEST = decodeString("");
	public static String INVALID_USE_OF_NULL_AUTH = decodeString("");
	public static String INVOKE = decodeString("");
	public static String INVOKING_METHOD_ON_OBJECT_OF_TYPE = decodeString("");
	public static String IO_EXCEPTION_READING_FROM_SOCKET = decodeString("");

	public static String IS = decodeString("");

	public static String JAVA_CLASS_NOT_SPECIFIED = decodeString("");
	public static String KEY_CANNOT_BE_SPECIFIED = decodeString("");
	public static String LICENSE = decodeString("");

	public static String LOG_IMMEDIATELY_INVALID_LOG_LEVEL = decodeString("");
	public static String MARSHALLER_CANNOT_GET_FIELD = decodeString("");
	public static String MARSHALLER_CANNOT_SET_FIELD = decodeString("");
	public static String MARSHALLER_CANNOT_SET_VALUE = decodeString("");
	public static String METHOD_CANNOT_USE_IN_DCOM_MODE = decodeString("");
	public static String MISMATCH_GETTING_VT = decodeString("");
	public static String MISMATCH_GETTING_VT_VARIANT = decodeString("");
	public static String MULTI_DIMENSIONAL_ARRAYS_NOT_SUPPORTED = decodeString("");

	public static String NATIVE_OBJECT_REF_VIA_IID = decodeString("");
	public static String NBT_SESSION_REQUEST_FAILED = decodeString("");
	public static String NEGOTIATE_REQUEST_FAILED = decodeString("");
	public static String NO_AUTHENTICATION = decodeString("");
	public static String NON_DISPATCH_METHOD_INVOKED = decodeString("");
	public static String NON_REQUEST_PDU_RECEIVED_IN_CONNECTION_SERVER = decodeString("");
	public static String NO_PPCP_IN_RESPONSE = decodeString("");
	public static String NO_PPCP_IN_RESPONSE_TO_ENUM_CONNECTION_POINTS = decodeString("");
	public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT = decodeString("");
	public static String NO_PPCP_IN_RESPONSE_TO_FIND_CONNECTION_POINT_TEXT = decodeString("");
	public static String NO_QI_RESULT = decodeString("");
	public static String NO_QI_RESULTS_IN_RESPONSE = decodeString("");
	public static String NO_SUCH_METHOD = decodeString("");

	public static String NO_SUCH_PROPERTY = decodeString("");
	public static String NOT_ENOUGH_DATA_IN_PDU = decodeString("");
	public static String OBJECT_EXPORTER_IPID_IS = decodeString("");
	public static String OBJECT_IS_NOT_REMOTE_OBJECT = decodeString("");

	public static String OBJECT_NOT_FOUND = decodeString("");
	public static String OBJECT_TO_RELEASE_IS_NOT_REMOTE_OBJECT = decodeString("");
	public static String OBJ_REF_MEOW_NOT_FOUND = decodeString("");
	public static String OBJREF_SIG_NOT_FOUND = decodeString("");
	public static String PARAMETER_IS_NULL = decodeString("");
	public static String PARAMETER_MUST_BE_ONE_ELEMENT_ARRAY = decodeString("");
	public static String PARAMETER_MUST_BE_SINGLE_ELEMENT_ARRAY = decodeString("");
	public static String PARAMETER_NOT_A_NUMBER = decodeString("");
	public static String PARAMETER_SHOULD_NOT_BE_NULL = decodeString("");
	public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED = decodeString("");
	public static String PASSING_VARIANTS_BY_REF_NOT_SUPPORTED_WITH_VT = decodeString("");
	public static String PDU_FRAGMENT_SMALLER_THAN_STANDARD_RPC_HEADER = decodeString("");
	public static String PDU_HEADER_LARGER_THAN_BODY = decodeString("");
	public static String PING_CHECKER_HAS_DIED = decodeString("");
	public static String PRODUCT_NAME = decodeString("");
	public static String PRODUCT_VERSION_IS = decodeString("");
	public static String PROXY_NOT_FOUND_OR_NOT_CREATED = decodeString("");
	public static String RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID = decodeString("");
	public static String RECEIVED_A_REQUEST_WITH_NO_IPID = decodeString("");
	public static String RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD = decodeString("");
	public static String RECEIVED_ON = decodeString("");
	public static String REDUCED_LOGGING = decodeString("");
	public static String RELEASER_GOT_EXCEPTION = decodeString("");
	public static String REM_OBJECT_EXPORTER_TO_STRING = decodeString("");
	public static String REMOTE_COM_OBJECT_NOT_SUPPORT_ICONNECTION_POINT_CONTAINER = decodeString("");

	public static String REM_OXID_RESOLVER_TO_STRING = decodeString("");
	public static String REQUEST_HANDLER_THREAD_CREATED_FOR_CID = decodeString("");
	public static String REQUEST_RECEIVED_FOR_UNKNOWN_OXID = decodeString("");
	public static String REQUEST_RECEIVED_ON_UNKNOWN_SET = decodeString("");
	public static String REQUEST_RECEIVED_ON_UNKNOWN_SET_CREATING_IT = decodeString("");
	public static String RESPONSE_FROM_REM_QUERY_INTERFACE_FOR_IID = decodeString("");
	public static String RESPONSE_LENGTH_WAS_NOT_ONE = decodeString("");
	public static String RESPONSE_STATUS_NOT_OK = decodeString("");
	public static String RPC_BIND_ERROR = decodeString("");
	public static String RPC_BIND_PROTOCOL_ERROR = decodeString("");
	public static String RPC_CONNECTION_HANDLER_SEND_FAILED = decodeString("");
  public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED = decodeString("");
  public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_FAILED_UNEXPECTED = decodeString("");
  public static String RPC_CONNECTION_HANDLER_WAIT_FOR_RESPONSE_2_FAILED = decodeString("");
  public static String RPC_EXPECTED_BIND_BUT_GOT = decodeString("");
  public static String RPC_FAULT_RECEIVED = decodeString("");
  public static String RPC_PROTOCOL_ERROR = decodeString("");
  public static String SANITY_CHECK_ON_AUTH_TYPE_FAILED = decodeString("");
  public static String SECURITY_EXCEPTION_OPENING_SOCKET = decodeString("");
  public static String SECURITY_EXCEPTION_WHILE_TRYING_TO_LISTEN_ON_A_PORT = decodeString("");
  public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_ERROR = decodeString("");
  public static String SENDING_ARRAYS_OF_TYPE_NOT_SUPPORTED_EXCEPTION = decodeString("");
  public static String SIZE_EXCEEDED_COM_DECIMALS_MAX_SIZE = decodeString("");
  public static String STRUCTURE_NULL_ON_SECOND_PASS = decodeString("");
  public static String TARGET_NOT_INTERFACE_DESC_TARGET_CLASS = decodeString("");
  public static String TERMINATING_WITH_EXCEPTION = decodeString("");
  public static String THREW_NULL_POINTER_EXCEPTION = decodeString("");
  public static String THREW_NULL_POINTER_EXCEPTION_WAIT_AND_RETRY = decodeString("");
  public static String TKIND_NOT_SUPPORTED = decodeString("");
  public static String TOO_MANY_DIMENSIONS = decodeString("");
  public static String TOO_MANY_SECURITY_BINDINGS = decodeString("");
  public static String TOO_MANY_STRING_BINDINGS = decodeString("");
  public static String TRACK_OBJECTS_IN_CURRENT_THREAD_NOT_CALLED = decodeString("");
  public static String TWO_DIMENSIONAL_ARRAYS_OF_TYPE_NOT_SUPPORTED = decodeString("");
  public static String UNABLE_TO_CREATE_LOG_FILE = decodeString("");
  public static String UNABLE_TO_ESTABLISH_PURE_AUTH = decodeString("");
  public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION = decodeString("");
  public static String UNABLE_TO_ESTABLISH_RPC_CONNECTION_TO_DCOM_SCM = decodeString("");
  public static String UNABLE_TO_RECEIVE_CALLS = decodeString("");
  public static String UNADVISE_ON_AND_GAVE_ERROR = decodeString("");
  public static String UNCLAIMED_POINTER_IDS = decodeString("");
  public static String UNEXPECTED = decodeString("");
  public static String UNEXPECTED_ERROR_AT_STAGE = decodeString("");
  public static String UNEXPECTED_ERROR_INVOKING = decodeString("");
  public static String UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST = decodeString("");
  public static String UNEXPECTED_INVOKING = decodeString("");
  public static String UNEXPECTED_MESSAGE_TYPE_IN_SPDU = decodeString("");
  public static String UNEXPECTED_USING = decodeString("");
  public static String UNEXPECTED_USING_AND_CHECK_IF_COMPILED = decodeString("");
  public static String UNHANDLED_ENUM_CONNECTION_POINTS_CALL = decodeString("");
  public static String UNIMPLEMENTED = decodeString("");
  public static String UNIMPLEMENTED_INVOCATION = decodeString("");
  public static String UNKNOWN_ALIGNMENT_FOR = decodeString("");
  public static String UNKNOWN_COM_INTERFACE = decodeString("");
  public static String UNKNOWN_STRUCT_CLASS = decodeString("");
  public static String UNKNOWN_STRUCT_UUID = decodeString("");
  public static String UNREFERENCED_NOTIFIER_CHECKER_HAS_DIED = decodeString("");
  public static String UNREFERENCED_NOTIFIER_GOT_EXCEPTION = decodeString("");
  public static String VARIANT_NOT_SUPPORTED = decodeString("");
  public static String VARIANT_NOT_SUPPORTED_FOR_PARAMETER = decodeString("");
  public static String WRAPPER_AROUND = decodeString("");
  /**
   * Last String field in the class. Every message text is therefore set before the translator
   * field below is initialized, and before the translation block reads them all.
   */
  public static String EXECUTOR_UNEXPECTED_ERROR = decodeString("");
  
  /**
   * Initialized after every message field and before the translation block that uses it. If this
   * declaration moved below that block, the block would see null and translate nothing. A result
   * that is not a Translate makes the cast throw ClassCastException, which aborts class
   * initialization. A null result is allowed, and the texts then stay as decoded. This field is
   * itself returned by getDeclaredFields, but the String check in the loop skips it.
   */
  private static Translate translator = (Translate)com.lantelio.spi.Manager.get(Messages.class, Translate.class);
 
  /**
   * Formats pattern with MessageFormat, where {0} stands for arg. A single apostrophe in the
   * pattern starts quoted text, so one must be written twice to appear. Unlike the other
   * overloads, this one catches a failure and formats once more with a fresh String as the
   * argument.
   */
  public static String translate(String pattern, Object arg) {
   String res;
   try {
    // arg has static type Object, so Java wraps it into a one-element varargs array and it fills
    // {0}. A null arg is printed as "null" without an exception. For example, format("found {0}",
    // obj) gives "found " followed by obj.toString().
    res = java.text.MessageFormat.format(pattern, arg);
   } catch (Exception e) {
    // The retry helps when formatting arg itself failed, for example when its toString threw under
    // a plain {0}. A typed placeholder such as {0,number} rejects a String as well. A malformed
    // pattern fails in the same way. In those cases the second call throws and the exception
    // reaches the caller.
    String nullArg = new String("");
    res = java.text.MessageFormat.format(pattern, nullArg);
   }
   return res;
  }
  /**
   * Overload for a primitive boolean. It is chosen over the Object overload because no boxing is
   * needed to match.
   */
  public static String translate(String pattern, boolean arg) {
   // The boxed value prints as its plain text: translate("flag {0}", true) returns "flag true".
   return java.text.MessageFormat.format(pattern, new Boolean(arg));
  }
  /**
   * A primitive int selects this overload. An Integer object selects the Object overload instead,
   * since that match needs no unboxing.
   */
  public static String translate(String pattern, int arg) {
   // A plain {0} with a Number is formatted through NumberFormat for the default format locale, so
   // 1234 becomes "1,234" under an English locale. A {0,number,#} placeholder prints it without
   // grouping.
   return java.text.MessageFormat.format(pattern, new Integer(arg));
  }
  public static String translate(String pattern, int arg1, int arg2) {
   // Two values fill {0} and {1}: translate("{0} of {1}", 3, 10) returns "3 of 10". A placeholder
   // beyond the supplied arguments, such as {2}, is left in the output as the literal text {2}.
   return java.text.MessageFormat.format(pattern, new Integer(arg1), new Integer(arg2));
  }
  public static String translate(String pattern, Object arg1, Object arg2) {
   // No catch here, so a bad pattern or an unsuitable argument throws IllegalArgumentException to
   // the caller. A null argument is printed as "null".
   return java.text.MessageFormat.format(pattern, arg1, arg2);
  }
  /**
   * An array argument selects this overload over the Object one, and its elements fill the
   * placeholders in order. For example, {"a", "b"} with "{1}-{0}" gives "b-a". A null array leaves
   * every placeholder as literal text such as {0}.
   */
  public static String translate(String pattern, Object[] args) {
   return java.text.MessageFormat.format(pattern, args);
  }
  /**
   * Loads a class by its fully qualified name and returns it. It turns the checked
   * ClassNotFoundException into an Error, so callers need no catch clause.
   */
  static Class classForName(String clsName) {
   try {
    // Class.forName with one argument uses the class loader of this class and also runs the static
    // initialization of the named class.
    return Class.forName(clsName);
   } catch (ClassNotFoundException e) {
    // The new NoClassDefFoundError carries only the message of the caught exception; that
    // exception is not attached as its cause.
    throw new NoClassDefFoundError(e.getMessage()); 
   }
  }
  
  // Replace every message text with its translation when a translator is available.
  static {
   // The try wraps the whole loop. The first exception stops the pass, leaving fields already
   // processed translated and the rest as decoded, before the RuntimeException below aborts
   // initialization.
   try {
    // With no translator, the loop is skipped and every field keeps its decoded text.
    if (translator != null) { 
     // getDeclaredFields returns the private and public fields of this class only, in an order the
     // platform does not specify. Nothing in the loop may depend on the order in which fields are
     // visited.
     java.lang.reflect.Field[] fields = Messages.class.getDeclaredFields();
     for (int i = 0; i < fields.length; i++) {
      // The field name is the translation id. For example, the field CONFIG_VERSION is looked up
      // as the string CONFIG_VERSION.
      String id = fields[i].getName();
      // The null receiver works because every field in this class is static. The private
      // translator field can be read without setAccessible because the call is made from inside
      // Messages itself.
      Object currString = fields[i].get(null);
      // Skips the translator field, because its value is not a String, and any field whose value
      // is null. A field that is null at this point is never translated.
      if (currString instanceof String) {
       // Stores whatever textOf returns, null included. Field.set on a static field throws
       // IllegalAccessException if the field is final, so the message fields must stay non-final
       // for this pass to work.
       fields[i].set(null, translator.textOf(id, (String)currString)); 
      }
     }
    }
   } catch (Exception e) {
    // Joins the prefix text with the exception's toString. A RuntimeException leaving a static
    // initializer surfaces as ExceptionInInitializerError on first use of the class. After that,
    // every later use of Messages fails with NoClassDefFoundError.
    throw new RuntimeException(INTERNAL_ERROR_TRANSLATING + e);
   }
  }
  // Reverses the XOR masking applied to string literals.
  private static String decodeString(String s) { char[] chars = s.toCharArray(); for(int i=0,n=chars.length; i<n; i++) { chars[i] = (char)(chars[i] ^ (i%5==0?0x61:i%5==1?0x2F:i%5==2?0x2C:i%5==3?0x20:0x66)); } return new String(chars); }
}
