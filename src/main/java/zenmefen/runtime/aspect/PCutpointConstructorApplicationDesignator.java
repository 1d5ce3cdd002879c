package zenmefen.runtime.aspect;

import zenmefen.runtime.RuntimeContext;

import java.lang.annotation.Annotation;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base of the pointcut expression tree; each node holds at most two child designators, and leaf
 * nodes pass null.
 */
public abstract class PCutpointConstructorApplicationDesignator {
	public static final String NEWLINE = System.getProperty("line.separator");

	public static final String TAB = "\t";

	/*
	 * One application designator can have up to two parameters.
	 */
	private PCutpointConstructorApplicationDesignator parameter;

	private PCutpointConstructorApplicationDesignator parameter2;

	/*
	 * Used to generate unique argument names for the composite parts of a
	 * designator.
	 */
	private static int index;

	public PCutpointConstructorApplicationDesignator(
			PCutpointConstructorApplicationDesignator parameter) {
		this.parameter = parameter;
	}

	public PCutpointConstructorApplicationDesignator(
			PCutpointConstructorApplicationDesignator parameter,
			PCutpointConstructorApplicationDesignator parameter2) {
		this.parameter = parameter;
		this.parameter2 = parameter2;
	}

	/**
	 * Returns information about the corresponding ParamApplicableDesignator.
	 * 
	 * @return the first ApplicableDesignator.
	 */
	public PCutpointConstructorApplicationDesignator getParameter() {
		return parameter;

	}

	/**
	 * Returns information about the corresponding ParamApplicableDesignator.
	 * 
	 * @return the second ApplicableDesignator.
	 */
	public PCutpointConstructorApplicationDesignator getParameter2() {
		return parameter2;

	}

	/**
	 * checks if the pointcut applies to the given runtime context
	 */
	public abstract boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta);

	/**
	 * generates the Pointcut-Java-Code
	 * 
	 * @param variablename
	 */
	public abstract String generateCreateCode(String variablename);

	/**
	 * generates the Pointcut-Java-Code
	 */
	public String generateCreateCode() {
		return generateCreateCode(getNextArgName());
	}

	/**
	 * Returns whether the RuntimeContext has a certain Annotation or not
	 * 
	 * @param signature
	 * @param context
	 */

	public boolean checkAnnotation(String signature, RuntimeContext context) {
		// A signature without a leading "@" has no annotation condition and always passes.
		if (!signature.startsWith("@"))
			return true;

		// The annotation name is the text between "@" and the first space, so "@a.B void f()"
		// checks for type "a.B"; a bare "@a.B" with no space never matches.
		int index = signature.indexOf(" ");
		if (index != -1) {
			String annotationString = signature.substring(1, index);
			Annotation[] annotations = context.getAnnotations();
			for (int i = 0; i < annotations.length; i++) {
				if (annotations[i].annotationType().getName().equals(annotationString))
					return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * strippes the annotation from the signature
	 * 
	 * @param signature
	 */
	public String removeAnnotation(String signature) {
		// Uses the same split as checkAnnotation: "@a.B void f()" becomes "void f()", and a
		// signature without a space is returned unchanged.
		if (!signature.startsWith("@"))
			return signature;

		int index = signature.indexOf(" ");
		if (index != -1) {
			return signature.substring(index + 1);
		}
		return signature;

	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		// Produces creation code, so each call advances the shared name counter.
		return generateCreateCode();
	}

	/**
	 * The counter is static, so this resets name generation for every designator.
	 */
	public void resetArgNames() {
		index = 0;
	}

	/**
	 * generates the next unique argument name. Uses a counter.
	 * 
	 * @return The generated argument name.
	 */
	protected String getNextArgName() {
		// Post-increment, so the first call after a reset yields "arg0", then "arg1".
		return "arg" + index++;
	}

	/**
	 * Only '*' marks a pattern.
	 */
	protected static boolean isRegularExp(String s) {
		if (s.indexOf('*') != -1)
			return true;
		return false;
	}

	public abstract String toDescString();

	/**
	 * True if either child requires it; leaf subclasses override this.
	 */
	public boolean doNotCache() {
		boolean res = false;
		if (parameter != null)
			res = res || parameter.doNotCache();
		if (parameter2 != null)
			res = res || parameter2.doNotCache();
		return res;
	}

	/**
	 * Only the direct children are returned, not deeper descendants; a leaf gives an empty vector.
	 */
	public Vector allPointcuts() {
		Vector res = new Vector();
		if (getParameter() != null)
			res.add(getParameter());
		if (getParameter2() != null)
			res.add(getParameter2());
		return res;
	}

}
