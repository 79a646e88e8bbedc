package org.ixrotia.util.security;

import java.security.KeyException;
import java.security.KeyManagementException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/**
 * This class is a utility class for generating XML snippets
 * for NSDL public and private keys.  XMLKeyPair generates new
 * keys for the algorithm specified in the contructor, and 
 * allows queries for printable public and private keys.
 */
public class XMLKeyPair {
	
	private static final String NSDL_AUTH_NAMESPACE =
		"http://ns.ixrotia.org/ndr/auth#";

	private static final String NSDL_AUTH_SCHEMA =
		"http://ns.ixrotia.org/schemas/ndr/ndrAuth_v1.0.0.xsd";
	
	private static final String XML_KEY_FORMAT = "W3C";
	
	private final KeyPair keyPair;
	private final KeyTranslator translator;
	private final String keyName;
	
	/**
	 * Constructs a new key pair, generating it for the algorithm indicated.
	 * @param algorithm the algorithm for which to generate the keys
	 * @param keyName the name given to the encoded keys
	 * @throw KeyManagementException if the algorithm is unknown
	 */
	public XMLKeyPair( final String algorithm, final String keyName )
	throws KeyManagementException {

		KeyPairGenerator keygen;
		
		try {
			keygen = KeyPairGenerator.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			// KeyManagementException is a subclass of KeyException, so the catch in main also
			// covers an unknown algorithm.
			throw new KeyManagementException("Could not initialize key generator", e);
		}
		this.keyName = keyName;
		// No initialize call is made, so the key size and parameters are the provider's defaults
		// for this algorithm.
		this.keyPair = keygen.generateKeyPair();
		// The translator uses the same algorithm string as the generator, so it matches the keys
		// it encodes.
		this.translator = KeyTranslatorFactory.getInstance( algorithm, XML_KEY_FORMAT );
	}
	
	/**
	 * @return a W3C XML representation of the newly generated public key
	 */
	public String getPublicKey() throws KeyException {
		// Both encodings carry the same keyName, which ties the public and private halves
		// together.
		return translator.encodePublicKey(keyPair.getPublic(), keyName);
	}
	
	/**
	 * @return a W3C XML representation of the newly generated private key
	 */
	public String getPrivateKey() throws KeyException {
		return translator.encodePrivateKey(keyPair.getPrivate(), keyName);
	}
	
	public static void main(final String[] args) {
		// This suffix closes the start tag with ">" and a newline, so each root element declares
		// its own namespace and schema location.
		final String XML_TAG_PRE =
			" xmlns:auth=\"" + NSDL_AUTH_NAMESPACE + "\"" +
			" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"" +
			" xsi:schemaLocation=\"" + NSDL_AUTH_NAMESPACE + " " +
			NSDL_AUTH_SCHEMA + "\">\n";
		final String PUBLIC_KEY_TAG  = "<auth:PublicKey "  + XML_TAG_PRE;
		final String PRIVATE_KEY_TAG = "<auth:PrivateKey " + XML_TAG_PRE;

		try {
			XMLKeyPair keys = new XMLKeyPair( "RSA", "Authorization: nsdl-1.0" );
			System.out.print( PUBLIC_KEY_TAG + 
							  keys.getPublicKey() + 
							  "</auth:PublicKey>\n");
			System.out.print(PRIVATE_KEY_TAG + 
							 keys.getPrivateKey() + 
							 "</auth:PrivateKey>\n");
			
		} catch (KeyException e ) {
			System.err.print("Could not gey key!\n");
		}
	}
}
