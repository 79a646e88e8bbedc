/*
 * Writes RSA keys as XML KeyInfo elements in the XML Signature namespace and reads them back by
 * key name. Encoding takes the modulus and the public or private exponent, Base64-encodes their
 * bytes, and places them under KeyValue/RSAKeyValue, wrapped by KeyStringFormatter at four tabs of
 * indent. Decoding parses the XML, scans the KeyInfo elements, takes the one whose KeyName equals
 * the requested name, and rebuilds a public or private key spec from the two numbers. Passphrases
 * are not supported: encoding with one throws, and decoding ignores it.
 */
package org.ixrotia.util.security;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyException;
import java.security.KeyFactory;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import org.apache.axis.encoding.Base64;
import org.ixrotia.util.xml.XMLutil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RSAtoXMLKeyTranslator implements KeyTranslator {
	
	public String encodePublicKey(PublicKey key, String keyName) throws KeyException {
		return encodeRSAKey(key, keyName, KeyType.PUBLIC);
	}
	public String encodePrivateKey(PrivateKey key, String keyName) throws KeyException {
		return encodeRSAKey(key, keyName, KeyType.PRIVATE);
	}
	
	/**
	 * Only a null passphrase is accepted.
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
	 * The passphrase is not used; the text is read as an unprotected key.
	 */
	public PrivateKey decodePrivateKey(String keyName, String privateKeyString, String passphrase) throws KeyException {
		return (PrivateKey)decodeRSAKey(keyName, privateKeyString, KeyType.PRIVATE);
	}
	
	/**
	 * Written into each KeyInfo; decoding only looks for elements in KEY_NAMESPACE.
	 */
	private static final String KEY_NAMESPACE = "http://www.w3.org/2000/09/xmldsig#";
	private static final String KEY_SCHEMA_LOCATION = "http://www.w3.org/TR/xmldsig-core/xmldsig-core-schema.xsd";
	
	/* Key encoding functions */
	private String encodeRSAKey(Key key, String keyName, KeyType visibility) throws KeyManagementException {
		String modulus,exponent;
		try {
			// For a private key only the modulus and private exponent are kept, so decoding builds
			// an RSAPrivateKeySpec without CRT parameters.
			KeyFactory factory = KeyFactory.getInstance(key.getAlgorithm());
			if(visibility.equals(KeyType.PUBLIC)) {
				RSAPublicKeySpec pubSpec = factory.getKeySpec(key,RSAPublicKeySpec.class);
				// toByteArray is two's complement and may add a leading zero byte when the top bit
				// is set; decodeRSAKey reads with signum 1, so that byte is harmless and the value
				// never turns negative.
				modulus = Base64.encode(pubSpec.getModulus().toByteArray());
				exponent = Base64.encode(pubSpec.getPublicExponent().toByteArray());
			} else {
				RSAPrivateKeySpec privSpec = factory.getKeySpec(key,RSAPrivateKeySpec.class);
				modulus = Base64.encode(privSpec.getModulus().toByteArray());
				exponent = Base64.encode(privSpec.getPrivateExponent().toByteArray());
			}
		} catch (InvalidKeySpecException e) {
			throw new KeyManagementException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new KeyManagementException(e);
		}
		
		// Modulus and Exponent hold the Base64 text on their own lines, 48 characters each behind
		// four tabs, so the text read back contains line breaks and tabs around the Base64.
		return " <KeyInfo " + 
			"xmlns=\"" + KEY_NAMESPACE + "\" " + 
			"xmlns:xsi = \"http://www.w3.org/2001/XMLSchema-instance\" " +
			"xsi:schemaLocation=\"" + KEY_NAMESPACE + " " + KEY_SCHEMA_LOCATION + "\">" + "\n" + 
			"	<KeyName>" + keyName + "</KeyName>\n" + 
			"	<KeyValue>\n" + 
			"		<RSAKeyValue>\n" + 
			"			<Modulus>\n" +
				KeyStringFormatter.format(modulus, 4) + 
			"			</Modulus>\n" +
			"			<Exponent>\n" + 
				KeyStringFormatter.format(exponent, 4) + 
			"			</Exponent>\n" + 
			"		</RSAKeyValue>\n" +
			"	</KeyValue>\n" + 
			" </KeyInfo>\n";
	}
	
	/* Key decoding function */
	private Key decodeRSAKey(String keyName, String xmlDataStream, KeyType visibility) throws KeyManagementException {
		BigInteger exponent = null;
		BigInteger modulus = null;
		try {
			Document keyContainer = XMLutil.getDocument(xmlDataStream, true, false);
			NodeList keyContainerContents;
			// If the root element is itself KeyInfo, the document's child nodes, the root among
			// them, are scanned. Otherwise the scan covers the siblings of the node
			// XMLutil.getNodeByName returns for KeyInfo, so several keys in one container can be
			// searched.
			if(keyContainer.getDocumentElement().getNamespaceURI().equals(KEY_NAMESPACE) &&
					keyContainer.getDocumentElement().getLocalName().equals("KeyInfo")) {
				keyContainerContents = keyContainer.getChildNodes();
			} else {
				keyContainerContents = XMLutil.getNodeByName(keyContainer.getDocumentElement(), 
						KEY_NAMESPACE, "KeyInfo").getParentNode().getChildNodes();
			}
			// Non-element nodes are skipped; when several KeyInfo entries share the name, the last
			// one read wins because each match overwrites modulus and exponent.
			for(int i=0; i < keyContainerContents.getLength(); i++) {
				if(keyContainerContents.item(i).getNodeType() == Node.ELEMENT_NODE) {
					Element keyInfoElement = (Element)keyContainerContents.item(i);
					Element keyNameElement = XMLutil.getChildElement(keyInfoElement, 
							KEY_NAMESPACE, "KeyName");
					if(XMLutil.getElementValue(keyNameElement).equals(keyName)) {
						Element valueContainer = XMLutil.getChildElement(keyInfoElement, KEY_NAMESPACE, 
								"KeyValue");
						Element value = XMLutil.getChildElement(valueContainer, KEY_NAMESPACE, 
								"RSAKeyValue");
						String encodedModulus = XMLutil.getElementValue(XMLutil.getChildElement(value, KEY_NAMESPACE, 
								"Modulus"));
						// Signum 1 reads the bytes as an unsigned magnitude, matching the
						// toByteArray output from the encoding side.
						modulus = new BigInteger(1, Base64.decode(encodedModulus));
						String encodedExponent = XMLutil.getElementValue(XMLutil.getChildElement(value, KEY_NAMESPACE, 
								"Exponent"));
						exponent = new BigInteger(1, Base64.decode(encodedExponent));
					}
				}
			}
		} catch (Exception e) {
			throw new KeyManagementException("Could not read key from data stream", e);
		}
		// Null means no KeyInfo carried the requested name, so callers must check for it.
		if(exponent == null && modulus == null) {
			return null;
		}
		try {
			KeyFactory factory = KeyFactory.getInstance("RSA");
			// Visibility alone chooses the spec; the decoded exponent is used as public or private
			// exactly as the caller asks.
			if(visibility.equals(KeyType.PUBLIC)) {
				KeySpec spec = new RSAPublicKeySpec(modulus,exponent);
				return factory.generatePublic(spec);
			} else if (visibility.equals(KeyType.PRIVATE)) {
				KeySpec spec = new RSAPrivateKeySpec(modulus, exponent);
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
