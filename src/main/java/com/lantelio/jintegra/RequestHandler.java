/*
 * Carries one received remote call and sends back its response. dispatch chooses a scheduling
 * context, the call's causality id or, when configured, the target object's thread context, and
 * passes the job to the executor; if the executor refuses it, a fault is sent instead. When the
 * executor runs the job, handle routes it by IPID. The exporter's own IPID selects
 * query-interface, add-ref or release by opnum, and any other IPID goes to the registered stub.
 * The response is a fault header followed by the stub output, plus the auth context when the
 * request carried auth data. HResultExceptions are sent back to the caller, I/O errors are logged,
 * and the causality id is cleared in every case.
 */
package com.lantelio.jintegra;

import com.lantelio.spi.CallerCredentials;
import com.lantelio.spi.Executable;

import java.io.IOException;

final class RequestHandler implements Executable
{
	private ObjectProxyRegistry objectExporter;
	private NdrReader inputBuffer;
	private NdrWriter responseBuffer;
	private int opnum;
	private long callId;
	private int contextId;
	private Uuid ipid;
	private int authFlag;
	private Uuid causalityId;
	private RpcConnection responder;
	CallerCredentials credentials;
	/**
	 * Read once at class load; selects how dispatch picks the scheduling context.
	 */
	private static boolean useThreadContext = ConfigSettings.isUseThreadContext();

	RequestHandler(ObjectProxyRegistry objectExporter,
		RpcConnection connection,
		NdrReader inputBuffer,
		NdrWriter responseBuffer,
		int opnum,
		long callId,
		int contextId,
		Uuid ipid,
		Uuid causalityId,
		int authFlag,
		CallerCredentials cc)
	{
		this.responder = connection;
		this.objectExporter = objectExporter;
		this.inputBuffer = inputBuffer;
		this.responseBuffer = responseBuffer;
		this.opnum = opnum;
		this.callId = callId;
		this.contextId = contextId;
		this.ipid = ipid;
		this.causalityId = causalityId;
		this.authFlag = authFlag;
		this.credentials = cc;
	}

	private RequestHandler()
	{
	}

	public void execute()
	{
		handle();
	}

	private void handle()
	{
		try
		{
			responseBuffer.setLittleEndian(true);

			AutomationException ex = null;

			if (ipid == null)
			{
				Log.log(1, Messages.RECEIVED_A_REQUEST_WITH_NO_IPID);
				throw new HResultException(2147549459L);
			}

			// Set for the duration of the call and cleared in the finally block, so it never leaks
			// to the next job on this thread.
			CausalityContext.setCurrentUuid(causalityId);

			Log.log(3, decodeString("") + ipid + decodeString("") + opnum);

			if (ipid.equals(ObjectProxyRegistry.getExporterIpid()))
			{
				// IRemUnknown calls on the object exporter.
				switch (opnum)
				{
					case 3:
						this.objectExporter.remQueryInterface(
							inputBuffer, responseBuffer);
						break;
						
					case 4:
						this.objectExporter.remAddRef(
							inputBuffer, responseBuffer);
						break;
					case 5:
						this.objectExporter.remRelease(
							inputBuffer, responseBuffer);
						break;
					default:
						Log.log(1,
							Messages.translate(Messages.RECEIVED_ATTEMPT_TO_INVOKE_IREM_UNKNOWN_METHOD,
								Integer.toString(opnum)));

						// Only opnums 3, 4 and 5 are served on the exporter IPID; any other opnum
						// is answered with a fault.
						throw new HResultException(1745L);
				}
			}
			else
			{
				ComStub comStub = ObjectProxyRegistry.lookup(ipid);

				if (comStub == null)
				{
					Log.log(1, Messages.translate(Messages.RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID, 
						ipid, Integer.toString(opnum)));
					Log.log(1, Messages.translate(Messages.OBJECT_EXPORTER_IPID_IS, 
						ObjectProxyRegistry.getExporterIpid()));

					throw new HResultException(2147549459L);
				}

				// The exception returned by the stub is written as the fault header below; on the
				// exporter path it stays null.
				ex = comStub.invokeOnInterface(inputBuffer, responseBuffer, ipid, opnum);
			}

			long ac = 0;

			// Auth data is read from what remains of the input after the call, and its context
			// value is passed on to sendFragments.
			if (authFlag != 0)
			{
				ac = readAuthInfo(this.inputBuffer);
			}

			// The stub output is taken out so the fault header can be written first into the fresh
			// buffer, with the output appended after it.
			byte[] inputStub = responseBuffer.getBytes();
			responseBuffer = responseBuffer.copyStream();
			responseBuffer.setLittleEndian(true);
			RpcConnection.writeFault(responseBuffer, ex);

			responseBuffer.writeBytes(inputStub, 0, inputStub.length, null);

			responder.sendFragments(responseBuffer, callId, contextId, ac);

		}
		catch (HResultException ex)
		{
			responder.sendObject(ex, callId, contextId);
		}
		catch (java.io.IOException ex)
		{
			Log.log(1, Messages.translate(Messages.UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST, ex));
		}
		finally
		{
			CausalityContext.clearCurrentUuid();
		}
	}

