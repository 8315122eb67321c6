/*
 * Immutable pair of int bounds named min and max, with value-based equality, hashing and a
 * readable text form; the constructor stores both values without checking their order or sign.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities;

public final class CacheLimits {

    public final int min;

    public final int max;

    public CacheLimits(int min, int max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public String toString() {
        // ToStringHelper appends max and the closing ')' and returns the whole text, so min=1 and
        // max=5 give "Cache(min=1, max=5)".
        return ToStringHelper.format(new StringBuilder("Cache(min=").append(min).append(", max="), max, ')');
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CacheLimits)) {
            return false;
        }
        CacheLimits that = (CacheLimits) other;
        if (min != that.min) {
            return false;
        }
        return max == that.max;
    }

    @Override
    public int hashCode() {
        // Standard 31-multiplier chain over both fields: min=1 and max=5 give 31*1+5 = 36.
        int result = min;
        result = 31 * result + max;
        return result;
    }
}
