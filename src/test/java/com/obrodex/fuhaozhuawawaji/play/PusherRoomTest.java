/*
 * Drives the coin-pusher room under Robolectric against the StandIn rule's backend and its
 * GameServer. enter opens machine 4 with every extra the screen reads, runs the NettyServicetui it
 * asks for, and waits for the socket and the balance line. start clicks ready and waits for the
 * coin panel and the start dialog. Tests cover the real-name check that must pass before a start,
 * coin charging and payout, the server stopping an idle round, and the direction listener's
 * cancel. The raw-socket test uses the same port swap as the claw room and puts a GameServer back
 * afterwards.
 */
package com.obrodex.fuhaozhuawawaji.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.text;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.login.CheckNameActivity;
import com.obrodex.fuhaozhuawawaji.play.netty.NettyServicetui;
import client.NettyClient;
import events.MachineRetEvent;
import events.PlayRetEvent;

import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.time.Duration;

import org.greenrobot.eventbus.EventBus;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.ClawRoutes;
import standin.GameServer;
import standin.StandIn;
import standin.State;
import util.SpUtils;

/** The coin-pusher room against the stand-in backend (port P) and its game server (port P + 1). */
@RunWith(RobolectricTestRunner.class)
public class PusherRoomTest {
    @Rule
    public final StandIn standIn = new StandIn(true);
    private State.User me;

    @Before
    public void logIn() {
        me = standIn.logIn("13900000001");
    }

    /** Opens machine 4 (欢乐推币机, 5 coins a play) the way the home grid does, and runs the service it starts. */
    private CatchDollKotlinCustomTuiActivity enter() throws Exception {
        // Unlike the claw room, this screen takes its stream addresses, machine number, price and
        // name from the intent.
        Intent intent = new Intent().putExtra("machineId", 4).putExtra("imagePath", "images/doll4.png")
                .putExtra("newFrontStreamKeyFull", "rtmp://203.0.113.10:8080/live/M004_front")
                .putExtra("newSideStreamKeyFull", "rtmp://203.0.113.10:8080/live/M004_side")
                .putExtra("machineNo", "M004").putExtra("coin", 5f).putExtra("name", "欢乐推币机");
        CatchDollKotlinCustomTuiActivity activity = standIn.room(CatchDollKotlinCustomTuiActivity.class, intent).get();
        standIn.runService(activity, NettyServicetui.class);
        // The balance line reads 赢0分 followed by the user's backend balance, and it appears only
        // once the user data has loaded.
        waitFor(() -> NettyClient.instance().isConnected() && ("赢0分 余额：" + me.balance).equals(text(activity, R.id.txt_balance)));
        assertEquals("5/次", text(activity, R.id.txt_jewel));
        return activity;
    }

    private void start(CatchDollKotlinCustomTuiActivity activity) throws Exception {
        activity.findViewById(R.id.fl_ready).performClick();
        waitFor(() -> activity.findViewById(R.id.ll_catch_tui).getVisibility() == View.VISIBLE);
        // The start dialog's text is the sign that the server accepted the start.
        assertEquals("开始成功，点击下方即可投币，短内时间不投币会被下机", latestMessage());
    }

    @Test
    public void withoutAVerifiedNameTheStartOpensTheRealNameCheckAndWithOneItStarts() throws Exception {
        CatchDollKotlinCustomTuiActivity activity = enter();
        activity.findViewById(R.id.fl_ready).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no verified name stored, the ready click shows the real-name dialog and does not
        // start.
        assertEquals("您还未实名认证无法玩，请实名认证，而且你需要年满18岁", latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The positive button starts CheckNameActivity for a result, passing the user's id as
        // memberid, and the coin panel stays hidden.
        ShadowActivity.IntentForResult check = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CheckNameActivity.class.getName(), check.intent.getComponent().getClassName());
        assertEquals(me.userId, check.intent.getIntExtra("memberid", 0));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_catch_tui).getVisibility());

        // The returned key extra is saved under membernameid, after which the same ready click
        // starts a round.
        shadowOf(activity).receiveResult(check.intent, Activity.RESULT_OK, new Intent().putExtra("key", "张三110101199003074477"));
        assertEquals("张三110101199003074477", SpUtils.getString("membernameid"));
        start(activity);
    }

    @Test
    public void aCoinPressIsChargedAndThePayoutIsAddedToTheShownCoins() throws Exception {
        // Storing a verified name first lets start pass the check.
        SpUtils.putString("membernameid", "张三110101199003074477");
        CatchDollKotlinCustomTuiActivity activity = enter();
        start(activity);

        activity.findViewById(R.id.img_coin1).performClick();
        waitFor(() -> "获得金币：1".equals(text(activity, R.id.huodebi)));
        // One press costs 5 and pays out 1, so the seeded 100 becomes 96 and the line shows the 1
        // won.
        assertEquals(96, me.balance);
        assertEquals("赢1分 余额：96", text(activity, R.id.txt_balance));
    }

    @Test
    public void theServersStopAfterTheWiperAndNoCoinsShowsItsDialog() throws Exception {
        SpUtils.putString("membernameid", "张三110101199003074477");
        CatchDollKotlinCustomTuiActivity activity = enter();
        start(activity);
        // The game server then stops a round that has had no coin for 300 ms.
        standIn.game.idleMillis = 300;
        activity.findViewById(R.id.img_yushua).performClick();

        waitFor(() -> "长时间没有投币已下机,如果没人占用直接点击即可开始".equals(latestMessage()));
        // After that stop the machine is free, so ready starts a new round.
        activity.findViewById(R.id.fl_ready).performClick();
        waitFor(() -> "开始成功，点击下方即可投币，短内时间不投币会被下机".equals(latestMessage()));
    }

    @Test
    public void aMachineStatusReplyIsTakenWithoutFault() throws Exception {
        CatchDollKotlinCustomTuiActivity activity = enter();
        // An empty status reply handed straight to the subscriber method must not end the screen.
        activity.machinestat(new MachineRetEvent());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aRefusedPlayRightAfterLeavingStartsNoNewRound() throws Exception {
        SpUtils.putString("membernameid", "张三110101199003074477");
        CatchDollKotlinCustomTuiActivity activity = enter();
        start(activity);
        // Moving the looper clock on 2 s lets the start dialog settle, so it can be compared by
        // identity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AlertDialog started = ShadowAlertDialog.getLatestAlertDialog();

        activity.findViewById(R.id.fl_ready).performClick();
        // A refusal (result 0) posted right after the click must not bring up another dialog.
        EventBus.getDefault().post(new PlayRetEvent(0));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(started, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aCancelledPressStopsResendingItsDirection() throws Exception {
        int port = standIn.game.getPort();
        standIn.game.stop();
        try (ServerSocket machine = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            // The listener is tested on a bare view carrying the up id; enter only supplies a
            // context and the connected socket.
            View up = new View(enter());
            Socket socket = machine.accept();
            up.setId(R.id.img_move_up);
            RepeatDirectionTouchListener listener = new RepeatDirectionTouchListener();
            listener.onTouch(up, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            listener.onTouch(up, MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            // The down press sends one 5-byte frame, read and dropped; nothing may follow it
            // within 1.5 s.
            new DataInputStream(socket.getInputStream()).readFully(new byte[5]);
            socket.setSoTimeout(1500);
            assertThrows(SocketTimeoutException.class, () -> socket.getInputStream().read());
        }
        standIn.game = new GameServer(ClawRoutes.backend(standIn.state)).start(port);
    }

    /**
     * Null when no dialog has been shown yet.
     */
    private static String latestMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
