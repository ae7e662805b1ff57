package aiqu.api;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price arithmetic in decimal, so that e.g. 0.1 * 3 gives 0.3; the suffix is the number of
 * decimals kept (rounded half up).
 */
public class ArithUtils {

    public static double multiply2(double a, double b) {
        // valueOf goes through the double's shortest decimal string, so 0.1 stays 0.1 rather than
        // its binary expansion.
        return BigDecimal.valueOf(a).multiply(BigDecimal.valueOf(b)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    public static double subtract2(double a, double b) {
        return BigDecimal.valueOf(a).subtract(BigDecimal.valueOf(b)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Four decimals: divide4(1, 3) is 0.3333. A b of 0 throws ArithmeticException.
     */
    public static double divide4(double a, double b) {
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), 4, RoundingMode.HALF_UP).doubleValue();
    }
}
