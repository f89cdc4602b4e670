package storage.lock

import kotlin.reflect.KProperty

/**
 * Lets these values back properties declared with by; every read calls invoke().
 */
operator fun <T> LazyValue<out T>.getValue(thisRef: Any?, p: KProperty<*>): T = invoke()

operator fun <T : Any> ValueProvider<out T>.getValue(thisRef: Any?, p: KProperty<*>): T = invoke()
