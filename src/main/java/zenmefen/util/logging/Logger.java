/*
 * Holds one eagerly created shared instance that writes messages and exceptions to standard error;
 * the exception overload prints only its toString, with no stack trace.
 */
package zenmefen.util.logging;

/**
 * The logger shared by the runtime; errors are written to System.err.
 */
public class Logger {
	private static Logger instance = new Logger();

	/**
	 * Returns the one shared logger.
	 */
	public static Logger getInstance() {
		return instance;
	}

	/**
	 * Writes the error message to System.err.
	 */
	public void showError(String message) {
		System.err.println(message);
	}

	/**
	 * Writes the exception to System.err.
	 */
	public void showError(Exception ex) {
		System.err.println(ex);
	}

}
