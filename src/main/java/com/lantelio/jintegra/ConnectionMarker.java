package com.lantelio.jintegra;

/** Marks a class that reads the RPC header constants. */
interface ConnectionMarker extends D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
}
