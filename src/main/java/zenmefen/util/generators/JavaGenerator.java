/*
 * Supplies the platform line separator for generated source lines and a helper that capitalises a
 * first letter.
 */
package zenmefen.util.generators;

/**
 * Helpers for generating Java source code.
 */
public class JavaGenerator {
	public static final String NEWLINE = System.getProperty("line.separator");

	/**
	 * Returns the text with its first letter in upper case, so "before" gives "Before".
	 */
	public static String upperCaseFirst(String s) {
		// An empty string makes substring(0, 1) throw.
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

}
