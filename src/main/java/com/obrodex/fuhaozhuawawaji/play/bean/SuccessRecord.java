/*
 * Holds only a list of catch entries in voList. Each entry gives the catcher's avatar image, user
 * name and time, with no machine id.
 */
package com.obrodex.fuhaozhuawawaji.play.bean;

import java.util.List;

/** The latest catches on one machine (memberDoll/successRecord). */
public class SuccessRecord {
    private List<VoListBean> voList;

    public List<VoListBean> getVoList() {
        return voList;
    }

    public static class VoListBean {
        private String headImage;
        private String userName;
        /**
         * crtTime stays as the server's text and is not parsed into a date.
         */
        private String crtTime;

        public String getHeadImage() {
            return headImage;
        }

        public String getUserName() {
            return userName;
        }

        public String getCrtTime() {
            return crtTime;
        }
    }
}
