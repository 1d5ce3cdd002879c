/*
 * Describes one join point found by reflection and answers the questions pointcuts ask of it: the
 * called method's signature and annotations, whether it is a call or an execution, its target, and
 * which methods are on the caller stack. getSignature turns every method into the same text form,
 * so one gnu.regexp expression can be tested against the called method and against each caller
 * alike. No method changes the fields after construction.
 */
package zenmefen.runtime;

import gnu.regexp.RE;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

/**
 * One join point: the method called or executed, its target and the methods on the stack that
 * lead to it.
 */
public class RuntimeContext {
	private Method method;

	private Object targetObject;

	private boolean execution;

	/**
	 * The order matters: isDirectlyCalled reads only index 0, while containsMethodName scans every
	 * entry.
	 */
	private Method[] callers;

	/**
	 * @param method the method called or executed
	 * @param targetObject the target, null for a static method
	 * @param execution true for the execution of the method, false for its call
	 * @param callers the methods on the stack that lead to the join point, the direct caller first
	 */
	public RuntimeContext(Method method, Object targetObject, boolean execution,
			Method[] callers) {
		this.method = method;
		this.targetObject = targetObject;
		this.execution = execution;
		this.callers = callers;
	}

	/**
	 * Returns the signature of a method, as "void demo.Account.deposit(int)".
	 */
	public static String getSignature(Method m) {
		// getTypeName writes nested classes with '$' and arrays as "int[]". Parameters are joined
		// by a comma without a space, so a method taking int and long gives "void
		// demo.Account.transfer(int,long)", and no parameters gives "()".
		String signature = m.getReturnType().getTypeName() + " "
				+ m.getDeclaringClass().getTypeName() + "." + m.getName() + "(";
		Class[] types = m.getParameterTypes();
		for (int i = 0; i < types.length; i++) {
			if (i > 0)
				signature += ",";
			signature += types[i].getTypeName();
		}
		return signature + ")";
	}

	/**
	 * Returns the signature of the method called or executed.
	 */
	public String getCalledMethod() {
		return getSignature(method);
	}

	/**
	 * Checks if the expression matches the whole signature of the method called or executed.
	 */
	public boolean isCalledMethod(RE re) {
		return re.isMatch(getCalledMethod());
	}

	/**
	 * Checks if the join point is the call of the method.
	 */
	public boolean isCall() {
		return !execution;
	}

	/**
	 * Checks if the join point is the execution of the method.
	 */
	public boolean isExecution() {
		return execution;
	}

	/**
	 * Checks if the expression matches the signature of some method on the stack.
	 */
	public boolean containsMethodName(RE re) {
		// An empty stack gives false.
		for (int i = 0; i < callers.length; i++) {
			if (re.isMatch(getSignature(callers[i])))
				return true;
		}
		return false;
	}

	/**
	 * Checks if the expression matches the signature of the direct caller.
	 */
	public boolean isDirectlyCalled(RE re) {
		// The length test comes first so that an empty stack returns false instead of indexing
		// callers[0].
		return callers.length > 0 && re.isMatch(getSignature(callers[0]));
	}

	/**
	 * Returns the target, null for a static method.
	 */
	public Object getTargetObject() {
		return targetObject;
	}

	/**
	 * Returns the class that declares the method.
	 */
	public Class getStaticClass() {
		// This is the declaring class of the method, not the runtime class of the target, so a
		// subclass instance still reports the declaring class.
		return method.getDeclaringClass();
	}

	/**
	 * Returns the runtime annotations of the method.
	 */
	public Annotation[] getAnnotations() {
		return method.getAnnotations();
	}

}
