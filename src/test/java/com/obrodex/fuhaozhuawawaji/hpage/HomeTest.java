/*
 * Drives the home screen, its category pager, search, the mall and the banner detail screen in
 * Robolectric, with the StandIn rule's server answering the app's requests from its state. Each
 * test opens a screen through StandIn.open, then polls with waitFor until asynchronous loads have
 * bound views. Only after that does it read adapters and views. Tapped rows are checked through
 * the intent StandIn.started returns. Some tests reroute a server path or edit state.machines
 * before the screen loads, which steers the answers the screen receives.
 */
package com.obrodex.fuhaozhuawawaji.hpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.open;
import static standin.StandIn.started;
import static standin.StandIn.text;
import static standin.StandIn.retryFailedPage;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.bean.DollBean;
import com.obrodex.fuhaozhuawawaji.me.SearchActivity;
import com.obrodex.fuhaozhuawawaji.me.TopDetailActivity;
import com.obrodex.fuhaozhuawawaji.play.CatchDollKotlinCustomActivity;
import com.obrodex.fuhaozhuawawaji.play.CatchDollKotlinCustomExchangeActivity;
import com.obrodex.fuhaozhuawawaji.play.CatchDollKotlinCustomTuiActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.StandIn;
import utils.UserSession;

/**
 * The home screen, room lists, mall, search and banner detail against the in-process stand-in.
 * {@link #launcherListsTheRoomsAndTabs} is also the README's start: it saves target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class HomeTest {

    /**
     * A JUnit rule field: each test instance gets its own StandIn, whose state and server the
     * tests read and reroute.
     */
    @Rule
    public final StandIn standIn = new StandIn();

    /** The launcher activity of the manifest, started the way Android starts it, with its pager built. */
    private static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The launcher is resolved from the manifest rather than named, and the cast below then
        // requires it to be MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Class.forName loads the component named in the launch intent; asSubclass throws if that
        // class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        MainActivity main = (MainActivity) open(cls, intent);
        ViewPager pager = main.findViewById(R.id.hp_page);
        // The pager's adapter is set asynchronously, so the test polls until it has one.
        waitFor(() -> pager.getAdapter() != null);
        return main;
    }

    /** Page i of a pager, once its grid lists its rooms (the header, if any, at 0). */
    private static View page(Activity activity, int i, int firstItem) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.hp_page);
        // Passing false skips the scroll animation, so the page changes at once.
        pager.setCurrentItem(i, false);
        // The fragment's view only appears if getItem hands back the fragment the pager attached,
        // so the wait below depends on that.
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        // Waits for the fragment's view and for its grid to bind firstItem. Home grids carry a
        // header at 0, so their callers pass 1, while the mall passes 0.
        waitFor(() -> fragment.getView() != null && ((RecyclerView) fragment.getView()
                .findViewById(R.id.doll_recycler_list)).findViewHolderForAdapterPosition(firstItem) != null);
        return fragment.getView();
    }

    private static RecyclerView grid(View page) {
        return page.findViewById(R.id.doll_recycler_list);
    }

    /**
     * Assumes a BaseQuickAdapter of DollBean rows. Its getData holds only data rows, not header or
     * footer views, so index 0 is the first room.
     */
    private static List<String> names(RecyclerView grid) {
        List<String> names = new ArrayList<>();
        for (Object bean : ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData()) {
            names.add(((DollBean) bean).getName());
        }
        return names;
    }

    private static Intent tap(Activity activity, RecyclerView grid, int position, Class<? extends Activity> type) throws InterruptedException {
        // Clicks the row bound at position; the returned intent is the one StandIn.started reports
        // for type.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        return started(activity, type);
    }

    @Test
    public void launcherListsTheRoomsAndTabs() throws Exception {
        MainActivity main = launch();
        View home = page(main, 0, 1);
        RecyclerView grid = grid(home);
        // The default page must list exactly these two rooms, in this order.
        assertEquals(List.of("草莓熊公仔", "小黄鸭"), names(grid));
        // Position 0 is the header, so the first room's cell is at 1.
        View cell = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("10币/次", text(cell, R.id.dia_count));
        // The tab layout's first child is the strip holding one view per tab, and each of those is
        // read as a TextView.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0);
        List<String> tabs = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            tabs.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertEquals(List.of("一元", "热门", "推币", "兑换"), tabs);
        assertEquals("一元", text(home, R.id.dtl_txt1));
        // the screen, drawn once the pictures are in
        waitFor(() -> ((ImageView) grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_bg)).getDrawable() != null);
        // The wait above holds the drawing back until the first cell's picture is loaded. The
        // decor view is drawn so that the image shows the whole window.
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which the @Config qualifiers fix.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // FileOutputStream throws if the target directory is missing; try-with-resources closes
        // the stream even if compress fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "home.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The rooms of the page that the pager shows now. */
    private static List<String> shownRooms(Activity activity) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.hp_page);
        Fragment fragment = ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        // Reads the pager's current page, so callers must have moved the pager first. Position 1
        // is awaited because these pages carry a header.
        waitFor(() -> fragment.getView() != null && grid(fragment.getView()).findViewHolderForAdapterPosition(1) != null);
        return names(grid(fragment.getView()));
    }

    @Test
    public void aTabAndACategoryButtonEachShowTheirOwnTitlesRooms() throws Exception {
        MainActivity main = launch();
        View home = page(main, 0, 1);
        ((ViewGroup) ((ViewGroup) main.findViewById(R.id.tabLayout)).getChildAt(0)).getChildAt(1).performClick();
        // The second view in the tab strip is the second tab; clicking it must move the pager to a
        // page listing that category's rooms.
        assertEquals(List.of("草莓熊公仔", "皮卡丘抱枕"), shownRooms(main));

        ((ViewPager) main.findViewById(R.id.hp_page)).setCurrentItem(0, false);
        // The test goes back to page 0 first, so that the next assertion proves the header button
        // itself moves the pager.
        assertEquals("推币", text(home, R.id.dtl_txt3));
        // shownRooms reads the pager's current page, so this check passes only if the button moves
        // the pager to its category.
        home.findViewById(R.id.dtl_btn3).performClick();
        assertEquals(List.of("欢乐推币机"), shownRooms(main));
    }

    @Test
    public void aTappedRoomOpensItsRoomScreenWithTheExtrasItReads() throws Exception {
        MainActivity main = launch();
        // A tap on the first room of page 0 must open the claw screen with the machine id, the
        // image path and both stream-key extras.
        Intent claw = tap(main, grid(page(main, 0, 1)), 1, CatchDollKotlinCustomActivity.class);
        assertEquals(1, claw.getIntExtra("machineId", 0));
        assertEquals("images/doll1.png", claw.getStringExtra("imagePath"));
        assertTrue(claw.hasExtra("newFrontStreamKeyFull") && claw.hasExtra("newSideStreamKeyFull"));

        // The room on page 3 opens the Tui screen instead, which reads a machine number, a float
        // coin price and a name.
        Intent tui = tap(main, grid(page(main, 3, 1)), 1, CatchDollKotlinCustomTuiActivity.class);
        assertEquals(4, tui.getIntExtra("machineId", 0));
        assertEquals("M004", tui.getStringExtra("machineNo"));
        // Compared with delta 0, so the extra must be exactly 5 as a float; a missing extra would
        // read as the default 0.
        assertEquals(5f, tui.getFloatExtra("coin", 0f), 0f);
        assertEquals("欢乐推币机", tui.getStringExtra("name"));
    }

    @Test
    public void theSearchBoxOpensTheResultsOrAsksForAName() throws Exception {
        MainActivity main = launch();
        EditText box = page(main, 0, 1).findViewById(R.id.edt_soukey);
        // onEditorAction with IME_ACTION_SEARCH runs the box's editor-action handling, as the
        // keyboard's search key would. The empty box must only show the toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Runs pending main-looper tasks, so any work the action posted has finished before the
        // toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入商品名称", ShadowToast.getTextOfLatestToast());

        box.setText("熊");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The results screen is opened from the intent the search started, so it reads exactly the
        // extras the search passed.
        SearchActivity results = open(SearchActivity.class, started(main, SearchActivity.class));
        RecyclerView list = results.findViewById(R.id.check_doll_list);
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);
        // names counts only data rows, so the header is not among them.
        assertEquals(List.of("草莓熊公仔", "小熊玩偶（兑换）"), names(list));
        // Row 1 is the exchange room, and its tap must open the exchange screen with its machine
        // id and video host extra.
        Intent exchange = tap(results, list, 1, CatchDollKotlinCustomExchangeActivity.class);
        assertEquals(5, exchange.getIntExtra("machineId", 0));
        assertEquals("203.0.113.10", exchange.getStringExtra("VideoIP"));
    }

    @Test
    public void theMallListsTheExchangeMachines() throws Exception {
        MallActivity mall = open(MallActivity.class);
        // The mall grid has no header, so its first room is at position 0.
        RecyclerView grid = grid(page(mall, 0, 0));
        assertEquals(List.of("小熊玩偶（兑换）"), names(grid));
        assertEquals("100币", text(grid.findViewHolderForAdapterPosition(0).itemView, R.id.dia_count));
        Intent exchange = tap(mall, grid, 0, CatchDollKotlinCustomExchangeActivity.class);
        assertEquals(5, exchange.getIntExtra("machineId", 0));
    }

    @Test
    public void aBannerTapShowsItsLinkInTheDetailScreen() throws Exception {
        MainActivity main = launch();
        // The banner widget's first child is its inner ViewPager of slides.
        ViewPager banner = (ViewPager) ((ViewGroup) page(main, 0, 1).findViewById(R.id.banner)).getChildAt(0);
        waitFor(() -> banner.getChildCount() > 0);
        // performClick returns true only when a listener handled the click, so the test clicks
        // again until a handled click has also recorded a started activity.
        // peekNextStartedActivity leaves the intent for started to take.
        waitFor(() -> banner.getChildAt(0).performClick() && shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = started(main, TopDetailActivity.class);
        // The detail screen receives the banner's link under the extra name parm.
        assertEquals("http://203.0.113.10:8000/images/banner1_detail.png", detail.getStringExtra("parm"));
        TopDetailActivity top = open(TopDetailActivity.class, detail);
        ImageView image = top.findViewById(R.id.img_parm);
        // Waits until the loaded image is a BitmapDrawable, so any other drawable shown before it
        // is skipped.
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Checks that the centre pixel of the loaded bitmap has the expected colour.
        assertEquals(0xFFF4A6C0, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
    }

    @Test
    public void aFailedSecondPageOfSearchResultsLoadsOnRetry() throws Exception {
        // Fifteen copies of one machine's doll exceed a page of ten, so the list needs a second
        // page.
        List<Object> dolls = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            dolls.add(standIn.state.machines.get(1).doll());
        }
        // After the retry the list must reach 15 rows, that is 10 from page 1 plus 5 from page 2.
        standIn.failPageTwoOnce("front/machine/machineSearchListFull", dolls, 10);
        Bundle data = new Bundle();
        data.putString("parm", "熊");
        // The search screen is opened directly, with the query under parm in the Bundle stored as
        // the data extra.
        RecyclerView list = open(SearchActivity.class, new Intent().putExtra("data", data)).findViewById(R.id.check_doll_list);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        retryFailedPage(list);
        waitFor(() -> adapter.getData().size() == 15);
    }

    /** Rooms of the type in pages of ten, three pages; page 2 fails the first time. The pages asked for, in order. */
    private List<Integer> pagesOf(String type) {
        // A copy-on-write list, because the route handler may add to it off the test thread while
        // the test reads it.
        List<Integer> asked = new CopyOnWriteArrayList<>();
        standIn.server.route("GET", "front/machine/machineListBySetInMysqlFull_LB", r -> {
            int pageNo = r.intParam("pageNo", 1);
            // Only requests of this type are recorded, and add always returns true. A request
            // fails only when its page is 2 and that 2 is the first one recorded: with [1, 2],
            // indexOf(2) is 1, which equals size - 1, so it fails; with [1, 2, 2], indexOf(2) is 1
            // but size - 1 is 2, so it is served.
            if (type.equals(r.param("type")) && asked.add(pageNo) && pageNo == 2 && asked.indexOf(2) == asked.size() - 1) {
                throw new BackendServer.Fail("500", "服务器忙");
            }
            // Every other request, of any type, gets page pageNo of 30 copies of one doll at ten
            // per page, which makes three pages.
            return BackendServer.page(Collections.nCopies(30, r.state.machines.get(1).doll()), pageNo, 10);
        });
        // The returned list is live and fills as the screen asks for pages.
        return asked;
    }

    /** Scrolls to the grid's load-more footer, waits for its failure and taps it to retry. */
    private static void retryLoadMore(RecyclerView grid, int footer) throws InterruptedException {
        // Scrolling to the footer position lets the footer bind, so that its text can be read.
        grid.scrollToPosition(footer);
        // Waits until the footer shows the load-failed text; clicking it after that asks for the
        // page again.
        waitFor(() -> grid.findViewHolderForAdapterPosition(footer) != null
                && "加载失败，请点我重试".equals(((TextView) grid.findViewHolderForAdapterPosition(footer).itemView).getText().toString()));
        grid.findViewHolderForAdapterPosition(footer).itemView.performClick();
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageOnRetry() throws Exception {
        List<Integer> mallPages = pagesOf("兑换");
        MallActivity mall = open(MallActivity.class);
        // Ten rooms on page 1 and no header put the mall's footer at position 10.
        retryLoadMore(grid(page(mall, 0, 0)), 10);
        waitFor(() -> mallPages.size() == 3);
        // Pages 1, then 2, then 2 again: the retry repeats the failed page instead of moving on to
        // page 3.
        assertEquals(List.of(1, 2, 2), mallPages);

        List<Integer> tabPages = pagesOf("推币");
        MainActivity main = launch();
        // This tab page has a header at 0, so its ten rooms end at 10 and the footer sits at 11.
        retryLoadMore(grid(page(main, 3, 1)), 11);
        waitFor(() -> tabPages.size() == 3);
        assertEquals(List.of(1, 2, 2), tabPages);
    }

    @Test
    public void aCategoryWithNoRoomsEmptiesTheHomeList() throws Exception {
        MainActivity main = launch();
        View home = page(main, 0, 1);
        // Removing entry 4 from the server's machines leaves that category without rooms when the
        // button asks for it.
        standIn.state.machines.remove(4);
        home.findViewById(R.id.dtl_btn3).performClick();
        // The grid must empty instead of keeping the previous category's rooms.
        waitFor(() -> names(grid(home)).isEmpty());
    }

    @Test
    public void aProfileAnswerWithNoDataLeavesTheSession() throws Exception {
        // The session is logged in before the launch, so the launch requests the profile.
        standIn.logIn("13800000001");
        AtomicBoolean asked = new AtomicBoolean();
        // The profile route's handler returns null, so the answer carries no data.
        standIn.server.route("GET", "front/member/personalCenter", r -> {
            asked.set(true);
            return null;
        });
        launch();
        waitFor(asked::get);
        // Once the request has been seen, a short sleep followed by a looper idle gives the app
        // time to handle the answer.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        // An answer without data must not end the session.
        assertTrue(UserSession.INSTANCE.isLoggedIn());
    }
}
