package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import kotlin.reflect.KClass

/**
 * Builder class for a [ViewModelProvider.Factory].
 */
class ViewModelFactoryBuilder {

    private val initializers = mutableListOf<ViewModelInitializer<*>>()

    /**
     * Adds a mapping from a [KClass] to an initializer that is used to create a [ViewModel] of that [KClass] by
     * [ViewModelFactory].
     *
     * @param clazz the [KClass] of the [ViewModel] that you want to be able to create.
     * @param initializer a lambda that receives the [CreationExtras] and returns an instance of the [ViewModel]
     * subclass that you specified as the [KClass] param.
     */
    fun <T : ViewModel> addInitializer(clazz: KClass<T>, initializer: (CreationExtras) -> T) {
        // Duplicates are kept; ViewModelFactory uses the last one added for a class.
        initializers.add(ViewModelInitializer(clazz.java, initializer))
    }

    /**
     * Builds the [ViewModelFactory], using the [ViewModelInitializer] items set using [addInitializer].
     */
    fun build(): ViewModelProvider.Factory {
        // The factory gets its own array, so initializers added after build() do not reach
        // factories already built.
        return ViewModelFactory(*initializers.toTypedArray())
    }
}
