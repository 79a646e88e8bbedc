/*
 * Builds, parses and checks a signature header for HTTP requests. The signing side turns a request
 * line plus selected headers into a canonical string, signs it with SHA1withRSA and adds an
 * x-nsdl-auth line carrying the agent name and a Base64 signature. The receiving side rebuilds the
 * same canonical string from the incoming headers in the constructor and pulls the agent,
 * signature and header date out of the auth line. isValid then checks freshness and the signature
 * against a public key. Verification succeeds only if both sides run generateCanonicalString on
 * identical header content.
 */
package org.ixrotia.repository.api.auth;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.axis.encoding.Base64;

public final class HttpAuthHeader implements MessageAuthInfo {
	private final String canonicalHeaderContent;
	private final String agent;
	private final byte[] signature;
	private final Date headerDate;
	/**
	 * Fixed headers that get a slot in the canonical string in this order; an absent one still
	 * leaves an empty line, so a value's position carries meaning.
	 */
	private static final String[] CANONICAL_HEADERS = {"content-md5", "date"};
	private static final String AUTH_PROTOCOL = "nsdl-1.0";
	private static final String NSDL_HEADER_PREFIX = "x-nsdl";
	private static final String AUTH_HEADER = "x-nsdl-auth";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	private static final String CHARSET = "UTF-8";
	/**
	 * Ten minutes in milliseconds (10*60*1000 = 600000); a header date further than this from the
	 * local clock, in either direction, fails validation.
	 */
	private static final long MAX_TIME_DEVIATION = 10*60*1000;
	/**
	 * SimpleDateFormat keeps mutable parse state and this one is shared by all instances, so
	 * parsing is done while holding its lock.
	 */
	private static DateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z");
	
	/**
	 * A missing x-nsdl-auth header is not an error: every field stays null and isSigned reports
	 * false. Otherwise the canonical string is built first, and that step throws if neither date
	 * header exists.
	 */
	public HttpAuthHeader(HttpHeader header, String request) throws AuthenticationException {
		System.err.print("Making header..\n");
		String authEntry=header.getValue(AUTH_HEADER);
		System.err.print("Auth entry "+authEntry+"\n");
		for(String key: header.getKeys()) {
		    System.err.print("Key: '"+key+"' value: '"+header.getValue(key)+"'\n");
		}
        if(authEntry == null) { // not signed
			agent = null;
			signature = null;
			canonicalHeaderContent = null;
			headerDate = null;
		} else { // signed
			canonicalHeaderContent = generateCanonicalString(header, request);
			String[] authEntryParts = authEntry.split(" ");
			if(!authEntryParts[0].equalsIgnoreCase(AUTH_PROTOCOL) || authEntryParts.length < 2) {
				throw new AuthenticationException("Malformed authorization string: '" + authEntry + "'");
			} else {
				// The second token has the form agent:base64; the agent is the text before the
				// first colon, and the rest, with that "agent:" prefix removed once, is decoded as
				// the signature.
				String[] sig = authEntryParts[1].split(":");
				agent = sig[0];
				signature = Base64.decode(authEntryParts[1].replaceFirst(Pattern.quote(agent + ":"), ""));
				String dateString = null;
				try {
                    // x-nsdl-date takes precedence over date for the freshness check, but the
                    // canonical string's date slot holds the plain date header, while x-nsdl-date
                    // is covered through the sorted x-nsdl section.
                    if(header.getValue("x-nsdl-date") != null) {
                        dateString = header.getValue("x-nsdl-date");
                    } else {
                        dateString = header.getValue("date");
                    }
					synchronized (df) {
						headerDate = df.parse(dateString);
					}
				} catch (ParseException e) {
					throw new AuthenticationException("Could not parse header date " + dateString, e);
				}
			}
		}
	}
	public String toString() {
		return canonicalHeaderContent;
	}
	
	public final String getAgent() {
		return agent;
	}
	
	public final boolean isSigned() {
	    System.err.print("Seeing if is signed.."+agent+","+signature+","+(agent!=null && signature!=null)+"\n");
		return agent != null && signature != null;
	}
	
