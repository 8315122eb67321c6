package com.drabenex.xmediator.core.utils.logging

import android.util.Log

/**
 * Logs through android.util.Log, with the category's name as the tag. The message is built only
 * when it is logged.
 */
object XMediatorLogger {
    fun debug(category: Category, message: () -> String) {
        Log.d(category.name, message())
    }

    fun info(category: Category, message: () -> String) {
        Log.i(category.name, message())
    }

    fun warning(category: Category, message: () -> String) {
        Log.w(category.name, message())
    }

    fun error(category: Category, message: () -> String) {
        Log.e(category.name, message())
    }
}
