package com.lantelio.jintegra;

/**
 * Hands out the one table of RPC header constants; the argument only names who asks.
 */
final class InternalInstanciator {
	private static final int[] values = new int[28];

	static {
		// The packet type codes for indexes 0 to 8, in the order IRpcCommonHeader lists them;
		// indexes 9 to 20 stay zero.
		int[] types = { 0, 2, 3, 11, 12, 13, 14, 15, 16 };
		System.arraycopy(types, 0, values, 0, types.length);
		values[21] = 16;
		values[22] = 5;
		values[23] = 0;
		values[24] = 1;
		values[25] = 2;
		values[26] = 3;
		values[27] = 0x80;
	}

	private static final IRpcCommonHeader table = new IRpcCommonHeader() {
		public int getValue(int index) {
			return values[index];
		}
	};

	private InternalInstanciator() {
	}

	static Object getObj(Object source) {
		// Always the same table; source is never read.
		return table;
	}
}
