/*
 * Matches execution join points whose called method fits the pattern mapped from the stored key,
 * after checking and stripping a leading "@Type " annotation prefix. With fix set, the first
 * successful match records the context's concrete method as a pattern, and later evaluations use
 * that recorded pattern instead of the mapping, so one instance keeps matching the same method.
 */
package zenmefen.runtime.aspect;

import gnu.regexp.RE;

import zenmefen.runtime.RuntimeContext;
import zenmefen.util.RegexpMatcher;

import java.util.Hashtable;

public class PCutpointConstructorExecute extends
		PCutpointConstructorApplicationDesignator {

	private String methodname;

	private String method;

	private String fixedMethod;

	private boolean fix = false;

	public PCutpointConstructorExecute(String methodname, boolean fix) {
		super(null);
		this.methodname = methodname;
		this.method = methodname;
		this.fix = fix;
	}

	public String getMethodName() {
		return methodname;
	}

	public String getCalledMethod() {
		return method;
	}

	/**
	 * checks if the pointcut applies
	 */
	public boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta) {
		boolean res = false;
		String m = null;
		// Once fixedMethod is set, the mapping lookup and the annotation steps are bypassed
		// entirely.
		if (fix && (fixedMethod != null))
			m = fixedMethod;
		else {
			m = (String) mappings.get(method);
			// Example: the mapping "@foo.Bar * run()" requires an annotation of type foo.Bar on
			// the context, and then "* run()" becomes the pattern; a prefix with no following
			// space makes checkAnnotation return false.
			if (m != null && !checkAnnotation(m, context))
				return false;
			if (m != null)
				m = removeAnnotation(m);
			if (m != null)
				m = RegexpMatcher.makeGNUReg(m);

		}
		try {
			if (m == null)
				res = false;
			else
				res = context.isCalledMethod(new RE(m)) && context.isExecution();
		} catch (Exception ex) {
			System.err.println(ex.getMessage());
			ex.printStackTrace();
		}

		// methodnamen holen
		if (res && fix && (fixedMethod == null))
			fixedMethod = RegexpMatcher.makeGNUReg(context.getCalledMethod());
		return res;
	}

	public String generateCreateCode(String argname) {
		// The generated code passes the original key and the fix flag but not any captured
		// fixedMethod, so the rebuilt instance starts unfixed.
		String code = argname + " = new PCutpointConstructorExecute(\""
				+ method + "\", " + fix + ");" + NEWLINE;

		return code;
	}

	public String toDescString() {
		String result = "";

		result += "execution(";
		result += getNextArgName();
		result += ")";

		return result;
	}

}
