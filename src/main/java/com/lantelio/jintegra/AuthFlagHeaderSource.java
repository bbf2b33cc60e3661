package com.lantelio.jintegra;

/** Names who asks for the RPC header constants. */
final class AuthFlagHeaderSource implements D5F73474_B4DE_4f02_BDEB_ADAB1ABB5A7D {
}