	long readAuthInfo(NdrReader reader)
		throws java.io.IOException
	{
		reader.begin(decodeString(""));
		// Reserves 8 bytes for the fields read after the signature and 16 trailing bytes; with 40
		// bytes available, the signature is 16 bytes.
		int sl = reader.available() - 8 - 16;
		if (sl < 0)
		{
			Log.warn(Messages.NOT_ENOUGH_DATA_IN_PDU);
			throw new java.io.IOException();
		}

		byte[] sig = new byte[sl];
		reader.readBytes(sig, decodeString(""));
		int authType = reader.readByte(decodeString(""), decodeString(""));
		// A type other than 10 is only logged, and parsing continues.
		if (authType != 10)
		{
			Log.warn(Messages.translate(Messages.SANITY_CHECK_ON_AUTH_TYPE_FAILED, authType));
		}

		int authLevel = reader.readByte(decodeString(""), decodeString(""));
		int authPadLen = reader.readByte(decodeString(""), decodeString(""));
		int authRsrvd = reader.readByte(decodeString(""), decodeString(""));
		long authContext = reader.readLong(decodeString(""), decodeString(""));

		// Skip the trailing 16 bytes.
		reader.readBytes(new byte[16], decodeString(""));

		reader.end();

		return authContext;
	}

	static void dispatch(RequestHandler job)
	{
		// Default context; replaced only when useThreadContext is set and the IPID has a
		// registered object.
		Object schedulingCtx = job.causalityId;

		if (useThreadContext)
		{
			ObjectProxy obj = ObjectProxyRegistry.lookup(job.ipid);
			if (obj == null)
			{
				schedulingCtx = job.causalityId;
			}
			else
			{
				schedulingCtx = obj.getThreadContext();
			}
		}

		Log.trace(decodeString("") + schedulingCtx);

		// A false return means the executor refused the job, so the caller is sent a fault instead
		// of a response.
		if (!Dispatch.getExecutor().executeOnce(job, schedulingCtx,
			job.credentials))
		{
			// The executor did not accept the call; reject it.
			try
			{
				// Errors while sending the rejection are logged and not rethrown.
				job.responder.sendObject(new HResultException(2147549185L), job.callId, job.contextId);
			}
			catch (Throwable ex)
			{
				Log.warn(Messages.translate(Messages.EXCEPTION_REJECTING_CALL, ex));
			}
		}
	}	
	
	// Decodes an obfuscated string literal.
	private static String decodeString(String str)	
	{	
		// Same position-keyed XOR as the other class but with its own five keys; applying it twice
		// restores the input.
		char[] chars = str.toCharArray();	
		for (int i = 0, len = chars.length; i < len; i++)	
		{	
			int key;
			switch (i % 5)
			{
				case 0:
					key = 11;
					break;
				case 1:
					key = 16;
					break;
				case 2:
					key = 67;
					break;
				case 3:
					key = 105;
					break;
				default:
					key = 66;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);	
		}	
		return new String(chars);	
	}	
}
