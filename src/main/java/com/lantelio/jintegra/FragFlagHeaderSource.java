package com.lantelio.jintegra;

/** Names who asks for the RPC header constants. */
final class FragFlagHeaderSource implements HeaderConstantsUser {
}
