/*
 * Gives serializable lambdas a toString that comes from Reflection.
 */
package kotlin.jvm.internal

import java.io.Serializable

abstract class Lambda<out R>(private val arity: Int) : Serializable {
    override fun toString(): String = Reflection.renderLambdaToString(this)
}
