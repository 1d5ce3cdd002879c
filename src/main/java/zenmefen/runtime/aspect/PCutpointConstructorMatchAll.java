/*
 * Designator that accepts every join point regardless of context, mappings or mode, emits a
 * no-argument constructor call when generating code, and contributes an empty description.
 */
package zenmefen.runtime.aspect;

import zenmefen.runtime.RuntimeContext;

import java.util.Hashtable;

public class PCutpointConstructorMatchAll extends
		PCutpointConstructorApplicationDesignator {

	public PCutpointConstructorMatchAll() {
		super(null);
	}

	/**
	 * checks if the pointcut applies
	 */
	public boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta) {
		return true;
	}

	public String generateCreateCode(String argname) {
		String code = argname + " = new PCutpointConstructorMatchAll();"
				+ NEWLINE;
		return code;
	}

	/* (non-Javadoc)
	 * @see zenmefen.runtime.aspect.PCutpointConstructorApplicationDesignator#toDescString()
	 */
	public String toDescString() {
		// The empty string adds nothing wherever descriptions are concatenated.
		return "";
	}

}
