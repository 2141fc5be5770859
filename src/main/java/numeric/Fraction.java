package numeric;

/**
 * A decimal fraction kept as an integer and its number of digits: (5, 1) is 0.5 and (123, 9) is
 * 0.000000123.
 */
public final class Fraction {
    public final int value;
    public final int digits;

    public Fraction(int value, int digits) {
        this.value = value;
        this.digits = digits;
    }

    /**
     * Returns the fraction written with the given number of digits, padded with zeros or cut:
     * (5, 1) gives 500 at 3 digits, and (123, 3) gives 12 at 2 digits.
     */
    public int scaledTo(int newDigits) {
        int result = value;
        for (int i = digits; i < newDigits; i++) {
            result *= 10;
        }
        for (int i = newDigits; i < digits; i++) {
            result /= 10;
        }
        return result;
    }
}
