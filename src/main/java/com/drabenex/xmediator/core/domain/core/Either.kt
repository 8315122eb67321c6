/*
 * Error and Success fill the other type parameter with Nothing, so by covariance each fits any
 * Either whose matching side agrees. The four builders make one from a plain call or from an
 * extension receiver.
 */
package com.drabenex.xmediator.core.domain.core

/**
 * A result that is either an error or a value.
 */
sealed class Either<out E, out V> {
    data class Error<out E>(val error: E) : Either<E, Nothing>()

    data class Success<out V>(val value: V) : Either<Nothing, V>()
}

fun <E> error(error: E): Either<E, Nothing> = Either.Error(error)

fun <V> success(value: V): Either<Nothing, V> = Either.Success(value)

/**
 * JvmName keeps these extensions from clashing with the top-level error and success above, which
 * would otherwise compile to the same static method signature.
 */
@JvmName("toError")
fun <E> E.error(): Either<E, Nothing> = Either.Error(this)

@JvmName("toSuccess")
fun <V> V.success(): Either<Nothing, V> = Either.Success(this)
