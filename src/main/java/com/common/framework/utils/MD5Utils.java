package com.common.framework.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.digest.DigestUtils;

public class MD5Utils {

    /**
     * 32 lowercase hex digits of the MD5 of the text's UTF-8 bytes.
     */
    public static String md5(String text) {
        // A null text throws NullPointerException. The fixed charset keeps the digest the same on
        // every platform.
        return DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
