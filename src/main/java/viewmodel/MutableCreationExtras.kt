package viewmodel

/**
 * A [CreationExtras] implementation that allows the setting of values using a [set] method.
 */
class MutableCreationExtras(
    initialExtras: CreationExtras = Empty
) : CreationExtras() {

    init {
        // Copies the entries, so later sets here leave initialExtras unchanged.
        extras.putAll(initialExtras.extras)
    }

    override operator fun <T> get(key: Key<T>): T? {
        // Unchecked cast; set keeps each value typed to its key.
        return extras[key] as T?
    }

    operator fun <T> set(key: Key<T>, value: T) {
        extras[key] = value
    }
}
