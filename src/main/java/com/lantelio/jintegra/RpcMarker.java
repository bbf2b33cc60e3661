package com.lantelio.jintegra;

/** Marks a class that reads the RPC header constants. */
interface RpcMarker extends HeaderConstantsUser {
}
