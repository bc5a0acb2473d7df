/*
 * Bit-level tests on doubles and a base-2 logarithm that rounds up. log2 reads the exponent, uses
 * the power-of-two test to decide whether to add one, and rescales subnormal input before
 * recursing.
 */
package unnamed;

import java.math.RoundingMode;

public abstract class DoubleMathUtil {
    private static final int SIGNIFICAND_BITS = 52;

    public static final int ZERO;

    static {
        ZERO = 0;
        Math.log(2.0);
    }

    /**
     * A value is an integer when the fraction bits its significand uses (52 minus its trailing
     * zeros) are at most its exponent. For example, 3.0 has exponent 1 and uses 1 fraction bit, so
     * it passes, while 1.5 has exponent 0 and fails.
     */
    public static boolean isMathematicalInteger(double x) {
        return DoubleBits.isFinite(x)
                && (x == 0.0 || SIGNIFICAND_BITS - Long.numberOfTrailingZeros(DoubleBits.getSignificand(x)) <= Math.getExponent(x));
    }

    public static boolean isPowerOfTwo(double x) {
        if (x > 0.0 && DoubleBits.isFinite(x)) {
            long significand = DoubleBits.getSignificand(x);
            // A positive finite value is a power of two when its significand has at most one bit
            // set.
            if ((significand & significand - 1L) == 0L) {
                return true;
            }
        }
        return false;
    }

    public static int log2(double x) {
        // The mode is fixed to CEILING, so the result is the smallest n with 2^n >= x. For
        // example, 5.0 has exponent 2 and is not a power of two, so it gives 3; 8.0 gives exactly
        // 3.
        RoundingMode mode = RoundingMode.CEILING;
        boolean increment = false;
        Checks.checkArgument(x > 0.0 && DoubleBits.isFinite(x), "x must be positive and finite");

        int exponent = Math.getExponent(x);
        if (Math.getExponent(x) >= -1022) { // If x is normal
            boolean powerOfTwo;
            switch (mode) {
                case UNNECESSARY:
                    RoundingChecks.checkRoundingUnnecessary(isPowerOfTwo(x));
                    break;
                case FLOOR:
                    break;
                case CEILING:
                    increment = !isPowerOfTwo(x);
                    break;
                case DOWN:
                    if (exponent < 0) {
                        increment = true;
                    }
                    powerOfTwo = isPowerOfTwo(x);
                    increment &= !powerOfTwo;
                    break;
                case UP:
                    if (exponent >= 0) {
                        increment = true;
                    }
                    powerOfTwo = isPowerOfTwo(x);
                    increment &= !powerOfTwo;
                    break;
                case HALF_EVEN:
                case HALF_UP:
                case HALF_DOWN:
                    {
                        // Significand scaled into [1, 2)
                        double scaled = Double.longBitsToDouble(Double.doubleToRawLongBits(x)
                                & 0xfffffffffffffL | 0x3ff0000000000000L);
                        // scaled squared above 2 means scaled is above √2, that is, log2 of the
                        // fraction exceeds 0.5.
                        if (scaled * scaled > 2.0) {
                            increment = true;
                        }
                        break;
                    }
                default:
                    throw new AssertionError();
            }
            return increment ? exponent + 1 : exponent;
        }

        // x is subnormal: scale it by 2^52 and correct the exponent afterwards
        return log2(x * 0x1.0p52) - 52;
    }
}
