/*
 * Contract for an error carrying three strings, code, errorCode and msg, with a default method
 * that copies them into a map.
 */
package com.common.framework.core;

import java.util.HashMap;
import java.util.Map;

public interface BaseErrorCode {

    public void setCode(String code);
    public String getCode();
    public String getErrorCode();
    public void setErrorCode(String errorCode);
    public String getMsg();
    public void setMsg(String msg);

    /**
     * Builds a new HashMap on every call; a null getter result is stored as a null entry under its
     * key.
     */
    default Map<String, Object> errorToMap() {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("code", getCode());
        errorMap.put("errorCode", getErrorCode());
        errorMap.put("msg", getMsg());
        return errorMap;
    }
}
