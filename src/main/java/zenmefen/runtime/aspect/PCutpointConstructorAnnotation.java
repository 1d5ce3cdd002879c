/*
 * Matches join points whose runtime context carries an annotation with a given fully qualified
 * type name, and emits Java source that recreates the matcher. The set of applicable methods is
 * kept only so that generateCreateCode can write it back out as a TreeSet filled by add calls;
 * eval uses neither that set nor the mappings.
 */
package zenmefen.runtime.aspect;

import zenmefen.runtime.RuntimeContext;

import java.lang.annotation.Annotation;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

public class PCutpointConstructorAnnotation extends
		PCutpointConstructorApplicationDesignator {
	private String annotationString;

	private TreeSet applicableMethods;

	public static final String ANNOTATION = "ANNOTATION";

	public PCutpointConstructorAnnotation(String annotationString,
			TreeSet applicableMethods) {
		super(null);
		this.annotationString = annotationString;
		this.applicableMethods = applicableMethods;
	}

	public PCutpointConstructorAnnotation(String annotationString,
			String applicableMethod) {
		super(null);
		this.annotationString = annotationString;
		// The single-method form wraps the name in a fresh TreeSet, so generateCreateCode treats
		// both constructors alike.
		applicableMethods = new TreeSet();
		applicableMethods.add(applicableMethod);
	}

	public boolean eval(RuntimeContext context, Hashtable mappings,
			boolean forJutta) {
		System.out.println("SHOULD NOT OCCUR in annotation");
		// getting all applied annotations
		Annotation[] annotations = context.getAnnotations();
		// The comparison uses the annotation type's binary name, so annotationString must be fully
		// qualified, e.g. "java.lang.Deprecated"; an empty annotation array yields false.
		for (int i = 0; i < annotations.length; i++) {
			if (annotations[i].annotationType().getName().equals(annotationString))
				return true;
		}
		return false;
	}

	public String generateCreateCode(String argname) {
		String param = getNextArgName();
		String code = "";
		// The generated code declares its own TreeSet local under a fresh counter name and adds
		// each method name as a quoted string literal, in the set's sorted order.
		code += "java.util.TreeSet " + param + " = new java.util.TreeSet();"
				+ NEWLINE;
		Iterator it = applicableMethods.iterator();
		while (it.hasNext())
			code += param + ".add(\"" + it.next() + "\");" + NEWLINE;
		code += argname + " = new PCutpointConstructorAnnotation(\""
				+ annotationString + "\", " + param + ");" + NEWLINE;

		return code;
	}

	public String toDescString() {

		return "annotation(" + annotationString + ")";
	}

}
