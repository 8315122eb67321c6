package com.drabenex.android.xmediator.device_properties.device.software

object ExceptionMessages {
    /**
     * The builder's text with the exception's message appended.
     */
    fun format(e: Throwable, builder: StringBuilder): String = builder.append(e.message).toString()
}
