/*
 * Stateless marker with a shared instance; without an equals override, separately constructed
 * Dismiss objects differ by reference.
 */
package com.drabenex.xmediator.core.domain.fullscreen.close;

public final class Dismiss {
    public Dismiss() {
    }

    public static final Dismiss instance = new Dismiss();
}
