package org.ixrotia.util.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

public class KeyTranslatorTest {
	static final String KEY_NAME = "Authorization: nsdl-1.0";

	/**
	 * Fails unless a signature made with the private key verifies with the public one.
	 */
	static void assertKeysMatch(PublicKey publicKey, PrivateKey privateKey) throws Exception {
		byte[] data = "GET /records HTTP/1.1".getBytes("UTF-8");
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(privateKey);
		signer.update(data);
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(publicKey);
		verifier.update(data);
		assertTrue(verifier.verify(signer.sign()));
	}

	private static KeyPair newKeyPair() throws Exception {
		return KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	@Test
	public void xmlRoundTrip() throws Exception {
		KeyPair pair = newKeyPair();
		KeyTranslator xml = KeyTranslatorFactory.getInstance("RSA", "W3C");
		assertKeysMatch(
				xml.decodePublicKey(KEY_NAME, xml.encodePublicKey(pair.getPublic(), KEY_NAME)),
				xml.decodePrivateKey(KEY_NAME, xml.encodePrivateKey(pair.getPrivate(), KEY_NAME)));
	}

	@Test
	public void xmlDecodeChoosesKeyByName() throws Exception {
		KeyPair first = newKeyPair();
		KeyPair second = newKeyPair();
		KeyTranslator xml = KeyTranslatorFactory.getInstance("RSA", "W3C");
		String keys = "<k:Keys xmlns:k=\"urn:keys\">" + xml.encodePublicKey(first.getPublic(), "first") +
			xml.encodePublicKey(second.getPublic(), "second") + "</k:Keys>";

		assertEquals(second.getPublic(), xml.decodePublicKey("second", keys));
		assertEquals(first.getPublic(), xml.decodePublicKey("first", keys));
		assertNull(xml.decodePublicKey("third", keys));
		assertThrows(KeyManagementException.class, () -> xml.decodePublicKey("first", "not xml"));
	}

	@Test
	public void xmlReadsUnsignedValuesWithTheTopBitSet() throws Exception {
		RSAPublicKey key = (RSAPublicKey)newKeyPair().getPublic();
		byte[] signed = key.getModulus().toByteArray();
		String modulus = Base64.getEncoder().encodeToString(Arrays.copyOfRange(signed, 1, signed.length));
		String keyInfo = "<KeyInfo xmlns=\"http://www.w3.org/2000/09/xmldsig#\"><KeyName>unsigned</KeyName>" +
			"<KeyValue><RSAKeyValue><Modulus>" + modulus + "</Modulus><Exponent>AQAB</Exponent>" +
			"</RSAKeyValue></KeyValue></KeyInfo>";
		assertEquals(key, KeyTranslatorFactory.getInstance("RSA", "W3C").decodePublicKey("unsigned", keyInfo));
	}

	@Test
	public void passphraseIsRefusedRatherThanIgnored() throws Exception {
		PrivateKey key = newKeyPair().getPrivate();
		for (String format : new String[] {"W3C", "PEM"}) {
			KeyTranslator translator = KeyTranslatorFactory.getInstance("RSA", format);
			assertThrows(KeyManagementException.class, () -> translator.encodePrivateKey(key, KEY_NAME, "secret"));
		}
	}

	@Test
	public void pemRoundTrip() throws Exception {
		KeyPair pair = newKeyPair();
		KeyTranslator pem = KeyTranslatorFactory.getInstance("RSA", "PEM");
		String privateKey = pem.encodePrivateKey(pair.getPrivate(), KEY_NAME);
		assertKeysMatch(
				pem.decodePublicKey(KEY_NAME, pem.encodePublicKey(pair.getPublic(), KEY_NAME)),
				pem.decodePrivateKey(KEY_NAME, privateKey));
		assertTrue(privateKey.contains("-----BEGIN PRIVATE KEY-----"));
		assertNull(pem.decodePrivateKey("another name", privateKey));
	}
}
