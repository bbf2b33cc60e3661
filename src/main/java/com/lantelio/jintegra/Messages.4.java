package com.lantelio.jintegra;

class Messages {
    static Class resourceClass;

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

}
