package com.obrodex.fuhaozhuawawaji.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.ServerAddress;
import com.obrodex.fuhaozhuawawaji.login.CheckNameActivity;
import com.obrodex.fuhaozhuawawaji.play.netty.NettyServicetui;
import connection.ConnectionHolder;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BackendServer;
import standin.ClawRoutes;
import standin.GameServer;
import standin.State;
import util.SpUtils;
import utils.UserSession;

/** The coin-pusher room against the stand-in backend (port P) and its game server (port P + 1). */
@RunWith(RobolectricTestRunner.class)
public class PusherRoomTest {
    private BackendServer backend;
    private GameServer game;
    private State.User me;
    private ActivityController<CatchDollKotlinCustomTuiActivity> room;
    private ServiceController<NettyServicetui> service;

    @Before
    public void setUp() throws Exception {
        while (game == null) {
            backend = new BackendServer().start(0);
            try {
                game = new GameServer(ClawRoutes.backend(backend.state)).start(backend.getPort() + 1);
            } catch (Exception portTaken) {
                backend.stop();
            }
        }
        System.setProperty(ServerAddress.PROPERTY, "127.0.0.1:" + backend.getPort());
        me = backend.state.userByPhone("13900000001");
        backend.state.sessions.put("pusher-test", me.userId);
        UserSession.INSTANCE.setCookie(BackendServer.SESSION_COOKIE + "=pusher-test");
        UserSession.INSTANCE.saveUser(new PersonalBean());
    }

    @After
    public void tearDown() {
        if (room != null) {
            room.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        ConnectionHolder.INSTANCE.disconnect();
        game.stop();
        backend.stop();
        System.clearProperty(ServerAddress.PROPERTY);
    }

    /** Opens machine 4 (欢乐推币机, 5 coins a play) the way the home grid does, and runs the service it starts. */
    private CatchDollKotlinCustomTuiActivity enter() throws Exception {
        Intent intent = new Intent().putExtra("machineId", 4).putExtra("imagePath", "images/doll4.png")
                .putExtra("newFrontStreamKeyFull", "rtmp://203.0.113.10:8080/live/M004_front")
                .putExtra("newSideStreamKeyFull", "rtmp://203.0.113.10:8080/live/M004_side")
                .putExtra("machineNo", "M004").putExtra("coin", 5f).putExtra("name", "欢乐推币机");
        room = Robolectric.buildActivity(CatchDollKotlinCustomTuiActivity.class, intent).setup();
        CatchDollKotlinCustomTuiActivity activity = room.get();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(NettyServicetui.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(NettyServicetui.class, started).create().startCommand(0, 1);
        await(() -> ConnectionHolder.INSTANCE.isConnected() && ("赢0分 余额：" + me.balance).equals(text(activity, R.id.txt_balance)));
        assertEquals("5/次", text(activity, R.id.txt_jewel));
        return activity;
    }

    private void start(CatchDollKotlinCustomTuiActivity activity) throws Exception {
        activity.findViewById(R.id.fl_ready).performClick();
        await(() -> activity.findViewById(R.id.ll_catch_tui).getVisibility() == View.VISIBLE);
        assertEquals("开始成功，点击下方即可投币，短内时间不投币会被下机", latestMessage());
    }

    @Test
    public void withoutAVerifiedNameTheStartOpensTheRealNameCheckAndWithOneItStarts() throws Exception {
        CatchDollKotlinCustomTuiActivity activity = enter();
        activity.findViewById(R.id.fl_ready).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您还未实名认证无法玩，请实名认证，而且你需要年满18岁", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CheckNameActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(me.userId, check.intent.getIntExtra("memberid", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_catch_tui).getVisibility());

        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, new Intent().putExtra("key", "张三110101199003074477"));
        assertEquals("张三110101199003074477", SpUtils.getString("membernameid"));
        start(activity);
    }

    @Test
    public void aCoinPressIsChargedAndThePayoutIsAddedToTheShownCoins() throws Exception {
        SpUtils.putString("membernameid", "张三110101199003074477");
        CatchDollKotlinCustomTuiActivity activity = enter();
        start(activity);

        activity.findViewById(R.id.img_coin1).performClick();
        await(() -> "获得金币：1".equals(text(activity, R.id.huodebi)));
        assertEquals(96, me.balance);
        assertEquals("赢1分 余额：96", text(activity, R.id.txt_balance));
    }

    @Test
    public void theServersStopAfterTheWiperAndNoCoinsShowsItsDialog() throws Exception {
        SpUtils.putString("membernameid", "张三110101199003074477");
        CatchDollKotlinCustomTuiActivity activity = enter();
        start(activity);
        game.idleMillis = 300;
        activity.findViewById(R.id.img_yushua).performClick();

        await(() -> "长时间没有投币已下机,如果没人占用直接点击即可开始".equals(latestMessage()));
    }

    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static String text(Activity activity, int id) {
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
