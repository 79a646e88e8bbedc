/*
 * Breaks a string into fixed-width lines, each prefixed by tabStop tab characters and ending in a
 * newline.
 */
package org.ixrotia.util.security;

class KeyStringFormatter {
	private static int DEFAULT_LINE_LENGTH = 48;
	
	public static String format(String inputString, int tabStop) {
		return format(inputString, tabStop, DEFAULT_LINE_LENGTH);
	}

	public static String format(String inputString, int tabStop, int lineLength) {
		String outputString = "";
		String tabs = "";
		for(int t = 0; t < tabStop; t++) {
			tabs += "\t";
		}
		// Example: 100 characters at width 48 give lines of 48, 48 and 4 characters; empty input
		// returns an empty string.
		for(int i = 0; i < inputString.length(); i+=lineLength) {
			int end, start;
			start = i;
			end = start + lineLength;
			if(end >= inputString.length()) {
				end = inputString.length();
			}
			
			outputString += tabs + inputString.substring(start, end) + "\n";
		}		
		return outputString;
	}
}
