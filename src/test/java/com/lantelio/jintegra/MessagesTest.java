package com.lantelio.jintegra;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MessagesTest {
	@Test
	void translateFormatsItsArguments() {
		assertEquals("a 7", Messages.translate("{0} {1}", "a", new Integer(7)));
		assertEquals("x-y-z", Messages.translate("{0}-{1}-{2}", new Object[] {"x", "y", "z"}));
	}
}
