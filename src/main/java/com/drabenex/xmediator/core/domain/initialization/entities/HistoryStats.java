/*
 * Immutable pair of hour counts, historyHours and maxHistoryHours, with value-based equality and
 * hashing. The constructor stores both unchecked, so nothing keeps historyHours within
 * maxHistoryHours.
 */
package com.drabenex.xmediator.core.domain.initialization.entities;

import com.drabenex.xmediator.core.domain.adprovider.adrepository.entities.ToStringHelper;

public final class HistoryStats {

    public final int historyHours;

    public final int maxHistoryHours;

    public HistoryStats(int historyHours, int maxHistoryHours) {
        this.historyHours = historyHours;
        this.maxHistoryHours = maxHistoryHours;
    }

    @Override
    public String toString() {
        // For 24 and 72 this yields "Stats(historyHours=24, maxHistoryHours=72)"; the helper
        // appends the last number and ')'.
        return ToStringHelper.format(
                new StringBuilder("Stats(historyHours=").append(historyHours).append(", maxHistoryHours="),
                maxHistoryHours,
                ')'
        );
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof HistoryStats)) {
            return false;
        }
        HistoryStats that = (HistoryStats) other;
        if (historyHours != that.historyHours) {
            return false;
        }
        return maxHistoryHours == that.maxHistoryHours;
    }

    @Override
    public int hashCode() {
        // 31-chain over both fields: 24 and 72 give 24*31+72 = 816.
        int result = historyHours;
        result = 31 * result + maxHistoryHours;
        return result;
    }
}
