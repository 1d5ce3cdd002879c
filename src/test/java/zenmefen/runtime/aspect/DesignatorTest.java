/*
 * Tests the pointcut designators against join points built by reflection on the nested Account
 * class, with the static mappings table passed to every eval. Protocol tests share the
 * closed/opened machine set up by protocol() and record result and state after each call with
 * run(). The round-trip test compiles the generated creation code with the system Java compiler.
 * It then checks that the rebuilt pointcut answers like the original over the same call sequence.
 */
package zenmefen.runtime.aspect;

import static org.junit.Assert.*;

import gnu.regexp.RE;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Hashtable;

import javax.tools.ToolProvider;

import org.junit.Test;

import zenmefen.runtime.RuntimeContext;

public class DesignatorTest {
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Audited {
	}

	public static class Account {
		public void deposit(int amount) {
		}

		public void deposits(int amount) {
		}

		@Audited
		public void withdraw(int amount) {
		}

		public void open() {
		}

		public void close() {
		}
	}

	public static class Savings extends Account {
	}

	public static class Hook implements Cutpoint {
		/**
		 * The test expects definesAdvice to report this public marker as "before", and not to
		 * count the package-private one below as "after".
		 */
		public static boolean _Zenmefen_hasBefore;

		static boolean _Zenmefen_hasAfter;
	}

	static final String AUDITED = Audited.class.getName();

	static Hashtable mappings = new Hashtable();
	static {
		mappings.put("any", "* *.*(*)");
		mappings.put("deposit", "* *.deposit(*)");
		mappings.put("open", "* *.open(*)");
		mappings.put("close", "* *.close(*)");
		// The '@' prefix with the annotation's class name restricts the pattern to annotated
		// methods, so execution("audited") matches withdraw but not deposit.
		mappings.put("audited", "@" + AUDITED + " * *.*(*)");
	}

	static Method m(String name) throws Exception {
		// Account has no overloaded names, so the first method with the name is the only one; an
		// unknown name throws.
		for (Method method : Account.class.getMethods())
			if (method.getName().equals(name))
				return method;
		throw new NoSuchMethodException(name);
	}

	static RuntimeContext call(String name, Object target, Method... callers)
			throws Exception {
		return new RuntimeContext(m(name), target, false, callers);
	}

	static RuntimeContext exec(String name) throws Exception {
		// Execution join points always get a new Account target and an empty caller stack.
		return new RuntimeContext(m(name), new Account(), true, new Method[0]);
	}

	static boolean eval(PCutpointConstructorApplicationDesignator p,
			RuntimeContext context) {
		return p.eval(context, mappings, false);
	}

	@Test
	public void adviceMarkerIsAPublicField() {
		assertTrue(HookHelper.definesAdvice(new Hook(), "before"));
		assertFalse(HookHelper.definesAdvice(Hook.class, "after"));
	}

	@Test
	public void callMatchesCallsOfTheMappedPattern() throws Exception {
		PCutpointConstructorCall p = new PCutpointConstructorCall("deposit");
		assertTrue(eval(p, call("deposit", null)));
		// This shows the whole signature must match: after "deposit" comes "s", so
		// ".*\.deposit\(.*\)" fails on "void ...deposits(int)".
		assertFalse(eval(p, call("deposits", null)));
		assertFalse(eval(p, exec("deposit")));
		// A name missing from the mappings gives false rather than an exception.
		assertFalse(eval(new PCutpointConstructorCall("unmapped"), call("deposit", null)));
	}

	@Test
	public void executionChecksAnnotationPrefix() throws Exception {
		PCutpointConstructorExecute p = new PCutpointConstructorExecute("audited", false);
		assertTrue(eval(p, exec("withdraw")));
		assertFalse(eval(p, exec("deposit")));
		assertFalse(eval(p, call("withdraw", null)));
	}

	@Test
	public void fixedExecutionKeepsMatchingItsFirstMethod() throws Exception {
		// With the second argument true, the first matched method is kept: withdraw goes on
		// matching, but deposit no longer does even though "any" covers it.
		PCutpointConstructorExecute p = new PCutpointConstructorExecute("any", true);
		assertTrue(eval(p, exec("withdraw")));
		assertTrue(eval(p, exec("withdraw")));
		assertFalse(eval(p, exec("deposit")));
	}

