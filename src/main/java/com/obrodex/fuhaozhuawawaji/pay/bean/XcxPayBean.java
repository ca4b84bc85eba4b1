/*
 * Holds a single string result value, read and written through getRCResult and setRCResult.
 */
package com.obrodex.fuhaozhuawawaji.pay.bean;

public class XcxPayBean {

    private String rc_Result;

    public String getRCResult() {
        return rc_Result;
    }

    public void setRCResult(String RC_Result) {
        this.rc_Result = RC_Result;
    }


}
