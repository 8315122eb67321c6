package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities;

/**
 * Appends the value and the suffix, then returns the builder's whole text.
 */
public final class ToStringHelper {

    /**
     * Appends to the caller's builder, so the result also holds whatever was appended before this
     * call.
     */
    public static String format(StringBuilder sb, int value, char suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }
}
