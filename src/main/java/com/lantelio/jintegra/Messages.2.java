package com.lantelio.jintegra;

/******************************************************************************
 * Message strings.
 *****************************************************************************/
class Messages {

   static Class resourceClass;

   public static String _2401L;
   public static String _2402L;
   public static String _2404L;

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
    _2401L = decodeString("");
    _2402L = decodeString("");
    _2404L = decodeString("");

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
}
