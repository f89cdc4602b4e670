package app.throwing;

/**
 * This interface is the two-type-parameter counterpart of
 * {@link app.throwing.ThrowingMarker}; it declares no method.
 */
public interface ThrowingBiMarker<T1, T2> {

}
