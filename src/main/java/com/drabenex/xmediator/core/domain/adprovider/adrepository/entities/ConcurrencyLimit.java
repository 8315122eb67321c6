/*
 * Immutable wrapper for a single int parallelism value, compared and hashed by that value alone.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities;

public final class ConcurrencyLimit {

    public final int parallelism;

    public ConcurrencyLimit(int parallelism) {
        this.parallelism = parallelism;
    }

    @Override
    public String toString() {
        // For parallelism=4 this yields "Concurrency(parallelism=4)"; ToStringHelper supplies the
        // number and the trailing ')'.
        return ToStringHelper.format(new StringBuilder("Concurrency(parallelism="), parallelism, ')');
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ConcurrencyLimit)) {
            return false;
        }
        ConcurrencyLimit that = (ConcurrencyLimit) other;
        return parallelism == that.parallelism;
    }

    @Override
    public int hashCode() {
        // The hash is the value itself, so equal limits always share a hash.
        return parallelism;
    }
}
