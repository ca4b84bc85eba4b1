/*
 * Stands in for reflective Method.invoke calls so that reads of device identifiers go through
 * privacy proxy methods instead of the framework call. A call is matched on the receiver's runtime
 * type, the method name, and the count and type of its arguments. Matches cover the WifiInfo MAC
 * address, the TelephonyManager MEID, device ID, subscriber ID, IMEI and SIM serial with no
 * argument or one Int, the NetworkInterface hardware address and the BluetoothAdapter address. Any
 * other call goes to method.invoke unchanged, so it returns the real result and throws the real
 * exceptions.
 */
package com.yl.lib.privacy_proxy

import android.bluetooth.BluetoothAdapter
import android.net.wifi.WifiInfo
import android.telephony.TelephonyManager
import androidx.annotation.Keep
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.NetworkInterface

@Keep
class PrivacyReflectProxy {
    @Keep
    object ReflectProxy {
        /**
         * Static for JVM callers; it takes the Method first, then the receiver and arguments.
         * Checks run in order and the first match returns.
         */
        @JvmStatic
        @Throws(IllegalAccessException::class, InvocationTargetException::class)
        fun invoke(method: Method, proxy: Any?, vararg args: Any?): Any? {

            // Matching uses the name string and argument count, not the Method's declaring class,
            // so getMacAddress called with arguments falls through to the real call.
            if (proxy is WifiInfo && "getMacAddress" == method.name && args.isEmpty()) {
                return PrivacyProxyCall.Proxy.getMacAddress(proxy)
            }
            if (proxy is TelephonyManager) {
                if ("getMeid" == method.name && args.isEmpty()) {
                    return PrivacyTelephonyProxy.TelephonyProxy.getMeid(proxy)
                }
                // A one-argument form is routed only when that argument is an Int. getImei(0) goes
                // to getImei(proxy, 0), but a null argument fails the check and falls through.
                if ("getMeid" == method.name && args.size == 1 && args[0] is Int) {
                    return PrivacyTelephonyProxy.TelephonyProxy.getMeid(proxy, args[0] as Int)
                }
                if ("getDeviceId" == method.name && args.isEmpty()) {
                    return PrivacyTelephonyProxy.TelephonyProxy.getDeviceId(proxy)
                }
                if ("getDeviceId" == method.name && args.size == 1 && args[0] is Int) {
                    return PrivacyTelephonyProxy.TelephonyProxy.getDeviceId(proxy, args[0] as Int)
                }
                if ("getSubscriberId" == method.name && args.isEmpty()) {
                    return PrivacyTelephonyProxy.TelephonyProxy.getSubscriberId(proxy)
                }
                if ("getSubscriberId" == method.name && args.size == 1 && args[0] is Int) {
                    return PrivacyTelephonyProxy.TelephonyProxy.getSubscriberId(proxy, args[0] as Int)
                }
                if ("getImei" == method.name && args.isEmpty()) {
                    return PrivacyTelephonyProxy.TelephonyProxy.getImei(proxy)
                }
                if ("getImei" == method.name && args.size == 1 && args[0] is Int) {
                    return PrivacyTelephonyProxy.TelephonyProxy.getImei(proxy, args[0] as Int)
                }
                if ("getSimSerialNumber" == method.name && args.isEmpty()) {
                    return PrivacyTelephonyProxy.TelephonyProxy.getSimSerialNumber(proxy)
                }
                if ("getSimSerialNumber" == method.name && args.size == 1 && args[0] is Int) {
                    return PrivacyTelephonyProxy.TelephonyProxy.getSimSerialNumber(proxy, args[0] as Int)
                }
            }
            if (proxy is NetworkInterface) {
                if ("getHardwareAddress" == method.name && args.isEmpty()) {
                    return PrivacyProxyCall.Proxy.getHardwareAddress(proxy)
                }
            }
            if (proxy is BluetoothAdapter) {
                if ("getAddress" == method.name && args.isEmpty()) {
                    return PrivacyProxyCall.Proxy.getAddress(proxy)
                }
            }
            // Spreads the vararg array back out so the real method gets the original arguments.
            return method.invoke(proxy, *args)
        }
    }
}
