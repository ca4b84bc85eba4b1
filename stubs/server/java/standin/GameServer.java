// Stand-in for the game server that commands the claw and coin-pusher machines: the app's game-socket protocol on loopback.
package standin;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.LengthFieldBasedFrameDecoder;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Frames as game.GameController describes them. Each machine (by machineNo) has one player and a
 * queue; a start joins it, and the head of the queue plays once the machine is free. A claw round
 * is charged one play when it starts and ends with its grab: every {@link #winEvery}-th grab on a
 * machine wins. A coin-pusher round is charged per play as coins are inserted, pays out
 * {@link #payoutPerPlay} coins per play charged, and is stopped after {@link #idleMillis} without
 * coins. Everything runs on one thread.
 */
public final class GameServer {

    /** What the game server asks of the backend's shared state. */
    public interface Backend {
        /** Takes plays x the machine's price from the player's balance; false, taking nothing, when short. */
        boolean charge(String deviceNo, String machineNo, int plays);

        /** A claw round's grab: a catch record for the player, and the doll when caught. */
        void grabbed(String deviceNo, String machineNo, boolean caught);

        /** Coins a pusher paid out, added to the player's balance. */
        void payout(String deviceNo, String machineNo, int coins);

        /** The machine's id, which the pusher room compares with a stop. */
        int machineId(String machineNo);
    }

    public volatile int winEvery = 3;
    public volatile int payoutPerPlay = 1;
    public volatile long idleMillis = 60_000;

    private final Backend backend;
    private final Map<String, Machine> machines = new HashMap<>();
    private EventLoopGroup group;
    private Channel server;

    public GameServer(Backend backend) {
        this.backend = backend;
    }

    /** Listens on the loopback port (0: a free one). */
    public GameServer start(int port) throws InterruptedException {
        group = new NioEventLoopGroup(1);
        server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new LengthFieldBasedFrameDecoder(257, 1, 1), new Session());
                    }
                })
                .bind(InetAddress.getLoopbackAddress(), port).sync().channel();
        return this;
    }

    public int getPort() {
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    public void stop() {
        server.close().syncUninterruptibly();
        group.shutdownGracefully(0, 1, TimeUnit.SECONDS).syncUninterruptibly();
    }

    private static final class Machine {
        Session player;
        final List<Session> waiting = new ArrayList<>();
        int grabs;
    }

    /** Starts whoever is next while the machine is free, then tells the rest their place. */
    private void advance(Machine m) {
        while (m.player == null && !m.waiting.isEmpty()) {
            m.waiting.remove(0).begin(m);
        }
        for (int i = 0; i < m.waiting.size(); i++) {
            m.waiting.get(i).number(0xB0, i + 1);
        }
    }

    private final class Session extends SimpleChannelInboundHandler<ByteBuf> {
        private ChannelHandlerContext ctx;
        private Machine machine;
        private String machineNo;
        private String deviceNo;
        private boolean pusher;
        private ScheduledFuture<?> idle;

        @Override
        public void handlerAdded(ChannelHandlerContext ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, ByteBuf frame) {
            frame.skipBytes(2);
            int cmd = frame.readUnsignedByte();
            boolean playing = machine != null && machine.player == this;
            switch (cmd) {
                case 0x02: // claw start
                case 0x06: // pusher start
                    join(frame.toString(StandardCharsets.UTF_8), cmd == 0x06);
                    break;
                case 0x03: // leave the queue
                    leave();
                    break;
                case 0x04: // grab; the pusher's stop
                    if (playing && pusher) {
                        leave();
                    } else if (playing) {
                        grab();
                    }
                    break;
                case 0x05: // move
                    if (playing) {
                        send(0xA0, frame.readByte());
                    }
                    break;
                case 0x07: // coins
                    coins(playing ? frame.readUnsignedByte() : 0);
                    break;
                case 0x08: // wiper
                    if (playing) {
                        watchIdle();
                    }
                    break;
                default: // heartbeat
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            leave();
        }

        private void join(String player, boolean pusher) {
            if (machine != null) {
                end(machine);
            }
            int colon = player.lastIndexOf(':');
            machineNo = player.substring(0, colon);
            deviceNo = player.substring(colon + 1);
            this.pusher = pusher;
            machine = machines.computeIfAbsent(machineNo, k -> new Machine());
            machine.waiting.add(this);
            advance(machine);
        }

        private void begin(Machine m) {
            if (!pusher && !backend.charge(deviceNo, machineNo, 1)) {
                machine = null;
                number(0xB0, -2);
                return;
            }
            m.player = this;
            send(0xA1);
            if (pusher) {
                number(0xC4, 0);
                watchIdle();
            }
        }

        /** Leaves the queue or ends the round; -2 tells the player. */
        private void leave() {
            Machine m = machine;
            if (m == null) {
                return;
            }
            end(m);
            if (ctx.channel().isActive()) {
                number(0xB0, -2);
            }
        }

        private void end(Machine m) {
            machine = null;
            if (idle != null) {
                idle.cancel(false);
            }
            if (m.player == this) {
                m.player = null;
            }
            m.waiting.remove(this);
            advance(m);
        }

        private void grab() {
            Machine m = machine;
            send(0xA3);
            boolean caught = ++m.grabs % winEvery == 0;
            backend.grabbed(deviceNo, machineNo, caught);
            if (caught) {
                send(0xA4);
            }
            end(m);
        }

        private void coins(int plays) {
            if (plays == 0 || !backend.charge(deviceNo, machineNo, plays)) {
                number(0xC2, 0);
                return;
            }
            watchIdle();
            number(0xC2, plays);
            number(0xC3, 0);
            int coins = plays * payoutPerPlay;
            if (coins > 0) {
                backend.payout(deviceNo, machineNo, coins);
                number(0xC3, 2);
                number(0xC5, coins);
            }
        }

        private void watchIdle() {
            if (idle != null) {
                idle.cancel(false);
            }
            idle = ctx.executor().schedule(() -> {
                leave();
                number(0xC6, backend.machineId(machineNo));
            }, idleMillis, TimeUnit.MILLISECONDS);
        }

        private void send(int cmd, byte... data) {
            ctx.writeAndFlush(Unpooled.buffer().writeByte(0xFF).writeByte(data.length + 1).writeByte(cmd).writeBytes(data));
        }

        private void number(int cmd, int value) {
            ctx.writeAndFlush(Unpooled.buffer().writeByte(0xFF).writeByte(5).writeByte(cmd).writeInt(value));
        }
    }
}
