/*
 * Closed set of banner delay variants: two stateless singletons, NoDelay and Immediate, and
 * Milliseconds, which carries a refresh value and a delay value. Only Milliseconds overrides
 * equals and hashCode, so the singletons compare by reference.
 */
package com.drabenex.xmediator.core.domain.banner;

public abstract class BannerDelay {

    public static final class NoDelay extends BannerDelay {
        public NoDelay() {
        }

        /**
         * Because equals is not overridden and the constructor is public, a separately constructed
         * NoDelay is not equal to this instance; compare against the shared instance.
         */
        public static final NoDelay instance = new NoDelay();
    }

    public static final class Immediate extends BannerDelay {
        public Immediate() {
        }

        /**
         * As with NoDelay, this shared instance is the one to compare against, since a new
         * Immediate is a different object.
         */
        public static final Immediate instance = new Immediate();
    }

    public static final class Milliseconds extends BannerDelay {
        public final long refresh;
        public final long delay;

        public Milliseconds(long refresh, long delay) {
            this.refresh = refresh;
            this.delay = delay;
        }

        @Override
        public int hashCode() {
            // 31-chain over both long hashes: refresh=30000 and delay=0 give 31*30000+0 = 930000.
            int result = Long.hashCode(this.refresh);
            result = 31 * result + Long.hashCode(this.delay);
            return result;
        }

        @Override
        public String toString() {
            return "Milliseconds(refresh=" + this.refresh + ", delay=" + this.delay + ")";
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            // Milliseconds is final, so this test accepts only Milliseconds objects and never a
            // subclass.
            if (!(other instanceof Milliseconds)) {
                return false;
            }
            Milliseconds that = (Milliseconds) other;
            if (this.refresh != that.refresh) {
                return false;
            }
            return this.delay == that.delay;
        }
    }
}
