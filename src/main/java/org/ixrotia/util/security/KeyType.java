package org.ixrotia.util.security;

/**
 * The visibility of a key: the public or the private half of a key pair.
 */
enum KeyType {
	PUBLIC,
	PRIVATE
}
