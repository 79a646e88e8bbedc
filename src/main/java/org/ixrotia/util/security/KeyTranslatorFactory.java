package org.ixrotia.util.security;

import java.security.KeyManagementException;

/**
 * Gives the key translator for a key algorithm and an encoding format.
 */
public class KeyTranslatorFactory {

	/**
	 * @param algorithm the algorithm of the keys to translate, e.g. "RSA"
	 * @param format the encoding: "W3C" for W3C XML, or "PEM"
	 * @return a translator for keys of that algorithm in that format
	 * @throws KeyManagementException if no translator handles the algorithm and format
	 */
	public static KeyTranslator getInstance(String algorithm, String format) throws KeyManagementException {
		if("RSA".equalsIgnoreCase(algorithm)) {
			if("W3C".equals(format)) {
				return new RSAtoXMLKeyTranslator();
			} else if("PEM".equals(format)) {
				return new RSAtoPEMKeyTranslator();
			}
		}
		throw new KeyManagementException("No key translator for " + algorithm + " keys in " + format + " format");
	}
}
