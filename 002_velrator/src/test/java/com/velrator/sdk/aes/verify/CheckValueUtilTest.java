/*
 * Checks that CheckValueUtil.check tests each @CheckValue field of an object against its regular
 * expression and reports every mismatch in one SDKException with CHECK_FAIL.
 */
package com.velrator.sdk.aes.verify;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.velrator.sdk.aes.exception.SDKException;
import com.velrator.sdk.aes.exception.SDKExceptionEnums;
import org.junit.jupiter.api.Test;

class CheckValueUtilTest {

    static class Order {
        @CheckValue("\\d{4}")
        String code;
        @CheckValue("[A-Z]+")
        String name;
        /**
         * "anything" does not match a single space, yet the check passes, so this blank pattern is
         * not enforced.
         */
        @CheckValue(" ")
        String free = "anything";
        String unchecked = "!";
    }

    @Test
    void eachMismatchIsNamedInOneCheckFail() throws Exception {
        Order order = new Order();
        order.code = "1234";
        order.name = "ABC";
        CheckValueUtil.check(CheckValue.class, order);

        order.code = "12345";
        order.name = "abc";
        SDKException e = assertThrows(SDKException.class, () -> CheckValueUtil.check(CheckValue.class, order));
        assertEquals(SDKExceptionEnums.CHECK_FAIL, e.getExceptionEnums());
        // Both failures appear in one message, in the order code, then name.
        assertEquals("SDK0007:sdk数据校验:字段[code]校验不通过字段[name]校验不通过", e.getMessage());

        order.code = "1234";
        SDKException next = assertThrows(SDKException.class, () -> CheckValueUtil.check(CheckValue.class, order));
        assertEquals("SDK0007:sdk数据校验:字段[name]校验不通过", next.getMessage());
        // The later call leaves the first exception's message unchanged, so failures do not pile
        // up across calls.
        assertEquals("SDK0007:sdk数据校验:字段[code]校验不通过字段[name]校验不通过", e.getMessage());
    }
}
