package com.lantelio.jintegra;

// Each constant holds text decoded at class load time by decodeString.
class Messages {

    static Class resourceClass;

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
}
