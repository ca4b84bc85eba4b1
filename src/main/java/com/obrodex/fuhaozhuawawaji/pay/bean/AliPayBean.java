package com.obrodex.fuhaozhuawawaji.pay.bean;

/** An Alipay order: the order string handed to PayTask. */
public class AliPayBean {
    private String voucher;

    public String getVoucher() {
        return voucher;
    }
}
