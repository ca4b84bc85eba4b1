/*
 * Drives the claw-machine room screen end to end under Robolectric. Each test logs a seeded user
 * into the StandIn rule's backend and opens machine 1 with the extras the home grid passes. It
 * then runs the NettyService the screen asks for and waits until the game socket is connected and
 * the price is shown. Tests then act on the views and check the screen, the backend State
 * (balance, ledger, catch records, dolls) and, for the direction buttons, the raw frames the app
 * writes. To see those frames, a test stops the rule's GameServer, listens on its port with a
 * plain ServerSocket, and starts a fresh GameServer on that port afterwards so teardown still has
 * one to stop.
 */
package com.obrodex.fuhaozhuawawaji.play;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.text;
import static standin.StandIn.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import client.NettyClient;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.play.netty.NettyService;
import com.obrodex.fuhaozhuawawaji.play.view.CatchSuccessDialog;
import game.GameController;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ClawRoutes;
import standin.GameServer;
import standin.StandIn;
import standin.State;
import utils.UserSession;

/** The claw room against the stand-in backend (port P) and its game server (port P + 1). */
@RunWith(RobolectricTestRunner.class)
public class ClawRoomTest {
    /**
     * Short alias for the Kotlin companion, so tests build the same start and catch packets the
     * app sends.
     */
    private static final GameController.Companion PACKETS = GameController.Companion;
    @Rule
    public final StandIn standIn = new StandIn(true);
    private State.User me;

    @Before
    public void logIn() {
        // The phone number picks a seeded user; logIn gives it a backend session and puts its
        // cookie and profile in UserSession before any screen opens.
        me = standIn.logIn("13900000001");
    }

    /** Opens machine 1 (草莓熊公仔, 10 coins a play) the way the home grid does, and runs the service it starts. */
    private CatchDollKotlinCustomActivity enter() throws Exception {
        Intent intent = new Intent().putExtra("machineId", 1).putExtra("imagePath", "images/doll1.png");
        CatchDollKotlinCustomActivity activity = standIn.room(CatchDollKotlinCustomActivity.class, intent).get();
        // runService checks that the screen's next started service is NettyService and runs it
        // until teardown; without it no game socket opens and the wait below would time out.
        standIn.runService(activity, NettyService.class);
        // The price text comes over HTTP on OkHttp threads while the socket connects on its own,
        // so the wait needs both before a test acts.
        waitFor(() -> NettyClient.instance().isConnected() && "10币/次".equals(text(activity, R.id.txt_expenditure_jewel)));
        return activity;
    }

    @Test
    public void enteringShowsTheMachineAndBalanceAndConnectsTheGameSocket() throws Exception {
        CatchDollKotlinCustomActivity activity = enter();
        assertEquals(String.valueOf(me.balance), text(activity, R.id.txt_balance));
        waitFor(() -> "草莓熊公仔".equals(text(activity, R.id.txt_doll_name)));
    }

    @Test
    public void readyQueuesBehindAPlayerThenTheStartCountsDownAndCharges() throws Exception {
        // The rival's start packet is built while the device number names the second user, so the
        // game server charges and records that user, as the check on its catch record at the end
        // shows.
        UserSession.INSTANCE.setDeviceNo(String.valueOf(standIn.state.userByPhone("13900000002").userId));
        try (Socket rival = new Socket(InetAddress.getLoopbackAddress(), standIn.game.getPort())) {
            // The rival takes machine M001 first, so our ready click must queue behind it.
            rival.getOutputStream().write(PACKETS.getStartPacket("M001"));
            // Reading its reply frame makes sure the rival's start is settled before the room
            // opens.
            nextFrame(rival.getInputStream());
            CatchDollKotlinCustomActivity activity = enter();

            activity.findViewById(R.id.fl_ready).performClick();
            waitFor(() -> "前面有 1 人".equals(text(activity, R.id.txt_line_number)));
            // The rival's grab ends its round and frees the machine, which lets our queued start
            // go through.
            rival.getOutputStream().write(PACKETS.getCatchPacket());
            waitFor(() -> activity.findViewById(R.id.ll_catch).getVisibility() == View.VISIBLE);

            // The countdown starts at 30 seconds and may already have ticked once when this runs.
            assertTrue(text(activity, R.id.txt_time).matches("(29|30)s"));
            // One 10-coin play takes the seeded 100 down to 90, and the shown balance must follow.
            assertEquals(90, me.balance);
            assertEquals("90", text(activity, R.id.txt_balance));
            assertEquals(Arrays.asList(2, 10), Arrays.asList(me.ledger.get(0).get("orderType"), me.ledger.get(0).get("diamonds")));
            assertEquals("NO", standIn.state.userByPhone("13900000002").catchRecords.get(0).get("isCatch"));
        }
    }

