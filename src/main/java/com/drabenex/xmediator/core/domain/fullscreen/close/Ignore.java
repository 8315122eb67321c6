/*
 * Stateless marker with a shared instance; without an equals override, separately constructed
 * Ignore objects differ by reference.
 */
package com.drabenex.xmediator.core.domain.fullscreen.close;

public final class Ignore {
    public Ignore() {
    }

    public static final Ignore instance = new Ignore();
}
