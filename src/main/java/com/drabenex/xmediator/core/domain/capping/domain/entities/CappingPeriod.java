/*
 * Three capping period variants. Lifetime and Session are stateless and expose shared instances,
 * but they override equals to match by type, so any two objects of the same one are equal.
 * RollingSeconds carries a long count of seconds and compares by it.
 */
package com.drabenex.xmediator.core.domain.capping.domain.entities;

public abstract class CappingPeriod {

    public static final class Lifetime extends CappingPeriod {
        public Lifetime() {
        }

        public static final Lifetime instance = new Lifetime();

        /**
         * A fixed constant keeps the hash in line with equals, which accepts every Lifetime
         * object.
         */
        public int hashCode() {
            return 451908345;
        }

        public String toString() {
            return "Lifetime";
        }

        public boolean equals(Object other) {
            // A freshly constructed Lifetime equals instance, so callers may compare with equals
            // instead of by reference.
            return this == other || other instanceof Lifetime;
        }
    }

    public static final class Session extends CappingPeriod {
        public Session() {
        }

        public static final Session instance = new Session();

        public int hashCode() {
            // A fixed constant distinct from Lifetime's keeps hashing consistent with the
            // type-only equals.
            return 444558694;
        }

        public String toString() {
            return "Session";
        }

        public boolean equals(Object other) {
            return this == other || other instanceof Session;
        }
    }

    public static final class RollingSeconds extends CappingPeriod {
        public final long seconds;

        public RollingSeconds(long seconds) {
            this.seconds = seconds;
        }

        public int hashCode() {
            // For seconds=60, Long.hashCode gives 60, because the high 32 bits are zero.
            return Long.hashCode(this.seconds);
        }

        public String toString() {
            return "RollingSeconds(seconds=" + this.seconds + ")";
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof RollingSeconds)) {
                return false;
            }
            RollingSeconds that = (RollingSeconds) other;
            return this.seconds == that.seconds;
        }
    }
}
