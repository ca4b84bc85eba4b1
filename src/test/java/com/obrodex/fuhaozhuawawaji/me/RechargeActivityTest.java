package com.obrodex.fuhaozhuawawaji.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.ServerAddress;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;
import com.obrodex.fuhaozhuawawaji.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.utils.ILog;
import com.tencent.mm.opensdk.utils.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.State;
import utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class RechargeActivityTest {

    private BackendServer server;
    private State.User user;

    @Before
    public void startStandIn() throws Exception {
        server = new BackendServer().start(0);
        System.setProperty(ServerAddress.PROPERTY, "127.0.0.1:" + server.getPort());
    }

    @After
    public void stopStandIn() {
        server.stop();
        System.clearProperty(ServerAddress.PROPERTY);
    }

    private void logIn() {
        user = server.state.userByPhone("13800138000");
        user.balance = 150;
        user.sendamount = 50;
        server.state.sessions.put("sid1", user.userId);
        UserSession.INSTANCE.setCookie(BackendServer.SESSION_COOKIE + "=sid1; Path=/");
        UserSession.INSTANCE.saveUser(new Gson().fromJson(new Gson().toJson(user.personal()), PersonalBean.class));
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(RechargeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen with its tiers listed and laid out. */
    private RechargeActivity open() throws InterruptedException {
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        RecyclerView list = a.findViewById(R.id.recharge_sum_list);
        idleUntil(() -> list.getAdapter().getItemCount() > 0 && !text(a, R.id.balance_txt).isEmpty());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return a;
    }

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStandInsTiersAndTheBalance() throws Exception {
        logIn();
        RechargeActivity a = open();
        RecyclerView list = a.findViewById(R.id.recharge_sum_list);

        assertEquals("150", text(a, R.id.balance_txt));
        assertEquals("100", text(a, R.id.balance_duihuan_txt));
        // the 1-yuan tier is left out
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("60", row(list, 0, R.id.recharge_diamond));
        assertEquals("￥6", row(list, 0, R.id.recharge_money));
        assertEquals("", row(list, 0, R.id.gifts));
        assertEquals("(抓不到找官微教你)", row(list, 1, R.id.gifts));
        assertEquals("(已加送30币)", row(list, 3, R.id.gifts));
    }

    @Test
    public void aWeChatOrderSendsAPayReqAndAPaidResultReloadsTheBalance() throws Exception {
        List<String> sdkLog = new CopyOnWriteArrayList<>();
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
        idleUntil(() -> sdkLog.contains("sendReq, req type = 5"));
        assertTrue(sdkLog.contains("sendReq, req type = 5"));
        assertEquals(View.VISIBLE, loading.getVisibility());

        user.balance = 210; // test code alone: the payment is made and notified
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).create().get();
        PayResp paid = new PayResp();
        paid.errCode = 0;
        entry.onResp(paid);

        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, loading.getVisibility());
        assertTrue(entry.isFinishing());
        idleUntil(() -> text(a, R.id.balance_txt).equals("210"));
        assertEquals("210", text(a, R.id.balance_txt));
    }

    @Test
    public void anAlipayPaymentEndsUnpaid() throws Exception {
        logIn();
        RechargeActivity a = open();
        View loading = a.findViewById(R.id.fl_loading);
        a.findViewById(R.id.recharge_aliypay).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.ll_wenti).getVisibility());
        ((RecyclerView) a.findViewById(R.id.recharge_sum_list)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, loading.getVisibility());

        idleUntil(() -> loading.getVisibility() == View.GONE);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals("支付取消", ShadowToast.getTextOfLatestToast());
        assertEquals("150", text(a, R.id.balance_txt));
    }

    @Test
    public void aLoggedOutUserIsSentToTheChooser() {
        UserSession.INSTANCE.clear();
        RechargeActivity a = Robolectric.buildActivity(RechargeActivity.class).setup().get();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(LoginListActiviy.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("请先登录再进行操作", ShadowToast.getTextOfLatestToast());
    }
}
