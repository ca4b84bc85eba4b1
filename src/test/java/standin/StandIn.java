package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import com.google.gson.Gson;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.ServerAddress;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import client.NettyClient;
import utils.UserSession;

/**
 * Test rule: the stand-in backend on a free loopback port (its game server on the next one, if asked), the app
 * pointed at it, rooms and services closed at the end; and the waits and look-ups the tests share.
 */
public class StandIn extends ExternalResource {
    private final boolean withGame;
    private final List<Runnable> ends = new ArrayList<>();
    public BackendServer server;
    public State state;
    public GameServer game;

    public StandIn(boolean withGame) {
        this.withGame = withGame;
    }

    public StandIn() {
        this(false);
    }

    @Override
    protected void before() throws Exception {
        do {
            server = new BackendServer().start(0);
            try {
                game = withGame ? new GameServer(ClawRoutes.backend(server.state)).start(server.getPort() + 1) : null;
            } catch (Exception portTaken) {
                server.stop();
            }
        } while (withGame && game == null);
        state = server.state;
        System.setProperty(ServerAddress.PROPERTY, "127.0.0.1:" + server.getPort());
    }

    @Override
    protected void after() {
        ends.forEach(Runnable::run);
        if (game != null) {
            NettyClient.instance().close();
            game.stop();
        }
        server.stop();
        System.clearProperty(ServerAddress.PROPERTY);
    }

    /** The member logged in: a session the stand-in knows, its cookie and profile in UserSession. */
    public State.User logIn(State.User member) {
        state.sessions.put("sid" + member.userId, member.userId);
        UserSession.INSTANCE.setCookie(BackendServer.SESSION_COOKIE + "=sid" + member.userId);
        UserSession.INSTANCE.saveUser(new Gson().fromJson(new Gson().toJson(member.personal()), PersonalBean.class));
        return member;
    }

    public State.User logIn(String phone) {
        return logIn(state.userByPhone(phone));
    }

    /** A room screen set up with its extras, closed when the test ends. */
    public <T extends Activity> ActivityController<T> room(Class<T> type, Intent extras) {
        ActivityController<T> room = Robolectric.buildActivity(type, extras).setup();
        ends.add(() -> room.pause().stop().destroy());
        return room;
    }

    /** Runs the service the screen started, until the test ends. */
    public void runService(Activity from, Class<? extends Service> type) {
        Intent started = shadowOf(from).getNextStartedService();
        assertEquals(type.getName(), started.getComponent().getClassName());
        ServiceController<? extends Service> service = Robolectric.buildService(type, started).create().startCommand(0, 1);
        ends.add(service::destroy);
    }

    /** Serves the list at the path in pages of the size, failing the first request for page 2. */
    public void failPageTwoOnce(String path, List<?> all, int size) {
        boolean[] failed = {false};
        server.route("GET", path, r -> {
            if (r.intParam("pageNo", 1) == 2 && !failed[0]) {
                failed[0] = true;
                throw new BackendServer.Fail("500", "网络错误");
            }
            return BackendServer.page(all, r.intParam("pageNo", 1), size);
        });
    }

    /** Binds the load-more footer, which asks for the next page while it waits; null while the list has none. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static TextView footer(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        int last = adapter.getItemCount() - 1;
        if (last < 0 || adapter.getItemViewType(last) != BaseQuickAdapter.LOADING_VIEW) {
            return null;
        }
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(last));
        adapter.bindViewHolder(holder, last);
        return (TextView) holder.itemView;
    }

    /** Waits for the load-more footer to fail, taps it and binds it again, which asks for that page once more. */
    public static void retryFailedPage(RecyclerView list) throws InterruptedException {
        waitFor(() -> {
            TextView footer = footer(list);
            return footer != null && footer.getText().toString().equals("加载失败，请点我重试");
        });
        footer(list).performClick();
        footer(list);
    }

    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        waitFor(Duration.ZERO, done);
    }

    /** Idles the main looper (its clock moved on by tick each round) until done, as OkHttp answers on its own threads. */
    public static void waitFor(Duration tick, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(tick);
        }
        assertTrue(done.getAsBoolean());
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    /** The next activity the screen started (waiting for the network), checked to be of that type. */
    public static Intent started(Activity from, Class<? extends Activity> type) throws InterruptedException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    public static String text(View root, int id) {
        TextView view = root.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }
}
