package com.talrobex.privacy.util.calc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The calculator keypad's input rules, which decide how a typed key joins the expression. */
public class ExpressionChecksTest {

    @Test
    public void operatorsAndSignsAreTold() {
        assertTrue(ExpressionChecks.isOperator('×'));
        assertTrue(ExpressionChecks.startsWithOperator("÷2"));
        assertFalse(ExpressionChecks.isOperator('7'));
        assertTrue(ExpressionChecks.isNegative("-12"));
        assertFalse(ExpressionChecks.isNegative("12-3"));
        assertTrue(ExpressionChecks.isAllDigits("1234"));
        assertFalse(ExpressionChecks.isAllDigits("12.5"));
    }
}
