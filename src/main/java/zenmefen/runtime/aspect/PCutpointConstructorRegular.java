/*
 * A finite-state protocol over join points. Transitions are kept in insertion order, and eval
 * fires the first one that leaves the current state and whose designator matches, moving the
 * protocol to its target state. setStartState must run before eval, because it is the only place
 * where currentState is first set. Because the answer depends on this mutable state, doNotCache is
 * always true. generateCreateCode emits source that replays the transitions and the start state to
 * build an equivalent object.
 */
package zenmefen.runtime.aspect;

import zenmefen.runtime.RuntimeContext;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A protocol of transitions between named states, each transition guarded by a designator.
 */
public class PCutpointConstructorRegular extends
		PCutpointConstructorApplicationDesignator {

	/*
	 * Each transition is an array of its start state, its designator and its target state.
	 */
	private Vector transitions = new Vector();

	private String startState;

	/**
	 * eval changes this field, while startState keeps the value given to setStartState.
	 */
	private String currentState;

	public PCutpointConstructorRegular() {
		super(null);
	}

	/**
	 * Adds a transition from one state to another, taken at join points the pointcut matches.
	 */
	public void addTransition(String fromState,
			PCutpointConstructorApplicationDesignator pointcut, String toState) {
		// Duplicates are allowed. Since eval takes the first match, an earlier transition from the
		// same state hides later ones whose designators overlap.
		transitions.add(new Object[] { fromState, pointcut, toState });
	}

	/**
	 * Returns the state the protocol starts in.
	 */
	public String getStartState() {
		return startState;
	}

	/**
	 * Sets the start state, which also becomes the current state.
	 */
	public void setStartState(String startState) {
		this.startState = startState;
		this.currentState = startState;
	}

	/**
	 * Returns the id of the current state.
	 */
	public String getCurrentStateID() {
		return currentState;
	}

	/**
	 * Checks if a transition starts or ends in the state.
	 */
	public boolean definesName(String name) {
		for (int i = 0; i < transitions.size(); i++) {
			Object[] t = (Object[]) transitions.get(i);
			// Only state ids are compared, never designator names, so with a closed/opened
			// protocol "opened" gives true and "complement" gives false.
			if (name.equals(t[0]) || name.equals(t[2]))
				return true;
		}
		return false;
	}

	/**
	 * Outside forJutta, the first transition leaving the current state whose pointcut matches is
	 * taken; none leaves the state as it was and gives false. Under forJutta no state changes,
	 * and any transition whose pointcut could match gives true.
	 */
	public boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta) {
		for (int i = 0; i < transitions.size(); i++) {
			Object[] t = (Object[]) transitions.get(i);
			PCutpointConstructorApplicationDesignator pointcut = (PCutpointConstructorApplicationDesignator) t[1];
			// This branch ignores the current state and never updates it, so one designator that
			// may match is enough.
			if (forJutta) {
				if (pointcut.eval(context, mappings, forJutta))
					return true;
			} else if (t[0].equals(currentState)
					&& pointcut.eval(context, mappings, forJutta)) {
				// For example, in state closed a call of open matches the closed-to-opened
				// transition, so the state becomes opened and eval returns true.
				currentState = (String) t[2];
				return true;
			}
		}
		return false;
	}

	/**
	 * Generates the code that creates the object, without its transitions.
	 */
	public String generateClassCreateCode(String argname) {
		return argname + " = new PCutpointConstructorRegular();" + NEWLINE;
	}

	public String generateCreateCode(String argname) {
		String code = "";
		code += generateClassCreateCode(argname);
		for (int i = 0; i < transitions.size(); i++) {
			Object[] t = (Object[]) transitions.get(i);
			// Each transition's designator is built into its own new variable, declared just
			// before its creation code, and that variable is then passed to addTransition.
			String param = getNextArgName();
			code += "PCutpointConstructorApplicationDesignator " + param + ";"
					+ NEWLINE;
			code += ((PCutpointConstructorApplicationDesignator) t[1])
					.generateCreateCode(param);
			code += "((PCutpointConstructorRegular) " + argname
					+ ").addTransition(\"" + t[0] + "\", " + param + ", \""
					+ t[2] + "\");" + NEWLINE;
		}
		// This is emitted after the transitions and restores the start state, not the current one,
		// so the rebuilt object starts from the beginning.
		code += "((PCutpointConstructorRegular) " + argname
				+ ").setStartState(\"" + startState + "\");" + NEWLINE;
		return code;
	}

	public String toDescString() {
		String result = "";
		for (int i = 0; i < transitions.size(); i++) {
			Object[] t = (Object[]) transitions.get(i);
			if (i > 0)
				result += ", ";
			// Each transition appears as "closed -> opened: call(arg0)", and entries are separated
			// by ", ".
			result += t[0] + " -> " + t[2] + ": "
					+ ((PCutpointConstructorApplicationDesignator) t[1])
							.toDescString();
		}
		return result;
	}

	/**
	 * Always true, since the answer depends on the current state.
	 */
	public boolean doNotCache() {
		return true;
	}

	/**
	 * The parent's children, then the pointcut of each transition.
	 */
	public Vector allPointcuts() {
		// The parent's entries come first, then one designator per transition in insertion order.
		Vector res = super.allPointcuts();
		for (int i = 0; i < transitions.size(); i++)
			res.add(((Object[]) transitions.get(i))[1]);
		return res;
	}

}
