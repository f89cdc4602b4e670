package app.throwing;

/**
 * This interface is the one-argument counterpart of
 * {@link app.throwing.ThrowingBiFunction}.
 */
@FunctionalInterface
public interface ThrowingFunction<T, R> {

	/**
	 * This final modifier does not bind implementations; they may reassign.
	 */
	R apply(final T type) throws Throwable;

}
