package com.obrodex.fuhaozhuawawaji.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.ServerAddress;
import com.obrodex.fuhaozhuawawaji.play.view.CatchSuccessDialog;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.State;
import utils.UserSession;

/** The exchange room on machine 5 (小熊玩偶（兑换）, 100 coins) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRoomTest {
    private BackendServer backend;
    private State.User me;
    private ActivityController<CatchDollKotlinCustomExchangeActivity> room;

    @Before
    public void setUp() throws Exception {
        backend = new BackendServer().start(0);
        System.setProperty(ServerAddress.PROPERTY, "127.0.0.1:" + backend.getPort());
        me = backend.state.userByPhone("13900000003");
        backend.state.sessions.put("exchange-test", me.userId);
        UserSession.INSTANCE.setCookie(BackendServer.SESSION_COOKIE + "=exchange-test");
        UserSession.INSTANCE.saveUser(new PersonalBean());
    }

    @After
    public void tearDown() {
        room.pause().stop().destroy();
        backend.stop();
        System.clearProperty(ServerAddress.PROPERTY);
    }

    private CatchDollKotlinCustomExchangeActivity enter() throws Exception {
        Intent intent = new Intent().putExtra("machineId", 5).putExtra("imagePath", "images/doll5.png");
        room = Robolectric.buildActivity(CatchDollKotlinCustomExchangeActivity.class, intent).setup();
        CatchDollKotlinCustomExchangeActivity activity = room.get();
        await(() -> "超值兑换 100 积分".equals(text(activity, R.id.txt_expenditure_jewel)));
        return activity;
    }

    @Test
    public void anExchangeWithEnoughCoinsMakesTheDollMineAndLowersTheBalance() throws Exception {
        me.balance = 150;
        CatchDollKotlinCustomExchangeActivity activity = enter();
        await(() -> "小熊玩偶（兑换）".equals(text(activity, R.id.txt_doll_name)));

        activity.findViewById(R.id.fl_duihuan).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof CatchSuccessDialog);

        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小熊玩偶（兑换）", me.dolls.get(0).get("machineName"));
        assertEquals(50, me.balance);
        assertEquals("50", text(activity, R.id.txt_balance));
    }

    @Test
    public void tooFewCoinsAreRefusedWithTheirMessage() throws Exception {
        me.balance = 150;
        CatchDollKotlinCustomExchangeActivity activity = enter();
        me.balance = 60;
        activity.findViewById(R.id.fl_duihuan).performClick();
        await(() -> "可用币不足，兑换需要 100 币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(60, me.balance);
        assertTrue(me.dolls.isEmpty());

        me.balance = 150;
        me.sendamount = 100;
        room.pause().resume();
        await(() -> "可用币(除送币)：50".equals(text(activity, R.id.txt_onlookers)));
        activity.findViewById(R.id.fl_duihuan).performClick();
        assertEquals("您已经没有余额，或者没有登陆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aLoggedOutUserIsSentToTheChooser() throws Exception {
        UserSession.INSTANCE.clear();
        Intent intent = new Intent().putExtra("machineId", 5).putExtra("imagePath", "images/doll5.png");
        room = Robolectric.buildActivity(CatchDollKotlinCustomExchangeActivity.class, intent).setup();

        assertEquals(LoginListActiviy.class.getName(), shadowOf(room.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(room.get().isFinishing());
    }

    private static String text(CatchDollKotlinCustomExchangeActivity activity, int id) {
        TextView view = activity.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
