package viewmodel

import androidx.lifecycle.ViewModel

/**
 * Maps a [ViewModel] class to the initializer that [ViewModelFactory] uses to create it.
 *
 * @param clazz The subclass of the [ViewModel] you want to create.
 * @param initializer A lambda that receives a [CreationExtras] and returns an instance of the [ViewModel] subclass.
 */
class ViewModelInitializer<T : ViewModel>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T
)
