/*
 * Holds headers as a map from lowercased name to value, filled either from a servlet request or
 * from newline-separated "name: value" text. It serializes back to that text in insertion order.
 * Lookups lowercase the key, so callers may use any case.
 */
package org.ixrotia.repository.api.auth;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

public class HttpHeader {
	private final LinkedHashMap<String,String> header;

	public HttpHeader(HttpServletRequest request) {
		Enumeration e = request.getHeaderNames();
		header = new LinkedHashMap<String,String>();

		while(e.hasMoreElements()) {
			String name = (String)e.nextElement();
			String value = request.getHeader(name);
			// getHeader supplies only the first value per name; names that differ only in case
			// collapse into one entry, and the last one read wins.
			header.put(name.toLowerCase(), value);
		}
	}
	
	public HttpHeader(String headerString) {
		header = new LinkedHashMap<String, String>();

		String[] headerParts = headerString.split("\n");
		for(int i=0; i<headerParts.length; i++) {
			// Everything after the first ": " is rejoined, so "a: b: c" gives key "a" and value
			// "b: c"; a line with no ": " gets an empty value.
			String[] headerElement = headerParts[i].split(": ");
			String key = headerElement[0].toLowerCase();
			String value = "";
			if(headerElement.length > 2) {
				for(int j=1; j<headerElement.length-1; j++) {
					value += headerElement[j] + ": ";
				}
				value += headerElement[headerElement.length-1];
			} else if(headerElement.length > 1) {
				value = headerElement[1];
			}
			
			// A repeated name merges into one comma-joined, sorted value: "x: b" followed by "x:
			// a" yields "a,b".
			if(header.get(key) != null) {
				List<String> v = Arrays.asList(header.get(key).split(","));
				ArrayList<String> values = new ArrayList<String>();
				for(int j=0; j < v.size(); j++) {
					values.add(v.get(j));
				}
				values.add(value);
				Collections.sort(values);
				String newValue = "";
				for(int j=0; j < values.size() - 1; j++) {
					newValue += values.get(j) + ",";
				}
				newValue += values.get(values.size() - 1);
				header.put(key, newValue);
			} else {
				header.put(key, value);
			}
		}
	}
	
	public String toString() {
		String headerString = "";
		Iterator<String> keys = header.keySet().iterator();
		while(keys.hasNext()) {
			String key = keys.next();
			headerString += key + ": " +
				header.get(key) + "\n";
		}
		return headerString;
	}
	
	public String getValue(String key) {
		return header.get(key.toLowerCase());
	}
	
	public Set<String> getKeys() {
		return header.keySet();
	}
}
