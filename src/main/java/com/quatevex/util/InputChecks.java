/*
 * Small input validators and cleaners built on regular expressions.
 */
package com.quatevex.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InputChecks {

	public static boolean isPhoneNumber(String phone) {
		// The whole string must be "1" followed by ten digits, eleven characters in all.
		String template = "1[0-9]{10}";
		Pattern pattern = Pattern.compile(template);
		Matcher matcher = pattern.matcher(phone);
		return matcher.matches();
	}
	
	public static String stripWhitespace(String input) {
		try {
			// Every run of whitespace is removed, so "a b\tc" becomes "abc"; a null input ends in
			// the catch and yields "".
			String template = "\\s*|\t|\r|\n";
			Pattern pattern = Pattern.compile(template);
			Matcher matcher = pattern.matcher(input);
			return matcher.replaceAll("");
		} catch (Exception e1) {
			e1.printStackTrace();
			return "";
		}
	}

	public static boolean isPasswordLengthValid(String password) {
		// Accepts lengths from 6 to 16 inclusive.
		if (password.length() < 6 || password.length() > 16) {
			return false;
		}
		return true;
	}

	public static String extractDigits(String input) {
		// Drops every non-digit, so "a1-2b3" gives "123".
		String template = "[^0-9]";
		Pattern pattern = Pattern.compile(template);
		return pattern.matcher(input).replaceAll("").trim();
	}
}
