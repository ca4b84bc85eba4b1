/*
 * Tests the game socket without any screen: NettyClient, the two services' message dispatch and
 * the GameController packets against a GameServer. The GameServer's backend here is a small
 * in-memory map of balances and a list of wins. The app is pointed at it by setting the backend
 * address one port below the game server's, since the game socket uses the port after the
 * backend's. Every EventBus event is queued in posted, and next takes events off that queue in
 * order, skipping other types, until it finds the one a step expects. Teardown closes the shared
 * NettyClient so each test connects afresh.
 */
package com.obrodex.fuhaozhuawawaji.play.netty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.waitFor;

import client.NettyClient;
import com.obrodex.fuhaozhuawawaji.http.ServerAddress;
import game.GameController;
import java.io.DataInputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import standin.GameServer;
import utils.UserSession;

/** The game socket: NettyClient, the services' dispatch and GameController, against the stand-in game server. */
@RunWith(RobolectricTestRunner.class)
public class GameSocketTest {
    private static final GameController.Companion PACKETS = GameController.Companion;
    private final Map<String, Integer> balances = new ConcurrentHashMap<>();
    private final List<String> wins = Collections.synchronizedList(new ArrayList<>());
    private final BlockingQueue<Object> posted = new LinkedBlockingQueue<>();
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        server = new GameServer(new GameServer.Backend() {
            @Override
            public boolean charge(String deviceNo, String machineNo, int plays) {
                // Each play costs 10; with 25 coins one play leaves 15.
                int left = balances.getOrDefault(deviceNo, 0) - 10 * plays;
                // The charge is refused when it would go negative, and also when the device has no
                // entry at all, because put then returns null.
                return left >= 0 && balances.put(deviceNo, left) != null;
            }

            @Override
            public void grabbed(String deviceNo, String machineNo, boolean caught) {
                if (caught) {
                    wins.add(deviceNo + "@" + machineNo);
                }
            }

            @Override
            public void payout(String deviceNo, String machineNo, int coins) {
                // A payout adds to the balance, making an entry if there is none.
                balances.merge(deviceNo, coins, Integer::sum);
            }

            @Override
            public int machineId(String machineNo) {
                return 7;
            }
        }).start(0);
        // One port below the game server, because the client takes the game port as the backend
        // port plus one.
        System.setProperty(ServerAddress.PROPERTY, "127.0.0.1:" + (server.getPort() - 1));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        NettyClient.instance().close();
        System.clearProperty(ServerAddress.PROPERTY);
        server.stop();
    }

    @Subscribe
    public void onEvent(Object event) {
        posted.add(event);
    }

    @Test
    public void clawPlayerQueuesStartsIsChargedAndWinsTheGrab() throws Exception {
        balances.put("rival", 10);
        balances.put("me", 25);
        server.winEvery = 1;
        // startCommand makes the service open the shared NettyClient connection.
        ServiceController<NettyService> service = Robolectric.buildService(NettyService.class).create().startCommand(0, 1);
        waitFor(() -> NettyClient.instance().isConnected());

        UserSession.INSTANCE.setDeviceNo("rival");
        try (Socket rival = new Socket(InetAddress.getLoopbackAddress(), server.getPort())) {
            rival.getOutputStream().write(PACKETS.getStartPacket("M1"));
            // The rival's 3-byte reply is read so it holds the machine before our start is sent.
            new DataInputStream(rival.getInputStream()).readFully(new byte[3]);
            UserSession.INSTANCE.setDeviceNo("me");
            send(PACKETS.getStartPacket("M1"));
            // Our start is queued one place behind the rival.
            assertEquals(1, next(event.LineEvent.class).getPosition());
        }
        // Closing the rival's socket at the end of the try frees the machine, so our queued start
        // then succeeds.
        next(event.StartSuccessEvent.class);
        assertEquals(15, (int) balances.get("me"));

        send(PACKETS.getCatchPacket());
        next(event.GetDollEvent.class);
        // Only our grab won, since the rival never grabbed.
        assertEquals(Collections.singletonList("me@M1"), wins);
        service.destroy();
    }

    @Test
    public void pusherServiceReopensThenCoinsAreChargedPaidOutAndIdleStops() throws Exception {
        balances.put("me", 100);
        // The server stops a round after 300 ms without a coin, which ends this test with a
        // StopEvent.
        server.idleMillis = 300;
        ServiceController<NettyServicetui> service = Robolectric.buildService(NettyServicetui.class).create().startCommand(0, 1);
        waitFor(() -> NettyClient.instance().isConnected());

        UserSession.INSTANCE.setDeviceNo("me");
        NettyClient.instance().send(PACKETS.startPacket("P1"), f -> { });
        assertEquals(0, next(event.StartSuccessEvent.class).getCode());
        NettyClient.instance().send(PACKETS.directionPacket("P1", 5), f -> { });
        assertEquals(5, next(events.PlayRetEvent.class).getResult());
        assertEquals(5, next(events.OutCoinEvent.class).getCoins());
        // Five plays cost 50 and the payout adds 5: 100 - 50 + 5 = 55.
        assertEquals(55, (int) balances.get("me"));
        assertEquals(7, next(events.StopEvent.class).getCode());
        service.destroy();
    }

    @Test
    public void sendOnClosedSocketFailsItsFuture() throws Exception {
        CompletableFuture<Boolean> sent = new CompletableFuture<>();
        // No service was started, so the client has no connection and the send completes with
        // failure.
        NettyClient.instance().send(PACKETS.buildHeartbeat(), f -> sent.complete(f.isSuccess()));
        assertFalse(sent.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void messagesThatAreNotTheirsAreIgnored() throws Exception {
        // A line frame with position 3; lineNum must give -1 for every other frame.
        byte[] line = {(byte) 0xFF, 5, (byte) 0xB0, 0, 0, 0, 3};
        for (byte[] other : new byte[][]{PACKETS.buildHeartbeat(), PACKETS.topSuccessCode(),
                PACKETS.obtainDollCode(), {(byte) 0xFF, 5, (byte) 0xC1, 0, 0, 0, 3}}) {
            assertEquals(-1, PACKETS.lineNum(other));
        }
        // The move and other parsers must not claim the line frame either.
        assertTrue(PACKETS.moveTopIndex(line) < 0 && PACKETS.otherIndex(line) < 0);

        NettyService service = Robolectric.buildService(NettyService.class).get();
        // A heartbeat posts nothing and the line frame posts only its LineEvent, so the queue is
        // empty after it is taken.
        service.onMessage(PACKETS.buildHeartbeat());
        service.onMessage(line);
        assertEquals(3, next(event.LineEvent.class).getPosition());
        assertTrue(posted.isEmpty());
    }

    private void send(byte[] bytes) {
        NettyClient.instance().send(bytes, f -> { });
    }

    private <T> T next(Class<T> type) throws InterruptedException {
        // Each poll waits up to 5 s, and events of other types are dropped along the way.
        for (Object event; (event = posted.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (type.isInstance(event)) {
                return type.cast(event);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
