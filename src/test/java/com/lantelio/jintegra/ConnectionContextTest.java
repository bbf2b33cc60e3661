package com.lantelio.jintegra;

import static com.lantelio.jintegra.RpcConnectionTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The client side of the transport against the server side on 127.0.0.1. */
class ConnectionContextTest {
	/** A call to the OXID resolver (no object): opnum 3 answers a 32-bit 0, others a fault. */
	static class Call extends Rpc {
		int opnum, size;
		long result = -1;

		Call(int opnum, int size) {
			this.opnum = opnum;
			this.size = size;
		}

		int getOpnum() {
			return opnum;
		}

		String getOperationName() {
			return "";
		}

		/**
		 * The request body is size zero bytes, so size decides whether the request needs several
		 * fragments.
		 */
		void writeParams(NdrWriter out) throws IOException {
			out.writeBytes(new byte[size], 0, size, null);
		}

		void readParams(NdrReader in) throws IOException {
			result = in.readLong(null, null);
		}
	}

	/**
	 * The call id is advanced first so the expected PDU from RpcConnectionTest.bind carries the
	 * same id; type 11 is a bind, any other an alter context.
	 */
	static void bind(ConnectionContext ctx, int type, Uuid iid) throws IOException {
		ctx.nextCallId();
		RpcBind b = type == 11 ? new RpcBind(iid, 0, ctx, ctx.getAuth()) : new RpcAlterContext(iid, 0, ctx);
		ctx.exchange(b, RpcConnectionTest.bind(type, (int) ctx.getCallId(), ctx.getContextId(iid), iid, null));
	}

	@Test
	@Timeout(20)
	void bindsCallsInFragmentsAltersContextAndGetsAFault() throws Exception {
		ConnectionContext ctx = new ConnectionContext("127.0.0.1", serve(), null);
		// the bind the context writes stops at the transfer syntax id, an emptied literal
		assertThrows(StringIndexOutOfBoundsException.class, () -> ctx.bind(IID1));
		bind(ctx, 11, IID1);

		// 12000 bytes exceed the maximum fragment size, so the request goes out in several
		// fragments.
		Call call = new Call(3, 12000);
		ctx.inUse = true;
		call.invoke(ctx, null, 0, IID1);
		assertTrue(call.getRequestData().length > ctx.getMaxFragmentSize());
		assertEquals(0, call.result);

		bind(ctx, 14, IID2);
		call = new Call(3, 8);
		ctx.inUse = true;
		call.invoke(ctx, null, 0, IID2);
		assertEquals(0, call.result);
		// The interface added by alter context gets context id 1.
		assertEquals(1, ctx.getContextId(IID2));

		ctx.inUse = true;
		AutomationException fault = assertThrows(AutomationException.class, () -> new Call(7, 8).invoke(ctx, null, 0, IID1));
		// The server's fault status for the unknown opnum 7 arrives as the exception's code.
		assertEquals(0x6d1, fault.getCode());
	}
}
