package com.obrodex.fuhaozhuawawaji.me.bean;

import java.util.ArrayList;

/** A page of the member's catch records (captureRecord/dollRecord). */
public class CatchRecordPage {
    private int totalPages;
    private ArrayList<CatchRecordBean> voList;

    public int getTotalPages() {
        return totalPages;
    }

    public ArrayList<CatchRecordBean> getVoList() {
        return voList;
    }

    public static class CatchRecordBean {
        private int id;
        private String machineImage;
        private String machineName;
        /** "YES" when the doll was caught. */
        private String isCatch;
        /** "NOT_SEND" until the doll is sent or exchanged. */
        private String isSend;
        private String crtTime;

        public int getId() {
            return id;
        }

        public String getMachineImage() {
            return machineImage;
        }

        public String getMachineName() {
            return machineName;
        }

        public String isCatch() {
            return isCatch;
        }

        public String isSend() {
            return isSend;
        }

        public String getCrtTime() {
            return crtTime;
        }
    }
}
