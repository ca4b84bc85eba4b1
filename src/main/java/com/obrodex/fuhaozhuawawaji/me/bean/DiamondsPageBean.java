/*
 * The tiers sit in voList. Each Diamond keeps its code, coin count and price as strings, so
 * amounts need parsing before any arithmetic.
 */
package com.obrodex.fuhaozhuawawaji.me.bean;

import java.util.ArrayList;

/** The recharge tiers (memberAccount/payDetails). */
public class DiamondsPageBean {
    private ArrayList<Diamond> voList;

    public ArrayList<Diamond> getVoList() {
        return voList;
    }

    public static class Diamond {
        private String code;
        private String diamonds;
        private String payMoney;

        public String getCode() {
            return code;
        }

        public String getDiamonds() {
            return diamonds;
        }

        public String getPayMoney() {
            return payMoney;
        }
    }
}
