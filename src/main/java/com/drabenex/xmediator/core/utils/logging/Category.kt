package com.drabenex.xmediator.core.utils.logging

/**
 * A logging category: the tag a message is logged under. Categories of one name are equal.
 */
@JvmInline
value class Category(val name: String) {
    companion object
}
