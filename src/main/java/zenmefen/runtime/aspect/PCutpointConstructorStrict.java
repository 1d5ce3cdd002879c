/*
 * Extends the regular pointcut with a strict set that is consulted only when regular evaluation
 * fails. A regular match returns true and, in ordinary mode, records the parent's current state
 * id. A miss calls setStartState with the parent's own start state and records the resulting id in
 * ordinary mode, returning false; in forJutta mode it returns what the strict set reports.
 */
package zenmefen.runtime.aspect;

import zenmefen.runtime.RuntimeContext;

import java.util.Hashtable;
import java.util.Vector;

public class PCutpointConstructorStrict extends PCutpointConstructorRegular {

	private PCutpointConstructorApplicationDesignator strictSet;

	public static final String COMPLEMENT = "complement";

	private String currentStateId = "";

	public PCutpointConstructorStrict(
			PCutpointConstructorApplicationDesignator strictSet) {
		super();
		this.strictSet = strictSet;
	}

	public Vector allPointcuts() {
		Vector v = super.allPointcuts();
		v.add(strictSet);
		return v;

	}

	public String generateClassCreateCode(String argname) {
		String code = "";

		String param = getNextArgName();
		code += "PCutpointConstructorApplicationDesignator " + param + " = null;"
				+ NEWLINE;
		code += strictSet.generateCreateCode(param);
		code += argname + "= new PCutpointConstructorStrict(" + param + ");"
				+ NEWLINE;
		return code;
	}

	public boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta) {
		
		boolean regEval = super.eval(context, mappings, forJutta);
		if (!regEval) {
			// The strict set is evaluated on every miss, even in ordinary mode where its result is
			// ignored, so any side effects it has still occur.
			boolean contextEval = strictSet.eval(context, mappings,
					forJutta);
			if (!forJutta) {
				super.setStartState(super.getStartState());
				currentStateId = super.getCurrentStateID();
			}
			if (forJutta && contextEval)
				return true;
			return false;
		} else {
			if (!forJutta)
				currentStateId = super.getCurrentStateID();
			return true;
		}

	}

	/**
	 * Returns the id copied during the last ordinary evaluation, or "" before any such evaluation.
	 */
	public String getCurrentStateID() {
		return currentStateId;
	}
}
