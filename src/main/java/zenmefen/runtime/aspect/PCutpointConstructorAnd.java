/*
 * Combines two pointcut designators with logical conjunction. eval asks the left side first and
 * asks the right side only when the left matched. generateCreateCode emits Java source that
 * rebuilds both children and then the conjunction, and toDescString joins the children's
 * descriptions with " && ".
 */
package zenmefen.runtime.aspect;

import zenmefen.runtime.RuntimeContext;

import java.util.Hashtable;

public class PCutpointConstructorAnd extends
		PCutpointConstructorApplicationDesignator {

	public PCutpointConstructorAnd(
			PCutpointConstructorApplicationDesignator parameter,
			PCutpointConstructorApplicationDesignator parameter2) {
		super(parameter, parameter2);
	}

	/**
	 * start the left and the right side, if both pointcuts were closed the and
	 * will be closed
	 */
	public boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta) {
		boolean res = getParameter().eval(context, mappings, forJutta);
		// The && short-circuits, so the right side is not evaluated after a left miss; any state a
		// child records on a match, such as a fixed execution method, is only touched after the
		// left side succeeded.
		res = res && (getParameter2().eval(context, mappings, forJutta));

		return res;
	}

	public String generateCreateCode(String argname) {
		// Both names come from the shared static counter before any child code is generated, so
		// the children's own names follow these, e.g. arg3 and arg4 here and arg5 onward inside
		// the children.
		String param = getNextArgName();
		String param2 = getNextArgName();

		String code = "";

		code += "PCutpointConstructorApplicationDesignator " + param + ", "
				+ param2 + ";" + NEWLINE;
		// The new pointcuts are generated.
		code += getParameter().generateCreateCode(param);
		code += getParameter2().generateCreateCode(param2);

		code += argname + " = new PCutpointConstructorAnd(" + param + ", "
				+ param2 + ");" + NEWLINE;

		return code;
	}

	public String toDescString() {
		String result = "";

		result += getParameter().toDescString();
		result += " && ";
		result += getParameter2().toDescString();

		return result;
	}

}
