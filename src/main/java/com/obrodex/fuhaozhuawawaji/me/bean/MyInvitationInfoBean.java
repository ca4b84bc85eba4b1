package com.obrodex.fuhaozhuawawaji.me.bean;

/** The member's own invitation code, the code it is bound to (0 for none) and its invitees. */
public class MyInvitationInfoBean {
    private int invitationCode;
    private int bindCode;
    private int invitationCount;
    private int sumInvite;

    public int getInvitationCode() {
        return invitationCode;
    }

    public int getBindCode() {
        return bindCode;
    }

    public int getInvitationCount() {
        return invitationCount;
    }

    public int getSumInvite() {
        return sumInvite;
    }
}
