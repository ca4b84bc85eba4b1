/*
 * voList wraps a list of address summaries. Each AddressInfo carries an id, the name, phone and
 * full address text, with isDefault kept as a string flag rather than a boolean.
 */
package com.obrodex.fuhaozhuawawaji.login.bean;

import java.util.ArrayList;

/** A page of the member's delivery addresses (memberAddress/userAddress). */
public class AddressInfoPage {
    private ArrayList<AddressInfo> voList;

    public ArrayList<AddressInfo> getVoList() {
        return voList;
    }

    public static class AddressInfo {
        private int id;
        private String consigneeName;
        private String contactNO;
        private String fullAddress;
        /** "YES" or "NO". */
        private String isDefault;

        public int getId() {
            return id;
        }

        public String getConsigneeName() {
            return consigneeName;
        }

        public String getContactNO() {
            return contactNO;
        }

        public String getFullAddress() {
            return fullAddress;
        }

        /**
         * Despite its name, it returns the String flag, so it must be compared with "YES" rather
         * than used as a condition.
         */
        public String isDefault() {
            return isDefault;
        }
    }
}
