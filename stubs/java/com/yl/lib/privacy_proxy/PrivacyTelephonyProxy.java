// Stand-in for PrivacySentry's PrivacyTelephonyProxy (com.yl.lib.privacy_proxy): TelephonyManager ids, answered by the Android API.
package com.yl.lib.privacy_proxy;

import android.telephony.TelephonyManager;

public class PrivacyTelephonyProxy {
    /**
     * Each id passes straight to TelephonyManager, whereas PrivacySentry's proxy answers with
     * empty or cached values depending on privacy consent.
     */
    public static class TelephonyProxy {
        public static String getMeid(TelephonyManager manager) {
            return manager.getMeid();
        }

        public static String getMeid(TelephonyManager manager, int slotIndex) {
            return manager.getMeid(slotIndex);
        }

        public static String getDeviceId(TelephonyManager manager) {
            return manager.getDeviceId();
        }

        public static String getDeviceId(TelephonyManager manager, int slotIndex) {
            return manager.getDeviceId(slotIndex);
        }

        public static String getSubscriberId(TelephonyManager manager) {
            return manager.getSubscriberId();
        }

        public static String getSubscriberId(TelephonyManager manager, int subId) {
            return manager.getSubscriberId(subId);
        }

        public static String getImei(TelephonyManager manager) {
            return manager.getImei();
        }

        public static String getImei(TelephonyManager manager, int slotIndex) {
            return manager.getImei(slotIndex);
        }

        public static String getSimSerialNumber(TelephonyManager manager) {
            return manager.getSimSerialNumber();
        }

        public static String getSimSerialNumber(TelephonyManager manager, int subId) {
            return manager.getSimSerialNumber(subId);
        }
    }
}
