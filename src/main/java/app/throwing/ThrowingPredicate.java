package app.throwing;

/**
 * This interface is the equivalent of
 * {@link java.util.function.Predicate} but allowing checked
 * exceptions.
 */
@FunctionalInterface
public interface ThrowingPredicate<T> {

	/**
	 * The primitive result cannot be null; failure surfaces only as thrown.
	 */
	boolean test(T type) throws Throwable;

}
