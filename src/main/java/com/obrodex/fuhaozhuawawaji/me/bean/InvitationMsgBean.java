/*
 * The settings sit one level down and are reached through getInvitationParam, which returns null
 * while the field is unset.
 */
package com.obrodex.fuhaozhuawawaji.me.bean;

/** The invitation settings (invitation/list). */
public class InvitationMsgBean {
    private InvitationParamBean invitationParam;

    public InvitationParamBean getInvitationParam() {
        return invitationParam;
    }

    /**
     * All five values, reward and maxThreshold included, are strings, so numeric use needs
     * parsing, and qrCodeLink holds the QR code's link text.
     */
    public static class InvitationParamBean {
        private String reward;
        private String maxThreshold;
        private String qrCodeLink;
        private String invitationRuleRecharge;
        private String invitationRuleRegister;

        public String getReward() {
            return reward;
        }

        public String getMaxThreshold() {
            return maxThreshold;
        }

        public String getQrCodeLink() {
            return qrCodeLink;
        }

        public String getInvitationRuleRecharge() {
            return invitationRuleRecharge;
        }

        public String getInvitationRuleRegister() {
            return invitationRuleRegister;
        }
    }
}
