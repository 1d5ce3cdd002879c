package zenmefen.runtime.aspect;

import zenmefen.util.generators.JavaGenerator;

/**
 * This class provides helper methods for HookDefinitionJava. It can determine
 * if a class defines a certain advice.
 *
 */

public class HookHelper {	
	/**
	 * Checks for the public marker field "_Zenmefen_has" followed by the advice
	 * type with its first letter in upper case.
	 */
	public static boolean definesAdvice(Class clz, String adviceType){
		// Any exception from the lookup, including a missing field, counts as the advice not being
		// defined.
		try {
          String field = "_Zenmefen_has"+JavaGenerator.upperCaseFirst(adviceType);
  		  // getField finds only public fields, inherited ones included, so a non-public marker
  		  // field is not seen.
  		  clz.getField(field);
          return true;
        } catch (Exception e) {
         }
        return false;
	}

	public static boolean definesAdvice(Cutpoint cp, String adviceType){
		return definesAdvice(cp.getClass(), adviceType);
	}

	
}
