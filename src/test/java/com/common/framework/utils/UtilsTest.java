/*
 * JUnit 4 tests that call the static helpers for request signing, money conversion, random values
 * and property lookup, and check their results against fixed expectations. Each test stands alone.
 * The random-value test repeats its checks 200 times to sample the allowed ranges, then captures
 * standard output to check what RandomUtils.main prints.
 */
package com.common.framework.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Test;

/**
 * SignUtils, MoneyUtils, RandomUtils and PropertyUtils.
 */
public class UtilsTest {

    /**
     * Holds the same values as the map in signAndValidate, so the object overload of getSign can
     * be checked against the map overload.
     */
    public static class Order {
        public String orderId = "A1";
        public int amount = 100;
        public String note = "";
    }

    @Test
    public void signAndValidate() {
        Map<String, Object> params = new HashMap<>();
        params.put("orderId", "A1");
        params.put("amount", 100);
        params.put("note", "");
        params.put("sign", "ignored");
        String sign = SignUtils.getSign(params, "k");
        // The expected digest shows the signing rule: keys sorted by name and joined with "&", the
        // empty "note" and the "sign" entry left out, and "privateKey=k" added last.
        assertEquals(DigestUtils.md5Hex("amount=100&orderId=A1&privateKey=k"), sign);
        assertEquals(sign, SignUtils.getSign(new Order(), "k"));

        params.put("sign", sign);
        assertTrue(SignUtils.validSign(params, "k"));
        assertFalse(SignUtils.validSign(params, "other"));
        // Changing a signed field after signing must make validation fail.
        params.put("amount", 101);
        assertFalse(SignUtils.validSign(params, "k"));

        // The JSON overload leaves out "note", yet it matches the map's sign because an empty
        // value is skipped either way.
        assertTrue(SignUtils.validSign("{\"orderId\":\"A1\",\"amount\":100,\"sign\":\"" + sign + "\"}", "k"));
        assertFalse(SignUtils.validSign("{\"orderId\":\"A2\",\"amount\":100,\"sign\":\"" + sign + "\"}", "k"));
    }

    @Test
    public void signErrors() {
        try {
            SignUtils.validSign(new HashMap<String, Object>(), "k");
            fail("no sign accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            // A blank JSON string is expected to raise NullPointerException, not
            // IllegalArgumentException as a missing sign does.
            SignUtils.validSign(" ", "k");
            fail("blank JSON accepted");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void money() {
        // Money is kept as whole hundredths: 12.34 becomes 1234, and 1234 maps back to 12.34.
        assertEquals(Integer.valueOf(1234), MoneyUtils.getDbValue(12.34));
        assertEquals(12.34, MoneyUtils.getMoneyValue(1234), 0);
    }

    @Test
    public void randomValues() {
        for (int i = 0; i < 200; i++) {
            int number = RandomUtils.randomNumber(4);
            assertTrue(number + "", number >= 1000 && number <= 9999);
            // Values below 100 have at most two digits, so zero-padding to width 5 always gives
            // three leading zeros.
            assertTrue(RandomUtils.randomString(100, 5).matches("000[0-9]{2}"));
            int fromZero = RandomUtils.randomNum(3, true);
            assertTrue(fromZero >= 0 && fromZero <= 3);
            // With false the bound 3 is never returned; with true the range 0..3 is allowed.
            assertTrue(RandomUtils.randomNum(3, false) <= 2);
            double d = RandomUtils.randomDouble(10, 2);
            assertTrue(d >= 0 && d <= 10);
            assertTrue(RandomUtils.getRandomString(12).matches("[A-Za-z0-9]{12}"));
        }
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is redirected so the string main prints can be read; finally puts the
        // original stream back even if main throws.
        System.setOut(new PrintStream(printed));
        try {
            RandomUtils.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().trim().matches("[A-Za-z0-9]{10}"));
    }

    @Test
    public void properties() {
        assertEquals("demo", PropertyUtils.get("blog.name"));
        assertTrue(PropertyUtils.containsKey("blog.tags"));
        assertArrayEquals(new String[] {"java", "redis", "http"}, PropertyUtils.getArray("blog.tags"));
        // A missing key gives an empty array, not null.
        assertArrayEquals(new String[0], PropertyUtils.getArray("blog.missing"));
        PropertyUtils.set("blog.owner", "me");
        assertEquals("me", PropertyUtils.getProperties().getProperty("blog.owner"));
    }
}
