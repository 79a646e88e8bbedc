package org.ixrotia.repository.api.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class HttpAuthHeaderTest {
	private static final String REQUEST = "GET /records/1 HTTP/1.1";
	private static KeyPair keys;

	@BeforeAll
	public static void generateKeys() throws Exception {
		keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	private static HttpHeader header(long ageMillis) {
		String date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z")
			.format(new Date(System.currentTimeMillis() - ageMillis));
		return new HttpHeader("Date: " + date + "\nContent-MD5: Q2hlY2sgSW50ZWdyaXR5IQ==\nX-NSDL-Collection: 42");
	}

	@Test
	public void signedHeaderVerifies() throws Exception {
		HttpHeader signed = HttpAuthHeader.sign(header(0), REQUEST, "client-1", keys.getPrivate());
		HttpAuthHeader received = new HttpAuthHeader(signed, REQUEST);
		assertEquals("client-1", received.getAgent());
		assertTrue(received.isValid(keys.getPublic()));
	}

	@Test
	public void otherRequestKeyOrStaleDateIsNotValid() throws Exception {
		HttpHeader signed = HttpAuthHeader.sign(header(0), REQUEST, "client-1", keys.getPrivate());
		assertFalse(new HttpAuthHeader(signed, "DELETE /records/1 HTTP/1.1").isValid(keys.getPublic()));
		KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		assertFalse(new HttpAuthHeader(signed, REQUEST).isValid(other.getPublic()));

		HttpHeader stale = HttpAuthHeader.sign(header(11 * 60 * 1000), REQUEST, "client-1", keys.getPrivate());
		assertFalse(new HttpAuthHeader(stale, REQUEST).isValid(keys.getPublic()));
	}

	@Test
	public void headersAreReadOnManyThreadsAtOnce() throws Exception {
		HttpHeader signed = HttpAuthHeader.sign(header(0), REQUEST, "client-1", keys.getPrivate());
		ExecutorService pool = Executors.newFixedThreadPool(8);
		List<Future<Boolean>> results = new ArrayList<Future<Boolean>>();
		for (int i = 0; i < 400; i++) {
			results.add(pool.submit(() -> new HttpAuthHeader(signed, REQUEST).isValid(keys.getPublic())));
		}
		pool.shutdown();
		for (Future<Boolean> result : results) {
			assertTrue(result.get());
		}
	}

	@Test
	public void unsignedHeaderIsNotValid() throws Exception {
		HttpAuthHeader received = new HttpAuthHeader(header(0), REQUEST);
		assertFalse(received.isSigned());
		assertFalse(received.isValid(keys.getPublic()));
	}

	@Test
	public void headerWithoutDateOrWithOtherProtocolIsRefused() throws Exception {
		HttpHeader undated = new HttpHeader("Content-Type: text/plain");
		assertThrows(AuthenticationException.class,
				() -> HttpAuthHeader.sign(undated, REQUEST, "client-1", keys.getPrivate()));
		HttpHeader otherProtocol = new HttpHeader("x-nsdl-auth: basic client-1:c2ln\n" + header(0));
		assertThrows(AuthenticationException.class, () -> new HttpAuthHeader(otherProtocol, REQUEST));
	}
}
