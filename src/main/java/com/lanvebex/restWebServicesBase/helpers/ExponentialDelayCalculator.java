package com.lanvebex.restWebServicesBase.helpers;

/**
 * Calculates/Defaults to the maximum value after the power long overflows.
 * 
 */
public final class ExponentialDelayCalculator {

  private ExponentialDelayCalculator() {
  }

  public static ExponentialDelayCalculator createExponentialDelayCalcWithMultiplierOf2() {
    return new ExponentialDelayCalculator();
  }

  /**
   * A fast(ish) specialized implementation of 2 raised to the exponent
   *
   * 2^exponent
   * 
   * @param exponent between 0 and 63
   */
  private long powOf2(final int exponent) {
    if (exponent == 0) {
      return 1;
    } else if (exponent > 0 && exponent < 63) {
      // For 1 to 62, 2L << (exponent - 1) equals 1L << exponent. For example, 3 gives 2 << 2 = 8.
      return 2L << exponent - 1;
    } else if (exponent == 63) {
      // 2^63 is one above Long.MAX_VALUE, so it is clamped to Long.MAX_VALUE.
      return Long.MAX_VALUE;
    }
     throw new IllegalArgumentException("Input argument(%d) should be between 0 and 63".formatted(exponent));
  }

  /**
   * 
   * @param attempt        - starting from 1
   * @param baseDelayInSec - base/multiplier
   * @return computed delay with multiplier of 2 and base delay.
   */
  public long getExponentialDelay(final int attempt, final long baseDelayInSec) {
    // attempt must be 1 to 64, otherwise IllegalArgumentException. For example, attempt 3 with
    // base 5 gives 4 * 5 = 20. A product past the long range gives Long.MAX_VALUE.
    try {
      return Math.multiplyExact(powOf2(attempt - 1), baseDelayInSec);
    } catch (ArithmeticException e) {
      return Long.MAX_VALUE;
    }
  }
}
