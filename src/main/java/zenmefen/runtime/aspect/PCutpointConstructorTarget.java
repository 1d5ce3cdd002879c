/*
 * Matches when the target object of a join point is an instance of a named class. The class is
 * loaded by name on first use through getTargetClass and then cached. In forJutta mode the
 * context's static class is compared instead, and either direction of assignability is accepted.
 */
package zenmefen.runtime.aspect;

import zenmefen.runtime.RuntimeContext;
import zenmefen.util.generators.JavaGenerator;
import zenmefen.util.logging.Logger;

import java.util.Hashtable;

/**
 * This pointcut is used to determine if the target of a method call has
 * a certain class.
 */

public class PCutpointConstructorTarget extends
		PCutpointConstructorApplicationDesignator {

	private String m_targetClassName;

	private Class m_targetClass = null;

	public PCutpointConstructorTarget(String targetClass) {
		super(null);
		this.m_targetClassName = targetClass;
	}

	protected void initTargetClass() {
		try {
			// A class that cannot be found is logged and m_targetClass stays null, so eval returns
			// false and every later call retries Class.forName.
			m_targetClass = Class.forName(m_targetClassName);
		} catch (ClassNotFoundException ex) {
			Logger.getInstance().showError(ex);
		}
	}

	public PCutpointConstructorTarget(
			PCutpointConstructorApplicationDesignator parameter,
			PCutpointConstructorApplicationDesignator parameter2) {
		super(parameter, parameter2);
	}

	public boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta) {
		if (getTargetClass() == null)
			return false;
		
		// A missing target object rejects the join point in both modes, even though forJutta mode
		// does not otherwise use the object.
		if (context.getTargetObject() == null)
			return false;
		
		if (forJutta) {
			// Example: with target Number, a static class of Object matches because Object is
			// assignable from Number, Integer matches the other way, and String matches neither.
			if (getTargetClass().isAssignableFrom(context.getStaticClass())
					|| context.getStaticClass().isAssignableFrom(getTargetClass()))
				return true;
			else
				return false;
			
		}
		
		// The runtime check uses the object's dynamic class, so a subclass instance matches, e.g.
		// target Number with an Integer object.
		return getTargetClass().isAssignableFrom(context.getTargetObject().getClass());
	}

	public String generateCreateCode(String argname) {
		return (argname + " = new PCutpointConstructorTarget(\""
				+ getTargetClassName() + "\");" + JavaGenerator.NEWLINE);
	}

	public String toDescString() {
		return "target(" + getTargetClassName() + ")";
	}

	public String getTargetClassName() {
		return m_targetClassName;
	}

	/**
	 * Loads the target class lazily on first use.
	 */
	public Class getTargetClass() {
		if (m_targetClass == null)
			initTargetClass();
		return m_targetClass;
	}

}
