/*
 * Sealed hierarchy of load failures, each pairing a numeric code with a name that also serves as
 * its string form; only RequestFailed prints extra adapter details.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterLoadError private constructor(
    val code: Int,
    val message: String
) {

    object Timeout : AdapterLoadError(2, "Timeout")

    /**
     * Uses the same code 2 as Timeout, so only the type or message tells the two apart.
     */
    object InitTimeout : AdapterLoadError(2, "InitTimeout")

    object Initialization : AdapterLoadError(3, "Initialization")

    object Unexpected : AdapterLoadError(9, "Unexpected")

    object InvalidConfiguration : AdapterLoadError(4, "InvalidConfiguration")

    object InvalidClassname: AdapterLoadError(5, "InvalidClassname")

    object ReInitialization : AdapterLoadError(6, "ReInitialization")

    object UnsupportedType : AdapterLoadError(7, "UnsupportedType")

    /**
     * The reason is not printed: toString gives just "Skipped".
     */
    class Skipped(val reason: String) : AdapterLoadError(8, "Skipped")

    data class RequestFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null,
        val reason: String? = null
    ) : AdapterLoadError(1, "RequestFailed") {

        override fun toString(): String = "$message {adapterCode: $adapterCode, errorName: $errorName, reason: $reason}"

    }

    override fun toString(): String = message
}
