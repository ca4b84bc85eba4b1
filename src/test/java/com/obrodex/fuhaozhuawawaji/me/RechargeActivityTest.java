/*
 * Robolectric tests for RechargeActivity. They cover the listed price tiers and balances, a WeChat
 * pay request followed by a paid result delivered through WXPayEntryActivity, an Alipay attempt
 * that ends cancelled, and the redirect when logged out. logIn gives the user a balance of 150 and
 * a sendamount of 50 before logging in. open waits for the tiers and the balance to load, then
 * lays the list out so its rows exist as child views.
 */
package com.obrodex.fuhaozhuawawaji.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.started;
import static standin.StandIn.text;
import static standin.StandIn.waitFor;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;
import com.obrodex.fuhaozhuawawaji.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.utils.ILog;
import com.tencent.mm.opensdk.utils.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.State;
import utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private State.User user;

    private void logIn() {
        user = standIn.state.userByPhone("13800138000");
        user.balance = 150;
        user.sendamount = 50;
        standIn.logIn(user);
    }

    /** The screen with its tiers listed and laid out. */
    private RechargeActivity open() throws InterruptedException {
        RechargeActivity a = StandIn.open(RechargeActivity.class);
        RecyclerView list = a.findViewById(R.id.recharge_sum_list);
        // Both the tier list and the balance text load asynchronously, so the wait covers both
        // before anything is read.
        waitFor(() -> list.getAdapter().getItemCount() > 0 && !text(a, R.id.balance_txt).isEmpty());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        // Without measure and layout the RecyclerView has no child views, and getChildAt would
        // return null.
        list.layout(0, 0, 480, 1600);
        return a;
    }

    private static String row(RecyclerView list, int position, int id) {
        return text(list.getChildAt(position), id);
    }

    @Test
    public void listsTheStandInsTiersAndTheBalance() throws Exception {
        logIn();
        RechargeActivity a = open();
        RecyclerView list = a.findViewById(R.id.recharge_sum_list);

        // With balance 150 and sendamount 50 the screen shows 150 and 100.
        assertEquals("150", text(a, R.id.balance_txt));
        assertEquals("100", text(a, R.id.balance_duihuan_txt));
        // the 1-yuan tier is left out
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("60", row(list, 0, R.id.recharge_diamond));
        assertEquals("￥6", row(list, 0, R.id.recharge_money));
        // The first tier shows no gift text, while tiers 1 and 3 show their own notes.
        assertEquals("", row(list, 0, R.id.gifts));
        assertEquals("(抓不到找官微教你)", row(list, 1, R.id.gifts));
        assertEquals("(已加送30币)", row(list, 3, R.id.gifts));
    }

    @Test
    public void aWeChatOrderSendsAPayReqAndAPaidResultReloadsTheBalance() throws Exception {
        List<String> sdkLog = new CopyOnWriteArrayList<>();
        // The WeChat SDK's info log is captured to see which request it was handed; the list is
        // thread-safe because the log writes and the polling need not share a thread.
        Log.setLogImpl(new ILog() {
            public void v(String tag, String msg) { }
            public void d(String tag, String msg) { }
            public void i(String tag, String msg) { sdkLog.add(msg); }
            public void w(String tag, String msg) { }
            public void e(String tag, String msg) { }
        });
        logIn();
        RechargeActivity a = open();
        View loading = a.findViewById(R.id.fl_loading);
        ((RecyclerView) a.findViewById(R.id.recharge_sum_list)).getChildAt(0).performClick();
        // the SDK takes the pay request (type 5); without WeChat installed it goes no further
        waitFor(() -> sdkLog.contains("sendReq, req type = 5"));
        assertTrue(sdkLog.contains("sendReq, req type = 5"));
        // The loading overlay stays visible while the payment is pending.
        assertEquals(View.VISIBLE, loading.getVisibility());

        user.balance = 210; // test code alone: the payment is made and notified
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).create().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        // errCode 0 is the paid result; onResp shows the success toast, hides the overlay on the
        // recharge screen and finishes the entry activity.
        entry.onResp(paid);

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(entry.isFinishing());
        // The recharge screen reloads the balance after the paid result and shows the 210 set on
        // the user.
        waitFor(() -> text(a, R.id.balance_txt).equals("210"));
        assertEquals("210", text(a, R.id.balance_txt));
    }

    @Test
    public void anAlipayPaymentEndsUnpaid() throws Exception {
        logIn();
        RechargeActivity a = open();
        View loading = a.findViewById(R.id.fl_loading);
        // Choosing Alipay hides ll_wenti, which is asserted right after.
        a.findViewById(R.id.recharge_aliypay).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_wenti).getVisibility());
        ((RecyclerView) a.findViewById(R.id.recharge_sum_list)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());

        // The Alipay attempt ends without paying: the overlay hides again, a cancel toast shows
        // and the balance stays at 150.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertEquals("150", text(a, R.id.balance_txt));
    }

    @Test
    public void aLoggedOutUserIsSentToTheChooser() throws Exception {
        UserSession.INSTANCE.clear();
        RechargeActivity a = StandIn.open(RechargeActivity.class);

        // Logged out, the screen starts the login chooser, finishes itself and shows a toast
        // asking the user to log in first.
        started(a, LoginListActiviy.class);
        assertTrue(a.isFinishing());
        assertEquals("请先登录再进行操作", ShadowToast.getTextOfLatestToast());
    }
}
