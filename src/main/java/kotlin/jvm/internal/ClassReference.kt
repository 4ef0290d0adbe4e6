/*
 * Provides a KClass backed only by a Java class. equals and hashCode go through javaObjectType, so
 * primitive and wrapper references are equal.
 */
package kotlin.jvm.internal

import kotlin.jvm.javaObjectType

class ClassReference(jClass: Class<*>) : ClassBasedDeclarationContainer, kotlin.reflect.KClass<Any> {
    override val jClass: Class<*> = jClass

    override fun equals(other: Any?) =
            other is ClassReference && javaObjectType == other.javaObjectType

    override fun hashCode() = javaObjectType.hashCode()

    override fun toString() = "$jClass (Kotlin reflection is not available)"
}
