// Stand-in for PrivacySentry's PrivacyProxyCall (com.yl.lib.privacy_proxy): the calls PrivacyReflectProxy reroutes, answered by the Android API.
package com.yl.lib.privacy_proxy;

import android.bluetooth.BluetoothAdapter;
import android.net.wifi.WifiInfo;

import java.net.NetworkInterface;
import java.net.SocketException;

public class PrivacyProxyCall {
    /**
     * Passes straight to Android; the library first checks privacy consent and caches.
     */
    public static class Proxy {
        public static String getMacAddress(WifiInfo info) {
            return info.getMacAddress();
        }

        public static byte[] getHardwareAddress(NetworkInterface networkInterface) throws SocketException {
            return networkInterface.getHardwareAddress();
        }

        public static String getAddress(BluetoothAdapter adapter) {
            return adapter.getAddress();
        }
    }
}
