package app.throwing;

/**
 * This interface is the equivalent of
 * {@link java.util.function.BiFunction} but allowing checked
 * exceptions.
 */
@FunctionalInterface
public interface ThrowingBiFunction<T1, T2, R> {

	/**
	 * Implementations may throw any checked exception without wrapping it first.
	 */
	R apply(T1 t1, T2 t2) throws Throwable;

}
