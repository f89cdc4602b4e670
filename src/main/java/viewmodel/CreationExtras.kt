package viewmodel

/**
 * Class holding mappings between [keys][Key] and their values used when a view model is created
 * by a factory.
 */
abstract class CreationExtras internal constructor() {

    /**
     * One backing map per instance; subclasses read and write it through extras.
     */
    private val extrasMap = mutableMapOf<Key<*>, Any?>()
    /**
     * The mutable map backing these extras.
     */
    public val extras: MutableMap<Key<*>, Any?> get()= extrasMap

    /**
     * Key for elements added to the CreationExtras.
     *
     * @param T Type of the element for this key.
     */
    interface Key<T>

    /**
     * Returns an element associated with the given key.
     *
     * @param key the key of the element to return.
     * @return The element associated with the given key, or `null` if no
     * element is found that is associated with the given key.
     */
    abstract operator fun <T> get(key: Key<T>): T?

    /**
     * Empty [CreationExtras] used when no extras are needed.
     */
    object Empty : CreationExtras() {
        /**
         * Always null, even if entries were written into this object's map.
         */
        override operator fun <T> get(key: Key<T>): T? = null
    }
}
