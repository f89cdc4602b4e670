package app.throwing;

/**
 * This interface is the equivalent of
 * {@link java.lang.Runnable} but allowing checked exceptions.
 */
@FunctionalInterface
public interface ThrowingRunnable {

	/**
	 * Declares Throwable, so callers must catch or rethrow Throwable itself.
	 */
	void run() throws Throwable;

}
