/*
 * Mutable holder for two BigDecimal values, both public and null until set.
 */
package com.drarivik.kbatterydoctor;

import java.math.BigDecimal;

public final class ValuePair {
    public BigDecimal firstValue;
    public BigDecimal secondValue;
}
