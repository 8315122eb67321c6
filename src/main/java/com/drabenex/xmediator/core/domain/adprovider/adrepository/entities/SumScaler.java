/*
 * Returns (x + y) * z in int arithmetic, wrapping silently on overflow; the hashCode chains use
 * it.
 */
package com.drabenex.xmediator.core.domain.adprovider.adrepository.entities;

public final class SumScaler {

  public static int sumThenMultiply(int x, int y, int z) {
    return (x + y) * z;
  }
}
