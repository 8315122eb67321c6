/*
 * Two threshold variants: Points carries an absolute long value and Percentage a float value. Each
 * compares and hashes by its single field and never equals the other variant.
 */
package com.drabenex.xmediator.core.domain.banner;

public abstract class BannerThreshold {

    public static final class Points extends BannerThreshold {
        public final long value;

        public Points(long value) {
            this.value = value;
        }

        public int hashCode() {
            // Long.hashCode XORs the high and low 32 bits, so a value of 5 hashes to 5.
            return Long.hashCode(this.value);
        }

        public String toString() {
            return "Points(value=" + this.value + ")";
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Points)) {
                return false;
            }
            Points that = (Points) other;
            return this.value == that.value;
        }
    }

    public static final class Percentage extends BannerThreshold {
        public final float value;

        public Percentage(float value) {
            this.value = value;
        }

        public int hashCode() {
            // Float.hashCode uses the float's bit pattern, which matches the Float.compare test in
            // equals.
            return Float.hashCode(this.value);
        }

        public String toString() {
            return "Percentage(value=" + this.value + ")";
        }

        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof Percentage)) {
                return false;
            }
            Percentage that = (Percentage) other;
            // Float.compare, unlike ==, treats NaN as equal to NaN and tells 0.0f apart from
            // -0.0f, so equals stays consistent with hashCode.
            return Float.compare(this.value, that.value) == 0;
        }
    }
}
