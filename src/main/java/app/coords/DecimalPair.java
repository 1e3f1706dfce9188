/*
 * Holds two BigDecimal values parsed from strings; the constructor throws NumberFormatException if
 * either is not a valid decimal.
 */
package app.coords;

import java.math.BigDecimal;

public class DecimalPair {
    private BigDecimal start;
    private BigDecimal end;

    public DecimalPair(String start, String end) {
        this.start = new BigDecimal(start);
        this.end = new BigDecimal(end);
    }

    public BigDecimal start() {
        return start;
    }

    public BigDecimal end() {
        return end;
    }
}
