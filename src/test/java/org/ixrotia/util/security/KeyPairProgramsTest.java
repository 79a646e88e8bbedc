package org.ixrotia.util.security;

import static org.ixrotia.util.security.KeyTranslatorTest.KEY_NAME;
import static org.ixrotia.util.security.KeyTranslatorTest.assertKeysMatch;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.KeyManagementException;

import org.junit.jupiter.api.Test;

public class KeyPairProgramsTest {

	private static String printedBy(Runnable program) {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			program.run();
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void xmlKeyPairPrintsMatchingHalves() throws Exception {
		String printed = printedBy(() -> XMLKeyPair.main(new String[0]));
		int split = printed.indexOf("<auth:PrivateKey");
		KeyTranslator xml = KeyTranslatorFactory.getInstance("RSA", "W3C");
		assertKeysMatch(xml.decodePublicKey(KEY_NAME, printed.substring(0, split)),
				xml.decodePrivateKey(KEY_NAME, printed.substring(split)));
	}

	@Test
	public void asymmetricKeyPairPrintsMatchingHalves() throws Exception {
		String printed = printedBy(() -> AsymmetricKeyPair.main(new String[0]));
		int split = printed.indexOf("-----");
		assertKeysMatch(
				KeyTranslatorFactory.getInstance("RSA", "W3C").decodePublicKey(KEY_NAME, printed.substring(0, split)),
				KeyTranslatorFactory.getInstance("RSA", "PEM").decodePrivateKey(KEY_NAME, printed.substring(split)));
	}

	@Test
	public void algorithmWithoutTranslatorIsRefused() {
		assertThrows(KeyManagementException.class, () -> new XMLKeyPair("DSA", KEY_NAME));
	}
}
