package zenmefen.runtime.aspect;

/**
 * The type of the hook objects whose classes HookHelper checks for advice marker fields.
 */
public interface Cutpoint {

}
