/*
 * Matches when runtimeContext.containsMethodName accepts the pattern mapped from the stored key,
 * after conversion by RegexpMatcher.makeGNUReg. With forJutta set it matches unconditionally. It
 * reports itself as non-cacheable, and the base doNotCache recursion carries that flag up through
 * any composite that holds it.
 */
package zenmefen.runtime.aspect;

import gnu.regexp.RE;

import zenmefen.runtime.RuntimeContext;
import zenmefen.util.RegexpMatcher;

import java.util.Hashtable;

public class PCutpointConstructorCflow extends
		PCutpointConstructorApplicationDesignator {

	private String context;

	public PCutpointConstructorCflow(String context) {
		super(null);
		this.context = context;
	}

	/**
	 * uses the runtime information to determine which method is called
	 */
	public boolean eval(RuntimeContext runtimeContext, Hashtable mappings,
			boolean forJutta) {
		boolean res = false;
		String m = (String) mappings.get(context);
		// forJutta returns before the mapping is used, so in that mode the cflow condition is
		// treated as always satisfied.
		if (forJutta)
			return true;
		try {
			if (m == null)
				res = false;
			else
				res = runtimeContext
						.containsMethodName(new RE(RegexpMatcher
								.makeGNUReg(m)));

		} catch (Exception ex) {
			// An unparsable pattern is printed here and leaves res false, so eval returns false
			// instead of throwing.
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		}
		return res;
	}

	public String generateCreateCode(String argname) {
		String code = argname + " = new PCutpointConstructorCflow(\"" + context
				+ "\");" + NEWLINE;

		return code;
	}

	public String toDescString() {

		String result = "";

		result += "cflow(";
		result += getNextArgName();
		result += ")";

		return result;
	}

	/**
	 * Returning true carries upward: the base doNotCache of an And or Not that holds this
	 * designator returns true as well.
	 */
	public boolean doNotCache() {
		return true;
	}

}
