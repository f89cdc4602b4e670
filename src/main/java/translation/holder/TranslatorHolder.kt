package translation.holder

import kotlin.reflect.jvm.internal.impl.types.W_2

class TranslatorHolder(
    translators: List<W_2>
) {
    /**
     * Holds the list passed in as given; it is not copied here.
     */
    val translators = translators
}
