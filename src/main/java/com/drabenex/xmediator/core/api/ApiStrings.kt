package com.drabenex.xmediator.core.api

object ApiStrings {
    /**
     * The builder's text with the two strings appended.
     */
    fun concat(builder: StringBuilder, first: String, second: String): String = builder.append(first).append(second).toString()
}
