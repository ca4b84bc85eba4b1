/*
 * Wraps one page of chat messages with the total page count. Unlike the other beans here,
 * ChatDtlBean can also be built directly through its constructor, and its text can be replaced
 * through setMsg.
 */
package com.obrodex.fuhaozhuawawaji.me.bean;

import java.util.List;

/** A page of customer-service chat messages (getMysqlData.php). */
public class ChatDtlPageBean {
    private int totalPages;
    private List<ChatDtlBean> voList;

    public int getTotalPages() {
        return totalPages;
    }

    public List<ChatDtlBean> getVoList() {
        return voList;
    }

    public static class ChatDtlBean {
        private int id;
        private String crtTime;
        /** Empty while unread. */
        private String mdfTime;
        /** 2 is customer service. */
        private int sendmemberid;
        /**
         * No getter returns recvmemberid or id; they are only stored.
         */
        private int recvmemberid;
        private String msg;

        /**
         * Takes every field in declaration order. For example, a message from member 5 to customer
         * service passes sendmemberid 5 and recvmemberid 2.
         */
        public ChatDtlBean(int id, String crtTime, String mdfTime, int sendmemberid, int recvmemberid, String msg) {
            this.id = id;
            this.crtTime = crtTime;
            this.mdfTime = mdfTime;
            this.sendmemberid = sendmemberid;
            this.recvmemberid = recvmemberid;
            this.msg = msg;
        }

        public String getCrtTime() {
            return crtTime;
        }

        public String getMdfTime() {
            return mdfTime;
        }

        public int getSendmemberid() {
            return sendmemberid;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }
    }
}
