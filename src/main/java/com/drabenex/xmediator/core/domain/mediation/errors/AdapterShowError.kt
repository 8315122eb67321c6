/*
 * Sealed hierarchy of show failures holding a code and a name; ShowFailed, code 1, can carry the
 * adapter's own code and error name.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterShowError private constructor(
    val code: Int,
    val message: String
) {

    data class ShowFailed(
        val adapterCode: Int? = null,
        val errorName: String? = null
    ) : AdapterShowError(1, "ShowFailed") {

        override fun toString(): String = "ShowFailed(adapterCode=$adapterCode, errorName=$errorName)"

    }
}
