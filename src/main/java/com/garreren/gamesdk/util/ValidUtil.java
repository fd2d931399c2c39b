/*
 * One whole-string regex check: 11 digits, first 1, second 3 to 9, so a +86 prefix fails.
 */
package com.garreren.gamesdk.util;

public class ValidUtil {

	/** A mainland mobile number: 11 digits starting 13 to 19. */
	public static boolean isMobileNO(String mobile) {
		return mobile.matches("1[3-9]\\d{9}");
	}
}
