/*
 * Writes RSA keys as PEM-style text and reads them back. Public keys use the X.509 encoding and
 * private keys PKCS#8, Base64-encoded between BEGIN and END lines and preceded by a line holding
 * the key name between five dashes. Decoding requires that name line and then rebuilds the key
 * through an RSA KeyFactory. Passphrases are not supported: encoding with one throws, and decoding
 * ignores it.
 */
package org.ixrotia.util.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.Key;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import org.apache.axis.encoding.Base64;

public class RSAtoPEMKeyTranslator implements KeyTranslator {
	
	public String encodePublicKey(PublicKey key, String keyName) throws KeyException {
		return encodeRSAKey(key, keyName, KeyType.PUBLIC);
	}
	public String encodePrivateKey(PrivateKey key, String keyName) throws KeyException {
		return encodeRSAKey(key, keyName, KeyType.PRIVATE);
	}
	
	/**
	 * Only a null passphrase is accepted, which behaves like the two-argument form.
	 */
	public String encodePrivateKey(PrivateKey key, String keyName, String passphrase) throws KeyException {
		if(passphrase != null) {
			throw new KeyManagementException("Passphrase protection is not supported");
		}
		return encodeRSAKey(key, keyName, KeyType.PRIVATE);
	}
	
	public PublicKey decodePublicKey(String keyName, String publicKeyString) throws KeyException {
		return (PublicKey)decodeRSAKey(keyName, publicKeyString, KeyType.PUBLIC);
	}
	
	public PrivateKey decodePrivateKey(String keyName, String privateKeyString) throws KeyException {
		return (PrivateKey)decodeRSAKey(keyName, privateKeyString, KeyType.PRIVATE);
	}
	
	/**
	 * The passphrase is not used; the text is decoded as an unprotected key.
	 */
	public PrivateKey decodePrivateKey(String keyName, String privateKeyString, String passphrase) throws KeyException {
		return (PrivateKey)decodeRSAKey(keyName, privateKeyString, KeyType.PRIVATE);
	}
	
	/* Here be utility functions */
	private String encodeRSAKey(Key key, String keyName, KeyType visibility) throws KeyException {
		String keyString = null;
		EncodedKeySpec spec = null;
		try {
			// The KeyFactory comes from the key's own algorithm; X.509 for public and PKCS#8 for
			// private keys give the standard DER encodings that decodeRSAKey expects.
			KeyFactory factory = KeyFactory.getInstance(key.getAlgorithm());
			if(KeyType.PUBLIC.equals(visibility)) {
				spec = factory.getKeySpec(key, 
						X509EncodedKeySpec.class);
			} else if (KeyType.PRIVATE.equals(visibility)) {
				spec = factory.getKeySpec(key, 
						PKCS8EncodedKeySpec.class);	
			} else {
				throw new IllegalArgumentException("Bad key visibility: Expect " +
						"either public or private");
			}
			keyString = Base64.encode(spec.getEncoded());	
		} catch (NoSuchAlgorithmException e) {
		} catch (InvalidKeySpecException e) {
		}
		// For a key named k the output is "-----k-----", the BEGIN line, the Base64 body wrapped
		// at 65 columns with no indent, then the END line, each ending in a newline.
		return  "-----" + keyName + "-----" + "\n" +
			"-----BEGIN " + visibility.toString() + " KEY-----" + "\n" + 
			KeyStringFormatter.format(keyString, 0, 65) +
			"-----END " + visibility.toString() + " KEY-----" + "\n";
	}
	
	private Key decodeRSAKey(String keyName, String encoded, KeyType visibility) throws KeyManagementException {
		byte[] binaryContent = null;
		String base64Content = "";
		String line = null;
		boolean match = false;
		BufferedReader reader = new BufferedReader(new StringReader(encoded));
		try {
			// Any line starting with a dash is treated as framing and skipped; every other line is
			// appended, so line breaks inside the Base64 body disappear.
			while((line = reader.readLine()) != null) {
				// The name is matched as "-name-" anywhere in a line, which the "-----name-----"
				// line written by encodeRSAKey satisfies.
				if(line.indexOf("-" + keyName + "-") != -1) {
					match = true;
				}
				if(line.startsWith("-")) {
					continue;
				}
				base64Content += line;
			}
		} catch (IOException e) {
			throw new KeyManagementException("Could not read key", e);
		}
		// A missing name returns null rather than throwing, so callers must check the result.
		if(!match) {
			return null;
		}
		binaryContent = Base64.decode(base64Content);
		try {
			KeyFactory factory = KeyFactory.getInstance("RSA");
			if(visibility.equals(KeyType.PUBLIC)) {
				KeySpec spec = new X509EncodedKeySpec(binaryContent);
				return factory.generatePublic(spec);
			} else if (visibility.equals(KeyType.PRIVATE)) {
				KeySpec spec = new PKCS8EncodedKeySpec(binaryContent);
				return factory.generatePrivate(spec);
			} else {
				throw new KeyManagementException("Unknown key type");
			}
		} catch (NoSuchAlgorithmException e) {
			throw new KeyManagementException(e);
		} catch (InvalidKeySpecException e) {
			throw new KeyManagementException(e);
		} 
	}
}
