package com.obrodex.fuhaozhuawawaji.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import client.NettyClient;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.ServerAddress;
import com.obrodex.fuhaozhuawawaji.play.netty.NettyService;
import com.obrodex.fuhaozhuawawaji.play.view.CatchSuccessDialog;
import game.GameController;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.ClawRoutes;
import standin.GameServer;
import standin.State;
import utils.UserSession;

/** The claw room against the stand-in backend (port P) and its game server (port P + 1). */
@RunWith(RobolectricTestRunner.class)
public class ClawRoomTest {
    private static final GameController.Companion PACKETS = GameController.Companion;
    private BackendServer backend;
    private GameServer game;
    private State.User me;
    private ActivityController<CatchDollKotlinCustomActivity> room;
    private ServiceController<NettyService> service;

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
        backend.state.sessions.put("claw-test", me.userId);
        UserSession.INSTANCE.setCookie(BackendServer.SESSION_COOKIE + "=claw-test");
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
        NettyClient.instance().close();
        game.stop();
        backend.stop();
        System.clearProperty(ServerAddress.PROPERTY);
    }

    /** Opens machine 1 (草莓熊公仔, 10 coins a play) the way the home grid does, and runs the service it starts. */
    private CatchDollKotlinCustomActivity enter() throws Exception {
        Intent intent = new Intent().putExtra("machineId", 1).putExtra("imagePath", "images/doll1.png");
        room = Robolectric.buildActivity(CatchDollKotlinCustomActivity.class, intent).setup();
        CatchDollKotlinCustomActivity activity = room.get();
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(NettyService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(NettyService.class, started).create().startCommand(0, 1);
        await(() -> NettyClient.instance().isConnected() && "10币/次".equals(text(activity, R.id.txt_expenditure_jewel)));
        return activity;
    }

    @Test
    public void enteringShowsTheMachineAndBalanceAndConnectsTheGameSocket() throws Exception {
        CatchDollKotlinCustomActivity activity = enter();
        assertEquals(String.valueOf(me.balance), text(activity, R.id.txt_balance));
        await(() -> "草莓熊公仔".equals(text(activity, R.id.txt_doll_name)));
    }

    @Test
    public void readyQueuesBehindAPlayerThenTheStartCountsDownAndCharges() throws Exception {
        UserSession.INSTANCE.setDeviceNo(String.valueOf(backend.state.userByPhone("13900000002").userId));
        try (Socket rival = new Socket(InetAddress.getLoopbackAddress(), game.getPort())) {
            rival.getOutputStream().write(PACKETS.getStartPacket("M001"));
            nextFrame(rival.getInputStream());
            CatchDollKotlinCustomActivity activity = enter();

            activity.findViewById(R.id.fl_ready).performClick();
            await(() -> "前面有 1 人".equals(text(activity, R.id.txt_line_number)));
            rival.getOutputStream().write(PACKETS.getCatchPacket());
            await(() -> activity.findViewById(R.id.ll_catch).getVisibility() == View.VISIBLE);

            assertTrue(text(activity, R.id.txt_time).matches("(29|30)s"));
            assertEquals(90, me.balance);
            assertEquals("90", text(activity, R.id.txt_balance));
        }
    }

    @Test
    public void eachDirectionButtonSendsItsOwnMove() throws Exception {
        int port = game.getPort();
        game.stop();
        try (ServerSocket machine = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            CatchDollKotlinCustomActivity activity = enter();
            InputStream in = machine.accept().getInputStream();
            int[][] buttons = {{R.id.img_move_up, 1}, {R.id.img_move_down, 2}, {R.id.img_move_left, 3}, {R.id.img_move_right, 4}};
            for (int[] button : buttons) {
                touch(activity.findViewById(button[0]));
                assertArrayEquals(new byte[]{(byte) 0xFF, 3, 5, (byte) button[1], 1}, nextFrame(in));
            }
        }
        game = new GameServer(ClawRoutes.backend(backend.state)).start(port);
    }

    @Test
    public void aWinningGrabShowsTheSuccessDialogAndTheDollIsMine() throws Exception {
        game.winEvery = 1;
        CatchDollKotlinCustomActivity activity = enter();
        activity.findViewById(R.id.fl_ready).performClick();
        await(() -> activity.findViewById(R.id.ll_catch).getVisibility() == View.VISIBLE);

        touch(activity.findViewById(R.id.img_catch));
        await(() -> ShadowDialog.getLatestDialog() instanceof CatchSuccessDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("获得娃娃：草莓熊公仔", ((TextView) dialog.findViewById(R.id.txt_success_doll)).getText().toString());
        assertEquals("草莓熊公仔", me.dolls.get(0).get("machineName"));
        assertEquals("YES", me.catchRecords.get(0).get("isCatch"));
    }

    @Test
    public void tooSmallABalanceIsRefused() throws Exception {
        me.balance = 5;
        CatchDollKotlinCustomActivity activity = enter();
        activity.findViewById(R.id.fl_ready).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("您已经没有余额，或者没有登陆", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.txt_line_number).getVisibility());
        assertEquals(5, me.balance);
    }

    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** One whole frame: FF, the length, then that many bytes. */
    private static byte[] nextFrame(InputStream in) throws Exception {
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[2];
        data.readFully(head);
        byte[] frame = Arrays.copyOf(head, 2 + (head[1] & 0xFF));
        data.readFully(frame, 2, frame.length - 2);
        return frame;
    }

    private static String text(CatchDollKotlinCustomActivity activity, int id) {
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
