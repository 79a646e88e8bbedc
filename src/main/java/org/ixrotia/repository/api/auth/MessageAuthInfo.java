package org.ixrotia.repository.api.auth;

import java.security.PublicKey;

/**
 * The authentication information that a message carries: who sent it, and its signature.
 */
public interface MessageAuthInfo {

	/**
	 * @return the agent that signed the message, or null if it is not signed
	 */
	public String getAgent();

	/**
	 * @return whether the message carries a signature
	 */
	public boolean isSigned();

	/**
	 * @return whether the message is signed, current, and its signature verifies with the key
	 */
	public boolean isValid(PublicKey key) throws AuthenticationException;
}
