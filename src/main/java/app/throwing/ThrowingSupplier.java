package app.throwing;

/**
 * This interface is the equivalent of
 * {@link java.util.function.Supplier} but allowing checked
 * exceptions.
 */
@FunctionalInterface
public interface ThrowingSupplier<T> {

	/**
	 * Callers catching only Exception will not compile against this Throwable clause.
	 */
	T get() throws Throwable;

}
