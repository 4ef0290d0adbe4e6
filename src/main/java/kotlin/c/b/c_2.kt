package kotlin.c.b

import kotlin.c.javaObjectType

class c_2(private val jClass: Class<*>) : b_2, kotlin.e.b_2<Any> {
    override fun a(): Class<*> = jClass

    /**
     * Equality and hashing use the wrapper type, so references to int and Integer compare equal.
     */
    override fun equals(other: Any?) =
            other is c_2 && javaObjectType == other.javaObjectType

    override fun hashCode() = javaObjectType.hashCode()

    override fun toString() = "$jClass (Kotlin reflection is not available)"
}
