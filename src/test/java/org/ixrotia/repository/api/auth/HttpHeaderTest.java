package org.ixrotia.repository.api.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

public class HttpHeaderTest {

	@Test
	public void parsesHeaderText() {
		HttpHeader header = new HttpHeader("Accept: text/xml\nX-Note: a: b\naccept: application/json");
		assertEquals("application/json,text/xml", header.getValue("ACCEPT"));
		assertEquals("a: b", header.getValue("x-note"));
		assertEquals(List.of("accept", "x-note"), List.copyOf(header.getKeys()));
	}

	@Test
	public void readsServletRequestHeaders() {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getHeaderNames()).thenReturn(Collections.enumeration(List.of("Date", "X-NSDL-Date")));
		when(request.getHeader("Date")).thenReturn("Thu, 17 Dec 2026 10:00:00 +0000");
		when(request.getHeader("X-NSDL-Date")).thenReturn("Thu, 17 Dec 2026 10:01:00 +0000");

		HttpHeader header = new HttpHeader(request);
		assertEquals("Thu, 17 Dec 2026 10:00:00 +0000", header.getValue("date"));
		assertEquals("Thu, 17 Dec 2026 10:01:00 +0000", header.getValue("x-nsdl-date"));
	}
}