    @Test
    public void eachDirectionButtonSendsItsOwnMove() throws Exception {
        int port = standIn.game.getPort();
        // Stopping the game server frees its port for the ServerSocket that plays the machine.
        standIn.game.stop();
        try (ServerSocket machine = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            CatchDollKotlinCustomActivity activity = enter();
            // Accepting after enter works because the app's connection waits in the backlog of 1,
            // which is why enter already saw it connected.
            InputStream in = machine.accept().getInputStream();
            // Pairs of view id and the direction code each button must put in its frame.
            int[][] buttons = {{R.id.img_move_up, 1}, {R.id.img_move_down, 2}, {R.id.img_move_left, 3}, {R.id.img_move_right, 4}};
            for (int[] button : buttons) {
                touch(activity.findViewById(button[0]));
                // Each tap must give exactly one frame {FF, 3, 5, code, 1}; any extra or repeated
                // frame would be read by the next round and fail its check.
                assertArrayEquals(new byte[]{(byte) 0xFF, 3, 5, (byte) button[1], 1}, nextFrame(in));
            }
        }
        // A new GameServer on the same port and State gives the rule's teardown a running server
        // to stop.
        standIn.game = new GameServer(ClawRoutes.backend(standIn.state)).start(port);
    }

    @Test
    public void aCancelledPressStopsResendingItsMove() throws Exception {
        int port = standIn.game.getPort();
        standIn.game.stop();
        try (ServerSocket machine = new ServerSocket(port, 1, InetAddress.getLoopbackAddress())) {
            CatchDollKotlinCustomActivity activity = enter();
            Socket socket = machine.accept();
            View up = activity.findViewById(R.id.img_move_up);
            up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
            // The press itself sends one frame, which is read and dropped.
            nextFrame(socket.getInputStream());
            socket.setSoTimeout(1500);
            // No further byte within 1.5 s shows that the cancel stopped the repeating move.
            assertThrows(SocketTimeoutException.class, () -> socket.getInputStream().read());
        }
        standIn.game = new GameServer(ClawRoutes.backend(standIn.state)).start(port);
    }

    @Test
    public void theFrontCropEnlargesTheFrontStreamByItsShareOfTheFrame() throws Exception {
        // The first two adjust values add 10% and 5% of the frame's height to the front stream.
        standIn.state.machines.get(1).frontAdjust = new float[]{0.1f, 0.05f, 0f, 0f};
        View front = enter().findViewById(R.id.videoPlayerIJK_front);
        // The height stays MATCH_PARENT until the machine data arrives and the crop is applied.
        waitFor(() -> front.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT);
        int frame = ((View) front.getParent()).getHeight();
        assertTrue(frame > 0);
        // With a frame 800 high the front view becomes (int)(800 + 80 + 40) = 920.
        assertEquals((int) (frame + frame * 0.1f + frame * 0.05f), front.getLayoutParams().height);
    }

    @Test
    public void aWinningGrabShowsTheSuccessDialogAndTheDollIsMine() throws Exception {
        // With winEvery at 1 the game server makes each grab a win.
        standIn.game.winEvery = 1;
        CatchDollKotlinCustomActivity activity = enter();
        activity.findViewById(R.id.fl_ready).performClick();
        waitFor(() -> activity.findViewById(R.id.ll_catch).getVisibility() == View.VISIBLE);

        // The catch button answers to touch events, so a full down-and-up is sent, not
        // performClick.
        touch(activity.findViewById(R.id.img_catch));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CatchSuccessDialog);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("获得娃娃：草莓熊公仔", ((TextView) dialog.findViewById(R.id.txt_success_doll)).getText().toString());
        assertEquals("草莓熊公仔", me.dolls.get(0).get("machineName"));
        assertEquals("YES", me.catchRecords.get(0).get("isCatch"));
    }

    @Test
    public void tooSmallABalanceIsRefused() throws Exception {
        // Five coins is below the 10-coin price.
        me.balance = 5;
        CatchDollKotlinCustomActivity activity = enter();
        activity.findViewById(R.id.fl_ready).performClick();
        // Idling lets the refusal toast be posted before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("您已经没有余额，或者没有登陆", ShadowToast.getTextOfLatestToast());
        // Sleeping, then idling again, gives any late reply time to land, so the hidden queue line
        // and the untouched balance mean nothing was started.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.txt_line_number).getVisibility());
        assertEquals(5, me.balance);
    }

    /**
     * A down then up event, for buttons driven by touch listeners rather than click listeners.
     */
    private static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** One whole frame: FF, the length, then that many bytes. */
    private static byte[] nextFrame(InputStream in) throws Exception {
        DataInputStream data = new DataInputStream(in);
        byte[] head = new byte[2];
        data.readFully(head);
        // The second byte is read unsigned as the body length; a head {FF, 3} gives a 5-byte
        // frame, and 3 more bytes are then read into it.
        byte[] frame = Arrays.copyOf(head, 2 + (head[1] & 0xFF));
        data.readFully(frame, 2, frame.length - 2);
        return frame;
    }
}
