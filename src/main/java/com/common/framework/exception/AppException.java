package com.common.framework.exception;

/**
 * Unchecked application error; carries the ErrorMsg it was built from, and its message is that
 * ErrorMsg's msg.
 */
public class AppException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final ErrorMsg errorMsg;

    public AppException(ErrorMsg errorMsg) {
        // A null errorMsg throws NullPointerException. The message is fixed to msg at
        // construction, so a later setMsg does not change it.
        super(errorMsg.getMsg());
        this.errorMsg = errorMsg;
    }

    public ErrorMsg getErrorMsg() {
        return errorMsg;
    }
}
