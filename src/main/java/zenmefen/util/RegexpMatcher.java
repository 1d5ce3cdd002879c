/*
 * Converts a signature pattern to a regular expression by expanding each '*' to ".*" and
 * backslash-escaping metacharacters, so "* *.open(*)" becomes ".* .*\.open\(.*\)".
 */
package zenmefen.util;

/**
 * Turns the signature patterns of the mappings into GNU regular expressions.
 */
public class RegexpMatcher {
	private static final String SPECIAL = "\\.[]{}()^$|?+";

	/**
	 * Returns a GNU regular expression for the pattern: '*' stands for any text, every other
	 * character for itself.
	 */
	public static String makeGNUReg(String pattern) {
		String reg = "";
		for (int i = 0; i < pattern.length(); i++) {
			char c = pattern.charAt(i);
			if (c == '*')
				reg += ".*";
			else if (SPECIAL.indexOf(c) != -1)
				reg += "\\" + c;
			else
				reg += c;
		}
		return reg;
	}

}
