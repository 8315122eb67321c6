/*
 * Immutable triple of an initial delay in milliseconds, an int limit and an int base, with
 * value-based equality and hashing. The no-argument constructor fills in fixed defaults, and the
 * other constructor takes all three values unchecked.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities;

public final class RetryPolicy {

    public final long initialDelayMillis;

    public final int limit;

    public final int base;

    /**
     * Defaults are 10,000 ms, a limit of 6 and a base of 2.
     */
    public RetryPolicy() {
        this.initialDelayMillis = 10_000L;
        this.limit = 6;
        this.base = 2;
    }

    public RetryPolicy(long initialDelayMillis, int limit, int base) {
        this.initialDelayMillis = initialDelayMillis;
        this.limit = limit;
        this.base = base;
    }

    @Override
    public String toString() {
        // The defaults render as "Retry(initialDelayMillis=10000, limit=6, base=2)".
        return ToStringHelper.format(new StringBuilder("Retry(initialDelayMillis=").append(initialDelayMillis).append(", limit=").append(limit).append(", base="), base, ')');
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RetryPolicy)) {
            return false;
        }
        RetryPolicy that = (RetryPolicy) other;
        if (initialDelayMillis != that.initialDelayMillis) {
            return false;
        }
        if (limit != that.limit) {
            return false;
        }
        return base == that.base;
    }

    @Override
    public int hashCode() {
        // Equivalent to the usual chain ((hash(initialDelayMillis)*31 + limit)*31) + base, with
        // SumScaler doing the middle step: for the defaults, 10000*31 = 310000, then (6+310000)*31
        // = 9610186, then +2 = 9610188.
        int result = Long.hashCode(initialDelayMillis) * 31;
        result = SumScaler.sumThenMultiply(limit, result, 31);
        result = base + result;
        return result;
    }
}
