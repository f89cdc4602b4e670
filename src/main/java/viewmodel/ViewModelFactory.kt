package viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * A [ViewModelProvider.Factory] implementation created using the [ViewModelFactoryBuilder].
 *
 * @param initializers All the [ViewModelInitializer]s used to create this [ViewModelFactory].
 */
class ViewModelFactory(private vararg val initializers: ViewModelInitializer<*>) :
    ViewModelProvider.Factory {
    fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
        var vm: ViewModel? = null

        // There is no break, so when several initializers share a class the last one wins.
        for (init in initializers) {
            if (init.clazz == modelClass) {
                vm = init.initializer(extras) as? ViewModel
            }
        }

        // Thrown when no initializer's class equals modelClass exactly; subclasses and
        // superclasses do not match.
        if (vm == null) {
            throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
        }

        return vm as T
    }
}
