/*
 * Converts public and private keys to and from text. keyName labels the key when encoding and
 * selects it when decoding, and the passphrase overloads let a format refuse or ignore protection.
 */
package org.ixrotia.util.security;

import java.security.KeyException;
import java.security.PrivateKey;
import java.security.PublicKey;

public interface KeyTranslator {

	public String encodePublicKey(PublicKey key, String keyName) throws KeyException;
	
	public String encodePrivateKey(PrivateKey key, String keyName) throws KeyException;
	
	public String encodePrivateKey(PrivateKey key, String keyName, String passphrase) throws KeyException;
	
	public PublicKey decodePublicKey(String keyName, String publicKeyString) throws KeyException; 
	
	public PrivateKey decodePrivateKey(String keyName, String privateKeyString) throws KeyException; 
	
	public PrivateKey decodePrivateKey(String keyName, String privateKeyString, String passphrase) throws KeyException; 
}
