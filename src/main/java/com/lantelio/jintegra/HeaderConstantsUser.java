package com.lantelio.jintegra;

/**
 * Marks the classes that read the RPC header constants through {@link InternalInstanciator}.
 */
interface HeaderConstantsUser {
}
