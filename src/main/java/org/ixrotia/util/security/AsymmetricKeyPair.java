/*
 * Generates a fresh key pair for a named algorithm and exports it as text. The public half goes
 * through the "W3C" translator and the private half through the "PEM" translator, both obtained
 * from KeyTranslatorFactory and both labelled with keyName. main prints an RSA pair this way.
 */
package org.ixrotia.util.security;

import java.security.KeyException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

public class AsymmetricKeyPair {
	private final KeyPair keyPair;
	private final KeyTranslator pemTranslator;
	private final KeyTranslator xmlTranslator;
	private final String keyName;
	
	public AsymmetricKeyPair(String algorithm, String keyName) throws KeyManagementException {
		KeyPairGenerator keygen;
		try {
			keygen = KeyPairGenerator.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new KeyManagementException("Could not initialize key generator", e);
		}
		this.keyName = keyName;
		// Uses the generator's default key size and randomness, since no initialize call comes
		// before it.
		keyPair = keygen.generateKeyPair();
		pemTranslator = KeyTranslatorFactory.getInstance(algorithm, "PEM");
		xmlTranslator = KeyTranslatorFactory.getInstance(algorithm, "W3C");
	}
	
	public String getPublicKey() throws KeyException {
		return xmlTranslator.encodePublicKey(keyPair.getPublic(), keyName);
	}
	
	public String getPrivateKey() throws KeyException {
		return pemTranslator.encodePrivateKey(keyPair.getPrivate(), keyName);
	}	
	
	public static void main(String[] args) {
		try {
			AsymmetricKeyPair pair = new AsymmetricKeyPair("RSA", "Authorization: nsdl-1.0");
			System.out.print(pair.getPublicKey() + "\n\n");
			System.out.print(pair.getPrivateKey() + "\n\n");
		} catch (KeyException e) {
			System.err.print("Could not gey key!\n");
		}
	}
	
}
