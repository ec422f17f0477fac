package com.common.framework.exception;

import com.common.framework.core.BaseErrorCode;
import com.common.framework.utils.MyStringUtils;

import java.util.HashMap;

/**
 * An error as a map: code, errorCode and msg live under the keys that errorToMap writes, so an
 * error body parsed back from a peer reads like one built here; httpCode is kept beside them.
 * Values parsed from a peer may be numbers, so the getters read them as text.
 */
public class ErrorMsg extends HashMap<String, Object> implements BaseErrorCode {

    private static final long serialVersionUID = 1L;

    public Integer getHttpCode() {
        Object httpCode = get("httpCode");
        // Accepts an Integer or any value whose text is a decimal integer, such as 409 parsed from
        // JSON. Other text throws NumberFormatException.
        return httpCode == null ? null : Integer.valueOf(httpCode.toString());
    }

    public void setHttpCode(Integer httpCode) {
        put("httpCode", httpCode);
    }

    @Override
    public void setCode(String code) {
        put("code", code);
    }

    @Override
    public String getCode() {
        // toString makes a numeric code parsed from JSON come back as text. A missing key gives
        // null.
        return MyStringUtils.toString(get("code"));
    }

    @Override
    public String getErrorCode() {
        return MyStringUtils.toString(get("errorCode"));
    }

    @Override
    public void setErrorCode(String errorCode) {
        put("errorCode", errorCode);
    }

    @Override
    public String getMsg() {
        return MyStringUtils.toString(get("msg"));
    }

    @Override
    public void setMsg(String msg) {
        put("msg", msg);
    }
}
