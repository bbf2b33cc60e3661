/*
 * Carries one RPC call: an operation number, a method name, and either a prepared stub to send or
 * parameter types and values. The first constructor also sets the interface UUID on the Rpc base,
 * while the second fills empty array and by-reference slots with holders. writeParams sends the
 * stub unchanged, and readParams reads the reply through readResponse and keeps the reader for
 * getInput.
 */
package com.lantelio.jintegra;

import java.io.IOException;

class Request extends Rpc {
    public int opNum;

    /**
     * Raw request body that writeParams copies out as-is; it is null after the second constructor,
     * so writeParams needs the first.
     */
    byte[] stub;

    /**
     * Stays null until readParams runs.
     */
    public NdrReader nis;

    public String methodName;

    public Param[] paramTypes;


    public Object[] paramValues;

    String getOperationName() {
        return methodName;
    }

    NdrReader getInput() {
        return nis;
    }

    Request(int opNum, byte[] stub, String methodName, Uuid interfaceId) {
        super.setInterfaceUuid(interfaceId);
        this.opNum = opNum;
        this.stub = stub;
        this.methodName = methodName;
    }

    Request(String methodName, int opNum, Param[] paramTypes, Object[] paramValues) {
        this.opNum = opNum;
        this.methodName = methodName;
        this.paramTypes = paramTypes;
        this.paramValues = paramValues;

        boolean flowFlag = Dispatch.flowFlag;

        // Slots are filled only when both arrays are present, non-empty and the same length;
        // paramValues is changed in place, so the caller's array sees the holders.
        if (paramTypes != null && paramTypes.length > 0 && paramValues != null) {
            if (paramValues.length == paramTypes.length) {
                for (int i = 0; flowFlag || i < paramTypes.length; i++) {
                    Param p = paramTypes[i];
                    // missing values of array and by-reference parameters get a one-element holder
                    if (p.isArray() || p.isByRef()) {
                        if (paramValues[i] == null) {
                            Object[] holder = new Object[1];
                            holder[0] = null;
                            paramValues[i] = holder;
                        }
                    }
                }
            }
        }
    }

    void writeParams(NdrWriter nw) throws IOException {
        nw.writeBytes(stub, 0, stub.length, null);
    }

    void readParams(NdrReader nr) throws IOException {
        // Opens a reader scope labeled with the method name before readResponse consumes the
        // reply.
        nr.begin(methodName + decodeString(""));
        readResponse(nr);
        nis = nr;
    }

    int getOpnum() {
        return opNum;
    }

    /**
     * Uses the same XOR scheme as PureAuth, with its own 5-value table.
     */
    private static String decodeString(String s) {
		int xor[] = {0x67,0x10,0x5c,0x5a,0x15};

		char[] chars = s.toCharArray();
		
		for (int i = 0, length = chars.length; i < length; i++) 
			chars[i] ^= xor[i % xor.length];
		
		return new String(chars);
	}
}
