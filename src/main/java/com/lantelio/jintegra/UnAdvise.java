/*
 * Builds the request for opnum 6 that sends a cookie: writeParams wraps the common request block
 * from Rpc followed by the cookie, and readParams reads the common response block followed by one
 * long that it discards. Its own cookie field is separate from the inherited one, which invoke
 * sets.
 */
package com.lantelio.jintegra;

import java.io.IOException;

/**
 * Handler for the UnAdvise call.
 */
class UnAdvise extends Rpc {
  long cookie;

  UnAdvise(long cookie) {
     this.cookie = cookie;
  }

  public long getCookie() {
      return this.cookie;
  }

  String getOperationName() {  return lookupString2(""); }
  void writeParams(NdrWriter out) throws IOException {
        out.begin(lookupString2(""));
        writeRequest(out);
              out.writeUnsignedInt(cookie, lookupString2(""), lookupString2(""));
              out.end();
        }
  void readParams(NdrReader in) throws IOException
        {
        in.begin(lookupString2(""));
        readResponse(in);
        in.readLong(lookupString2(""), lookupString2("")); 
        in.end();
        }
  int getOpnum() {  return 6; }

  /**
   * Uses the same position-keyed XOR scheme as Rpc, with five different keys.
   */
  private static String lookupString2(String s) {
    char ac[] = s.toCharArray();
    int length = ac.length;
    for(int j = 0; j < length; j++) {
      char c = ac[j];
      int key;
      switch(j % 5) {
      case 0:
        key = 89;
        break;

      case 1:
        key = 38;
        break;

      case 2:
        key = 74;
        break;

      case 3:
        key = 101;
        break;

      default:
        key = 35;
        break;
      }
      ac[j] = (char)(c ^ key);
    }

    return new String(ac);
  }

}
