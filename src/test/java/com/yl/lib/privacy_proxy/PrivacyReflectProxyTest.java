/*
 * Checks ReflectProxy.invoke. Methods taken from the Other class, invoked on a TelephonyManager or
 * a WifiInfo, return the device's own values: the device id, by slot too, and the MAC address. On
 * any other receiver the given method runs as it is, with its arguments.
 */
package com.yl.lib.privacy_proxy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class PrivacyReflectProxyTest {
    /** Same method names on another class: invoking them on a device object only works when rerouted. */
    public static class Other {
        public String getDeviceId() { return "other"; }
        public String getDeviceId(int slot) { return "other" + slot; }
        public String getMacAddress() { return "other-mac"; }
    }

    @Test
    public void reroutesDeviceIdsAndInvokesTheRestAsGiven() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow TelephonyManager returns the device id only once READ_PHONE_STATE is granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("358240051111110");
        shadowOf(tm).setDeviceId(1, "358240051111128");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");

        Method deviceId = Other.class.getMethod("getDeviceId");
        // The method belongs to Other, so plain reflection on tm would fail; getting the shadow's
        // id shows the call was rerouted.
        assertEquals("358240051111110", PrivacyReflectProxy.ReflectProxy.invoke(deviceId, tm));
        assertEquals("358240051111128", PrivacyReflectProxy.ReflectProxy.invoke(
                Other.class.getMethod("getDeviceId", int.class), tm, 1));
        assertEquals("02:11:22:33:44:55", PrivacyReflectProxy.ReflectProxy.invoke(
                Other.class.getMethod("getMacAddress"), wifi));

        // Not rerouted: the method runs as given, with its arguments.
        assertEquals("other", PrivacyReflectProxy.ReflectProxy.invoke(deviceId, new Other()));
        // An unrelated method still runs normally: substring(1) of "abc" gives "bc".
        assertEquals("bc", PrivacyReflectProxy.ReflectProxy.invoke(
                String.class.getMethod("substring", int.class), "abc", 1));
    }
}
