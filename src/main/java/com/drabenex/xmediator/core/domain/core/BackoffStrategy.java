/*
 * Backoff strategy as a closed pair of variants: a stateless Disabled singleton, or Enabled with
 * an int initial delay, a float multiplier and an int maximum delay. Only Enabled has value-based
 * equality and hashing, so Disabled compares by reference.
 */
package com.drabenex.xmediator.core.domain.core;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.ToStringHelper;

public interface BackoffStrategy {
    final class Disabled implements BackoffStrategy {
        public Disabled() {
        }

        /**
         * Disabled does not override equals, so check against this shared instance or by type; a
         * new Disabled() is a separate object.
         */
        public static final Disabled instance = new Disabled();
    }

    final class Enabled implements BackoffStrategy {
        public final int initialDelay;
        public final float multiplier;
        public final int maxDelay;

        public Enabled(int initialDelay, float multiplier, int maxDelay) {
            this.initialDelay = initialDelay;
            this.multiplier = multiplier;
            this.maxDelay = maxDelay;
        }

        public String toString() {
            // initialDelay=1000, multiplier=2.0 and maxDelay=60000 render as
            // "Enabled(initialDelay=1000, multiplier=2.0, maxDelay=60000)".
            return ToStringHelper.format(new StringBuilder("Enabled(initialDelay=").append(initialDelay).append(", multiplier=").append(multiplier).append(", maxDelay="), maxDelay, ')');
        }

        public int hashCode() {
            int result = initialDelay;
            // floatToIntBits agrees with Float.compare in equals, so NaN multipliers hash alike
            // and 0.0f and -0.0f may differ. The sum wraps on overflow: with initialDelay=1,
            // multiplier=2.0f (bits 1073741824) and maxDelay=10, 31*1+1073741824 = 1073741855,
            // times 31 wraps to -1073740863, and +10 gives -1073740853.
            result = 31 * result + Float.floatToIntBits(multiplier);
            result = 31 * result + maxDelay;
            return result;
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Enabled)) {
                return false;
            }
            Enabled that = (Enabled) other;
            if (this.initialDelay != that.initialDelay) {
                return false;
            }
            // Float.compare is used instead of == so that NaN equals NaN, as the hash requires.
            if (Float.compare(this.multiplier, that.multiplier) != 0) {
                return false;
            }
            return this.maxDelay == that.maxDelay;
        }
    }
}
