/*
 * balance alone has a setter, so it is the only field that can change after the object is built.
 */
package com.obrodex.fuhaozhuawawaji.hpage.bean;

/** The logged-in member, as front/member/personalCenter and the login calls return it. */
public class PersonalBean {
    private int userId;
    private String userName;
    private String headImage;
    /**
     * Being a float, it can be shown in whole coins through AmountParser.parse, which truncates,
     * so 150.7 gives 150.
     */
    private float balance;
    private float sendamount;

    public int getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public float getBalance() {
        return balance;
    }

    public void setBalance(float balance) {
        this.balance = balance;
    }

    public float getSendamount() {
        return sendamount;
    }
}