	@Test
	public void cflowSearchesTheStackWithincodeTheDirectCaller() throws Exception {
		// open is the direct caller and close is further down, so cflow finds close anywhere on
		// the stack, while withincode sees only open.
		RuntimeContext context = call("deposit", null, m("open"), m("close"));
		assertTrue(eval(new PCutpointConstructorCflow("close"), context));
		assertFalse(eval(new PCutpointConstructorCflow("deposit"), context));
		assertTrue(eval(new PCutpointConstructorWithincode("open"), context));
		assertFalse(eval(new PCutpointConstructorWithincode("close"), context));
		// With forJutta true, even an unmapped name or a caller that is not direct is expected to
		// give true.
		assertTrue(new PCutpointConstructorCflow("unmapped").eval(context, mappings, true));
		assertTrue(new PCutpointConstructorWithincode("close").eval(context, mappings, true));
	}

	@Test
	public void targetMatchesInstancesOfTheClass() throws Exception {
		PCutpointConstructorTarget account = new PCutpointConstructorTarget(Account.class.getName());
		PCutpointConstructorTarget savings = new PCutpointConstructorTarget(Savings.class.getName());
		// A Savings is an Account, so this holds; a plain Object or a null target does not.
		assertTrue(eval(account, call("deposit", new Savings())));
		assertFalse(eval(account, call("deposit", new Object())));
		assertFalse(eval(savings, call("deposit", new Account())));
		assertFalse(eval(account, call("deposit", null)));
		// With forJutta true, a target declared as Account may be a Savings, so this is true,
		// while the unrelated String gives false.
		assertTrue(savings.eval(call("deposit", new Account()), mappings, true));
		assertFalse(new PCutpointConstructorTarget("java.lang.String").eval(
				call("deposit", new Account()), mappings, true));
		// An unknown class name gives false rather than throwing.
		assertFalse(eval(new PCutpointConstructorTarget("no.such.Type"), call("deposit", new Account())));
	}

	@Test
	public void annotationMatchesAnnotatedMethods() throws Exception {
		PCutpointConstructorAnnotation p = new PCutpointConstructorAnnotation(AUDITED, "withdraw");
		assertTrue(eval(p, call("withdraw", null)));
		assertFalse(eval(p, call("deposit", null)));
	}

	@Test
	public void combinators() throws Exception {
		PCutpointConstructorApplicationDesignator p = new PCutpointConstructorAnd(
				new PCutpointConstructorCall("deposit"),
				new PCutpointConstructorNot(new PCutpointConstructorCflow("close")));
		assertTrue(eval(p, call("deposit", null, m("open"))));
		assertFalse(eval(p, call("deposit", null, m("close"))));
		assertFalse(eval(p, call("open", null)));
		// With forJutta true, even the negation of match-all is expected to answer true.
		assertTrue(new PCutpointConstructorNot(new PCutpointConstructorMatchAll()).eval(
				call("open", null), mappings, true));
		assertTrue(eval(new PCutpointConstructorMatchAll(), exec("open")));
	}

	/**
	 * The generic type lets Complement and Strict keep their own type after the shared transitions
	 * are added.
	 */
	static <T extends PCutpointConstructorRegular> T protocol(T p) {
		p.addTransition("closed", new PCutpointConstructorCall("open"), "opened");
		p.addTransition("opened", new PCutpointConstructorCall("close"), "closed");
		p.setStartState("closed");
		return p;
	}

	static String run(PCutpointConstructorRegular p, String... names) throws Exception {
		String result = "";
		for (String name : names)
			result += eval(p, call(name, null)) + " " + p.getCurrentStateID() + ", ";
		return result;
	}

	@Test
	public void regularFollowsItsProtocol() throws Exception {
		PCutpointConstructorRegular p = protocol(new PCutpointConstructorRegular());
		assertTrue(p.definesName("opened"));
		assertFalse(p.definesName("complement"));
		// This only asks whether a transition could match and must leave the state at closed.
		assertTrue(p.eval(call("close", null), mappings, true));
		assertEquals("closed", p.getCurrentStateID());
		assertEquals("false closed, true opened, false opened, true closed, ",
				run(p, "close", "open", "open", "close"));
	}

	@Test
	public void complementMarksBrokenProtocol() throws Exception {
		// The test expects a call that breaks the protocol (close while closed) to give true and
		// move to state "complement"; a later open still leads to opened.
		PCutpointConstructorComplement p = protocol(new PCutpointConstructorComplement(
				new PCutpointConstructorCall("any")));
		assertTrue(p.definesName("complement"));
		assertEquals("true complement, true opened, ", run(p, "close", "open"));
		assertFalse(eval(p, exec("open")));
	}

	@Test
	public void strictRestartsOnBrokenProtocol() throws Exception {
		PCutpointConstructorStrict p = protocol(new PCutpointConstructorStrict(
				new PCutpointConstructorCall("any")));
		// The second open breaks the protocol from opened, so the test expects false and a restart
		// at closed, after which the third open reaches opened again.
		assertEquals("true opened, false closed, true opened, ", run(p, "open", "open", "open"));
	}

