package zenmefen.runtime.aspect;

import zenmefen.runtime.RuntimeContext;

import java.util.Hashtable;

/**
 * Conjunction of two child designators; both children are expected to be non-null.
 */
public class PCutpointConstructorAnd extends
		PCutpointConstructorApplicationDesignator {

	public PCutpointConstructorAnd(
			PCutpointConstructorApplicationDesignator param_1,
			PCutpointConstructorApplicationDesignator param_2) {
		super(param_1, param_2);
	}

	/**
	 * start the left and the right side, if both pointcuts were closed the and
	 * will be closed
	 */
	public boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta) {
		// The second side is evaluated only if the first matched, so its effects, such as state
		// changes, happen only then.
		boolean res = true;
		res = (getParameter().eval(context, mappings, forJutta));
		res = res && (getParameter2().eval(context, mappings, forJutta));

		return res;
	}

	/**
	 * Both holder names are taken before the children draw theirs; with the counter at 3, this
	 * node declares arg3 and arg4, and the children start at arg5.
	 */
	public String generateCreateCode(String argname) {
		String param_1 = getNextArgName();
		String param_2 = getNextArgName();

		String code = "";

		code += "PCutpointConstructorApplicationDesignator " + param_1 + ", "
				+ param_2 + ";" + NEWLINE;
		// The new pointcuts are generated.
		code += getParameter().generateCreateCode(param_1);
		code += getParameter2().generateCreateCode(param_2);

		code += argname + " = new PCutpointConstructorAnd(" + param_1 + ", "
				+ param_2 + ");" + NEWLINE;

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
