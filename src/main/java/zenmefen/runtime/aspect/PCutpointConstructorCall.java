/*
 * Matches call join points whose called method fits a pattern looked up in the mappings table
 * under the stored key. The looked-up text is converted by RegexpMatcher.makeGNUReg into a
 * gnu.regexp pattern and tested against the runtime context, which must also report a call.
 */
package zenmefen.runtime.aspect;

import gnu.regexp.RE;

import zenmefen.runtime.RuntimeContext;
import zenmefen.util.RegexpMatcher;
import zenmefen.util.logging.Logger;

import java.util.Hashtable;

public class PCutpointConstructorCall extends
		PCutpointConstructorApplicationDesignator {

	private String method;

	public PCutpointConstructorCall(String method) {
		super(null);
		this.method = method;
	}

	public String getCalledMethod() {
		return method;
	}

	public boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta) {
		boolean res = false;
		// The field is a key, not a pattern: an absent mapping leaves m null and eval returns
		// false, and a malformed pattern makes the RE constructor throw, which is logged before
		// false is returned.
		String m = (String) mappings.get(method);
		if (m != null)
			m = RegexpMatcher.makeGNUReg(m);
		try {
			if (m == null)
				res = false;
			else
				res = context.isCalledMethod(new RE(m)) && context.isCall();
		} catch (Exception ex) {
			Logger.getInstance().showError(ex.getMessage());
			ex.printStackTrace();
		}

		return res;
	}

	public String generateCreateCode(String argname) {
		String code = argname + " = new PCutpointConstructorCall(\"" + method
				+ "\");" + NEWLINE;

		return code;
	}

	public String toDescString() {

		String result = "";

		result += "call(";
		// The description shows a fresh counter-based name rather than the method key, and
		// building it advances the shared counter.
		result += getNextArgName();
		result += ")";

		return result;
	}

}
