/*
 * One page of ledger entries plus the total page count. Each entry gives its name, time, coin
 * count and a numeric type that tells a gain from a spending.
 */
package com.obrodex.fuhaozhuawawaji.me.bean;

import java.util.ArrayList;

/** A page of the coin ledger (memberAccount/accountDetails). */
public class DiamondDtlPageBean {
    private int totalPages;
    private ArrayList<DiamondDtlBean> voList;

    public int getTotalPages() {
        return totalPages;
    }

    public ArrayList<DiamondDtlBean> getVoList() {
        return voList;
    }

    public static class DiamondDtlBean {
        /** 1 is a gain, anything else a spending. */
        private int orderType;
        private String orderName;
        private String crtTime;
        /**
         * An int count whose direction comes from orderType, so orderType 1 with diamonds 20 is a
         * gain of 20.
         */
        private int diamonds;

        public int getOrderType() {
            return orderType;
        }

        public String getOrderName() {
            return orderName;
        }

        public String getCrtTime() {
            return crtTime;
        }

        public int getDiamonds() {
            return diamonds;
        }
    }
}