	/**
	 * Returns false rather than throwing for an unsigned header or a stale date; only signature
	 * setup or verification failures become AuthenticationException. The caller chooses the key,
	 * and nothing here ties it to getAgent().
	 */
	public final boolean isValid(PublicKey key) throws AuthenticationException {
        System.err.print("Valid?");
		if(!this.isSigned()) {
	            System.err.print("No, not signed!");
	            return false;
		}
		if(headerDate == null) {
                    System.err.print("No, no date!");
                    return false;
		}
		// Example: a date 11 minutes old gives a difference of 660000 ms, above 600000, so the
		// header is rejected.
		if(Math.abs(this.headerDate.getTime() - new Date().getTime()) > HttpAuthHeader.MAX_TIME_DEVIATION) {
                    System.err.print("No, time deviant!");
                    return false;
		}		
		try {
			Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
			sig.initVerify(key);
			System.err.print("Will verify with the following canonical content:\n>>"+canonicalHeaderContent+"<<\n");
			sig.update(canonicalHeaderContent.getBytes(CHARSET));
			return sig.verify(signature);
		} catch (SignatureException e) {
			throw new AuthenticationException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new AuthenticationException(e);
		} catch (InvalidKeyException e) {
			throw new AuthenticationException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AuthenticationException(e);
		}
	}
	
	/**
	 * Prepends the generated auth line to the serialized headers and reparses the result, giving a
	 * new HttpHeader that also holds x-nsdl-auth; the input header is not modified.
	 */
	public static HttpHeader sign(HttpHeader header, String request, String agent, PrivateKey key) throws AuthenticationException {
		String headerString = generateSignature(header, request, agent, key);
		return new HttpHeader(headerString + "\n" + header.toString());
	}
	
	public static String generateSignature(HttpHeader header, String request, String agent, PrivateKey key) throws AuthenticationException {
		String canonicalHeader = generateCanonicalString(header, request);
		try {
			Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
			signature.initSign(key);
			signature.update(canonicalHeader.getBytes(CHARSET));
			// The result is a complete header line, "x-nsdl-auth: nsdl-1.0 agent:signature", in
			// the layout the constructor splits apart.
			return AUTH_HEADER + ": " + AUTH_PROTOCOL + 
				" " + agent + ":" +
				Base64.encode(signature.sign());
		} catch (NoSuchAlgorithmException e) {
			throw new AuthenticationException(e);
		} catch (InvalidKeyException e) {
			throw new AuthenticationException(e);
		} catch (SignatureException e) {
			throw new AuthenticationException(e);
		} catch (UnsupportedEncodingException e) {
			throw new AuthenticationException(e);
		}
	}
	
	/**
	 * The layout is the request, then one line per CANONICAL_HEADERS entry, then every x-nsdl
	 * header except the auth header, sorted by lowercase name, with each line ending in a newline.
	 * Example: request "GET /a" with only a date header gives "GET /a\n\ndate: <value>\n".
	 */
	private static String generateCanonicalString(HttpHeader header, String request) throws AuthenticationException {
		if((header.getValue("Date") == null) && (header.getValue("x-nsdl-date") == null)) {
			throw new AuthenticationException("Header must contain a date");
		}
		String constructedHeaderContent = request + "\n";
		for(int i=0; i < CANONICAL_HEADERS.length; i++) {
			String value = header.getValue(CANONICAL_HEADERS[i]);
			if(value == null) {
				constructedHeaderContent += "\n";
			} else {
				constructedHeaderContent += CANONICAL_HEADERS[i] + ": " +
					value.trim() + "\n";
			}
		}
		Iterator<String> keys = header.getKeys().iterator();
		ArrayList<String> nsdlKeys = new ArrayList<String>();
		while(keys.hasNext()) {
			String key = keys.next().toLowerCase();
			// indexOf(...) == 0 is a prefix test; the auth header itself is left out because it
			// carries the signature being computed or checked.
			if(key.indexOf(NSDL_HEADER_PREFIX) == 0 && !key.equalsIgnoreCase(AUTH_HEADER)) {
				nsdlKeys.add(key);
			}
		}
		// Sorting makes the order independent of how the headers arrived, so signer and verifier
		// produce the same string.
		Collections.sort(nsdlKeys);
		for(int i=0; i<nsdlKeys.size(); i++) {
			 String key = nsdlKeys.get(i);
			 if(key != null) {
				 constructedHeaderContent += key.trim() + ": " +
				 header.getValue(key).trim() + "\n";
			 }
		}
		return constructedHeaderContent;
	}
}
