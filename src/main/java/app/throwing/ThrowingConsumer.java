package app.throwing;

/**
 * This interface is the equivalent of
 * {@link java.util.function.Consumer} but allowing checked exceptions.
 */
@FunctionalInterface
public interface ThrowingConsumer<T> extends io.reactivex.rxjava3.functions.Consumer<T> {

	/**
	 * The throws clause covers Errors too, so callers must handle Throwable.
	 */
	void accept(T type) throws Throwable;

}
