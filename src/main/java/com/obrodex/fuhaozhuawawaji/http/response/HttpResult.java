/*
 * Holds one server reply: a success flag, a generic payload and an optional error context with
 * code, message and throwable. MyCallback decides the outcome from the error context alone: a null
 * context means success, code "401" means re-login, and anything else means failure.
 */
package com.obrodex.fuhaozhuawawaji.http.response;

public class HttpResult<T> {
    private boolean success;
    private T resultData;
    private ErrorCtx errorCtx;

    /**
     * Gson fills this from a server's error JSON, or MyCallback builds it with code "-1" when the
     * transport or parsing fails.
     */
    public static class ErrorCtx {
        private String errorCode;
        private String errorMsg;
        private Throwable throwable;

        public String getErrorCode() {
            return errorCode;
        }

        public String getErrorMsg() {
            return errorMsg;
        }

        public Throwable getThrowable() {
            return this.throwable;
        }

        public void setErrorCode(String errorCode) {
            this.errorCode = errorCode;
        }

        public void setErrorMsg(String errorMsg) {
            this.errorMsg = errorMsg;
        }

        public void setThrowable(Throwable throwable) {
            this.throwable = throwable;
        }
    }

    public ErrorCtx getErrorCtx() {
        return this.errorCtx;
    }

    public T getResultData() {
        return this.resultData;
    }

    public boolean isSuccess() {
        return this.success;
    }

    public void setErrorCtx(ErrorCtx errorCtx) {
        this.errorCtx = errorCtx;
    }

    public void setResultData(T resultData) {
        this.resultData = resultData;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
