/*
 * Builds call join points on Door with chosen callers and evaluates two pointcuts against them.
 * The first combines a call with a negated control-flow check; the second is a two-state protocol
 * that moves between closed and opened. Every eval also takes the mappings table, which gives each
 * name a designator uses its signature pattern. The protocol's state printed after each call shows
 * which transitions fired.
 */
import java.lang.reflect.Method;
import java.util.Hashtable;

import zenmefen.runtime.RuntimeContext;
import zenmefen.runtime.aspect.*;

/** The README's example: a caller evaluating pointcuts at join points of its own class. */
public class Example {
	public static class Door {
		public void open() {}
		public void close() {}
		public void lock() {}
	}

	/** The call of a method of Door, with the methods on the stack, the direct caller first. */
	static RuntimeContext call(String name, Method... callers) throws Exception {
		// Index 0 of callers is the direct caller, and false marks a call rather than an
		// execution. getMethod finds only public methods, so an unknown name throws
		// NoSuchMethodException.
		return new RuntimeContext(Door.class.getMethod(name), new Door(), false, callers);
	}

	public static void main(String[] args) throws Exception {
		// Each pattern has the same shape as RuntimeContext.getSignature output: return type,
		// class, method name and parameters, with '*' for any part.
		Hashtable mappings = new Hashtable();
		mappings.put("open", "* *.open(*)");
		mappings.put("close", "* *.close(*)");
		mappings.put("lock", "* *.lock(*)");

		// call(open) && !cflow(lock)
		PCutpointConstructorApplicationDesignator openOutsideLock = new PCutpointConstructorAnd(
				new PCutpointConstructorCall("open"),
				new PCutpointConstructorNot(new PCutpointConstructorCflow("lock")));
		// lock is on the stack here, so cflow(lock) holds and the negation makes the whole
		// pointcut false; with the empty stack in the next line it holds.
		System.out.println("open from lock: " + openOutsideLock.eval(call("open", Door.class.getMethod("lock")), mappings, false));
		System.out.println("open alone: " + openOutsideLock.eval(call("open"), mappings, false));

		// closed -call(open)-> opened -call(close)-> closed
		PCutpointConstructorRegular protocol = new PCutpointConstructorRegular();
		protocol.addTransition("closed", new PCutpointConstructorCall("open"), "opened");
		protocol.addTransition("opened", new PCutpointConstructorCall("close"), "closed");
		protocol.setStartState("closed");
		// Trace: open moves closed to opened (true), a second open has no transition from opened
		// (false, stays opened), close returns to closed (true), and a second close finds nothing
		// (false).
		for (String name : new String[] { "open", "open", "close", "close" })
			System.out.println("call " + name + ": " + protocol.eval(call(name), mappings, false) + ", state " + protocol.getCurrentStateID());

		// Resetting first makes the generated variable names start again from the beginning.
		openOutsideLock.resetArgNames();
		System.out.print(openOutsideLock.generateCreateCode());
	}
}
