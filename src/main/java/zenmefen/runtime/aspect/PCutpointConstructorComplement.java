/*
 * Extends the regular pointcut with a guard designator. eval first asks the guard and returns
 * false outside it. Inside it, the regular evaluation runs, but its result only decides the
 * recorded state id, and eval itself returns true. That id is the parent's current state after a
 * regular match, or the COMPLEMENT name otherwise, and definesName accepts that name.
 */
package zenmefen.runtime.aspect;

import zenmefen.runtime.RuntimeContext;

import java.util.Hashtable;
import java.util.Vector;

public class PCutpointConstructorComplement extends
		PCutpointConstructorRegular {
	private PCutpointConstructorApplicationDesignator complementSet;

	public static final String COMPLEMENT = "complement";

	private String currentStateId = "";

	public PCutpointConstructorComplement(
			PCutpointConstructorApplicationDesignator complementSet) {
		super();
		this.complementSet = complementSet;
	}

	public Vector allPointcuts() {
		Vector v = super.allPointcuts();
		// The guard is appended after the parent's list, so traversals over allPointcuts visit it
		// as well.
		v.add(complementSet);
		return v;

	}

	public String generateClassCreateCode(String argname) {
		String code = "";

		// The guard is emitted under a fresh name initialized to null, then the guard's own code
		// assigns it before the wrapping constructor call.
		String param = getNextArgName();
		code += "PCutpointConstructorApplicationDesignator " + param + " = null;"
				+ NEWLINE;
		code += complementSet.generateCreateCode(param);
		code += argname + "= new PCutpointConstructorComplement(" + param
				+ ");" + NEWLINE;
		return code;
	}

	public boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta) {
		boolean complementEval = complementSet.eval(context, mappings,
				forJutta);

		if (complementEval) {
			boolean regEval = super.eval(context, mappings, forJutta);
			// With forJutta set, currentStateId keeps its previous value, e.g. it stays "" if no
			// ordinary evaluation has run yet.
			if (!forJutta)
				if (regEval) {
					currentStateId = super.getCurrentStateID();
				} else
					currentStateId = COMPLEMENT;
		} else {
			return false;
		}
		return true;
	}

	public String getCurrentStateID() {
		return currentStateId;
	}

	public boolean definesName(String name) {
		if (name.equals(COMPLEMENT))
			return true;

		return super.definesName(name);
	}
}
