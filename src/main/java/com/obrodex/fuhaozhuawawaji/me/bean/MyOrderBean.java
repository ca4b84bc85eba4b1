/*
 * One page of delivery orders plus the total page count. Each order lists the dolls it ships, and
 * each doll gives only its machine's image and name.
 */
package com.obrodex.fuhaozhuawawaji.me.bean;

import java.util.ArrayList;
import java.util.List;

/** A page of the member's delivery orders (sendRecord/myOrder). */
public class MyOrderBean {
    private int totalPages;
    private ArrayList<OrderList> voList;

    public int getTotalPages() {
        return totalPages;
    }

    public ArrayList<OrderList> getVoList() {
        return voList;
    }

    public static class OrderList {
        private int id;
        /** "NO" while waiting to be sent. */
        private String sendStatus;
        /** "trackingNo|carrier", or null before sending. */
        private String expressNo;
        private List<OrdersBean> dollList;

        public int getId() {
            return id;
        }

        public String getSendStatus() {
            return sendStatus;
        }

        /**
         * Splitting on '|' gives the tracking number, then the carrier; for example, "123|X"
         * yields "123" and "X". '|' is a regex metacharacter, so String.split needs it escaped.
         */
        public String getExpressNo() {
            return expressNo;
        }

        public List<OrdersBean> getDollList() {
            return dollList;
        }
    }

    public static class OrdersBean {
        private String machineImage;
        private String machineName;

        public String getMachineImage() {
            return machineImage;
        }

        public String getMachineName() {
            return machineName;
        }
    }
}
