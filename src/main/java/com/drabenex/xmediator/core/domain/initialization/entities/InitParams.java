/*
 * Immutable trio of long values, initTimeout, auctionTimeout and pacingSleepDuration, with
 * value-based equality, hashing and text form. The constructor takes them unchecked, and the class
 * itself gives no unit.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.SumScaler;

public final class InitParams {

    public final long initTimeout;

    public final long auctionTimeout;

    public final long pacingSleepDuration;

    public InitParams(long initTimeout, long auctionTimeout, long pacingSleepDuration) {
        this.initTimeout = initTimeout;
        this.auctionTimeout = auctionTimeout;
        this.pacingSleepDuration = pacingSleepDuration;
    }

    @Override
    public int hashCode() {
        // Same result as ((hash(initTimeout)*31 + hash(auctionTimeout))*31) +
        // hash(pacingSleepDuration), with SumScaler doing the middle step: 5000, 3000 and 0 give
        // 155000, then (3000+155000)*31 = 4898000, then +0 = 4898000.
        int result = Long.hashCode(this.initTimeout) * 31;
        result = SumScaler.sumThenMultiply(Long.hashCode(this.auctionTimeout), result, 31);
        result = Long.hashCode(this.pacingSleepDuration) + result;
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof InitParams)) {
            return false;
        }
        InitParams that = (InitParams) other;
        // The fields are compared in declaration order, and the first mismatch returns false.
        if (this.initTimeout != that.initTimeout) {
            return false;
        }
        if (this.auctionTimeout != that.auctionTimeout) {
            return false;
        }
        return this.pacingSleepDuration == that.pacingSleepDuration;
    }

    @Override
    public String toString() {
        return "InitParams(initTimeout=" + this.initTimeout + ", auctionTimeout=" + this.auctionTimeout + ", pacingSleepDuration=" + this.pacingSleepDuration + ")";
    }
}