	static String location(Class c) throws Exception {
		// This is the jar or directory the class was loaded from, used to put the runtime and
		// gnu.regexp on the compiler's classpath.
		return new File(c.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
	}

	static PCutpointConstructorApplicationDesignator rebuild(String code) throws Exception {
		File dir = Files.createTempDirectory("rebuilt").toFile();
		File file = new File(dir, "Rebuilt.java");
		// The generated code assigns arg0, which is declared before it and returned, and it
		// declares further variables for nested designators itself.
		Files.writeString(file.toPath(), "package zenmefen.runtime.aspect; public class Rebuilt {"
				+ " public static PCutpointConstructorApplicationDesignator make() {"
				+ " PCutpointConstructorApplicationDesignator arg0; " + code + " return arg0; } }");
		// The compiler returns 0 on success; getSystemJavaCompiler needs a JDK rather than a bare
		// runtime.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp",
				location(RuntimeContext.class) + File.pathSeparator + location(RE.class),
				"-d", dir.getPath(), file.getPath()));
		// The test's own loader is the parent, so the rebuilt object uses the same designator
		// classes and the cast succeeds.
		ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() },
				DesignatorTest.class.getClassLoader());
		return (PCutpointConstructorApplicationDesignator) loader.loadClass(
				"zenmefen.runtime.aspect.Rebuilt").getMethod("make").invoke(null);
	}

	static PCutpointConstructorApplicationDesignator expression() {
		PCutpointConstructorRegular regular = protocol(new PCutpointConstructorStrict(
				new PCutpointConstructorTarget(Account.class.getName())));
		return new PCutpointConstructorAnd(new PCutpointConstructorNot(
				new PCutpointConstructorAnnotation(AUDITED, "withdraw")),
				new PCutpointConstructorAnd(regular, new PCutpointConstructorAnd(
						new PCutpointConstructorMatchAll(), new PCutpointConstructorNot(
								new PCutpointConstructorExecute("any", false)))));
	}

	@Test
	public void creationCodeRebuildsThePointcut() throws Exception {
		PCutpointConstructorApplicationDesignator original = expression();
		// Names are reset before both toString and generateCreateCode, so each starts numbering at
		// arg0 and the two texts can be compared.
		original.resetArgNames();
		String code = original.toString();
		original.resetArgNames();
		assertEquals(code, original.generateCreateCode());
		PCutpointConstructorApplicationDesignator rebuilt = rebuild(code);
		// The repeated opens drive the Strict protocol into a broken state and back, and withdraw
		// triggers the annotation. Both pointcuts see every context in the same order, so their
		// states advance together.
		String[] names = { "open", "open", "open", "close", "withdraw", "close" };
		for (String name : names) {
			RuntimeContext context = call(name, new Savings());
			assertEquals(name, eval(original, context), eval(rebuilt, context));
		}
	}

	@Test
	public void descriptions() {
		PCutpointConstructorApplicationDesignator p = expression();
		p.resetArgNames();
		// Match-all describes itself as empty text, which gives the double space in "&&  &&".
		assertEquals("!annotation(" + AUDITED + ") && closed -> opened: call(arg0), "
				+ "opened -> closed: call(arg1) &&  && !execution(arg2)", p.toDescString());
		assertEquals("target(java.lang.String)",
				new PCutpointConstructorTarget("java.lang.String").toDescString());
	}

	@Test
	public void cachingAndChildren() {
		PCutpointConstructorCall call = new PCutpointConstructorCall("open");
		PCutpointConstructorCflow cflow = new PCutpointConstructorCflow("open");
		// Negating a call keeps the combination cacheable, while the test expects any cflow inside
		// it to make it uncacheable.
		assertFalse(new PCutpointConstructorAnd(call, new PCutpointConstructorNot(call)).doNotCache());
		assertTrue(new PCutpointConstructorAnd(call, new PCutpointConstructorNot(cflow)).doNotCache());
		assertTrue(new PCutpointConstructorRegular().doNotCache());
		// An And reports its two children, while a leaf call reports none.
		assertEquals(2, new PCutpointConstructorAnd(call, cflow).allPointcuts().size());
		PCutpointConstructorComplement complement = protocol(new PCutpointConstructorComplement(cflow));
		assertEquals(cflow, complement.allPointcuts().lastElement());
		// The test expects three designators, two from the transitions and the inner cflow, with
		// the cflow last.
		assertEquals(3, complement.allPointcuts().size());
		assertEquals(0, call.allPointcuts().size());
	}
}
