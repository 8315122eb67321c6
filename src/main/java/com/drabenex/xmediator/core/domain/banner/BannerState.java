/*
 * Three stateless banner states, Loading, Ready and Failed, each exposed as a shared instance.
 * None overrides equals, so state checks work by reference or by type, and an object built with a
 * public constructor is a different object from instance.
 */
package com.drabenex.xmediator.core.domain.banner;

public abstract class BannerState {

    public static final class Loading extends BannerState {
        public Loading() {
        }

        public static final Loading instance = new Loading();
    }

    public static final class Ready extends BannerState {
        public Ready() {
        }

        public static final Ready instance = new Ready();
    }

    public static final class Failed extends BannerState {
        public Failed() {
        }

        public static final Failed instance = new Failed();
    }
}
