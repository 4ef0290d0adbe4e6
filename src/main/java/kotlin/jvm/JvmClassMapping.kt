/*
 * Gives a KClass's Java class in boxed form. A non-primitive class is returned as is. A
 * primitive's class name is matched to its java.lang wrapper, so int becomes Integer and void
 * becomes Void.
 */
package kotlin.jvm

/**
 * Returns the Java class of this class reference, with primitive types replaced by their wrapper classes.
 */
@Suppress("UNCHECKED_CAST")
public val <T : Any> kotlin.reflect.KClass<T>.javaObjectType: Class<T>
    get() {
        // The cast requires the receiver to implement ClassBasedDeclarationContainer. Otherwise it
        // throws ClassCastException.
        val jClass = (this as kotlin.jvm.internal.ClassBasedDeclarationContainer).jClass
        if (!jClass.isPrimitive) {
            return jClass as Class<T>
        }

        return when (jClass.name) {
            "boolean" -> java.lang.Boolean::class.java
            "char" -> java.lang.Character::class.java
            "byte" -> java.lang.Byte::class.java
            "short" -> java.lang.Short::class.java
            "int" -> java.lang.Integer::class.java
            "float" -> java.lang.Float::class.java
            "long" -> java.lang.Long::class.java
            "double" -> java.lang.Double::class.java
            "void" -> java.lang.Void::class.java
            else -> jClass
        } as Class<T>
    }
