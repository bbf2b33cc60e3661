package com.lantelio.jintegra;

import java.io.IOException;

/**
 * A COM error: an HRESULT code, with the description and source of its EXCEPINFO.
 */
public class AutomationException extends IOException {
	private long code;
	private String description;
	private String source;

	public AutomationException(long code) {
		this(code, null);
	}

	public AutomationException(long code, String description) {
		// The description also becomes the exception message, and is null when none is given.
		super(description);
		this.code = code;
		this.description = description;
	}

	public long getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getSource() {
		return source;
	}

	/** The exception that a reply reports as an error, or null for a success code such as S_FALSE. */
	static AutomationException wrap(AutomationException e) {
		// Bit 31 of an HRESULT marks failure: any code of 0x80000000 or above is returned, and
		// codes such as 0 or 1 give null.
		return (e.code & 0x80000000L) == 0 ? null : e;
	}
}
