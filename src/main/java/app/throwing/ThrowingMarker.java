package app.throwing;

/**
 * This interface is the parameterless counterpart of
 * {@link app.throwing.ThrowingBiMarker}; it declares no method.
 */
public interface ThrowingMarker {

}
