package reflection

import kotlin.reflect.KClass
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.KCallableImpl
import kotlin.reflect.jvm.internal.KClassImpl

/**
 * Returns only property members whose z().N() is null.
 */
fun KClass<*>.getNonSyntheticMembers(): Collection<KProperty<*>> {
    return (this as KClassImpl<*>).O().value.g()
        .filter(::isNotSynthetic)
        .filterIsInstance<KProperty<*>>()
}
private fun isSynthetic(member: KCallableImpl<*>): Boolean {
    return member.z().N() != null
}
private fun isNotSynthetic(member: KCallableImpl<*>): Boolean {
    return !isSynthetic(member)
}
