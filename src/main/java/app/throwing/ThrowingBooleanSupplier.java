package app.throwing;

/**
 * This interface is the equivalent of
 * {@link java.util.function.BooleanSupplier} but allowing checked
 * exceptions.
 */
@FunctionalInterface
public interface ThrowingBooleanSupplier {

	/**
	 * The primitive return means a result here can never be null.
	 */
	boolean getAsBoolean() throws Throwable;

}
