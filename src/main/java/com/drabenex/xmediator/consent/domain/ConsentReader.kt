/*
 * A consent reader, set up by init(), to which ConsentListener instances are added.
 */
package com.drabenex.xmediator.consent.domain

interface ConsentReader {
    fun init()

    fun addListener(listener: ConsentListener)
}
