/*
 * Negates a single child designator in ordinary evaluation. It generates source that rebuilds the
 * child before wrapping it, and prefixes the child's description with "!".
 */
package zenmefen.runtime.aspect;

import zenmefen.runtime.RuntimeContext;

import java.util.Hashtable;

public class PCutpointConstructorNot extends
		PCutpointConstructorApplicationDesignator {

	public PCutpointConstructorNot(
			PCutpointConstructorApplicationDesignator parameter) {
		super(parameter);
	}

	/**
	 * checks if the pointcut applies
	 */
	public boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta) {
		// Under forJutta the child is not evaluated and true is returned, so negation never
		// excludes a join point in that mode.
		if (forJutta)
			return true;
		
		return !getParameter().eval(context, mappings, forJutta);
	}

	public String generateCreateCode(String argname) {
		// The fresh name is declared without an initializer; the child's generated code assigns it
		// before the constructor call reads it.
		String param = getNextArgName();
		String code = "";
		code += "PCutpointConstructorApplicationDesignator " + param + ";"
				+ NEWLINE;

		// The new pattern is generated
		code += getParameter().generateCreateCode(param);

		code += argname + " = new PCutpointConstructorNot(" + param + ");"
				+ NEWLINE;
		return code;
	}

	public String toDescString() {

		String result = "";

		result += "!";
		result += getParameter().toDescString();

		return result;
	}

}
