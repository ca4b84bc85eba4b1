/*
 * Robolectric tests for the profile screen and the screens it opens. They cover the profile with
 * logout and account deletion, menu navigation, catch records per tab, the coin ledger and orders
 * lists, a failed deletion, and later-page retries. Before each test, MeRoutes.seed fills the
 * StandIn state with the user and the records these tests expect. Each test logs that user in
 * itself. Rows are read through row, which binds a holder directly, and the list screens are
 * opened with a type in a data bundle.
 */
package com.obrodex.fuhaozhuawawaji.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.open;
import static standin.StandIn.started;
import static standin.StandIn.text;
import static standin.StandIn.retryFailedPage;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.ResetApplication;
import com.obrodex.fuhaozhuawawaji.me.adapter.CatchRecordAdapter;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.MeRoutes;
import standin.StandIn;
import standin.State;
import utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class MeScreensTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private State.User user;

    @Before
    public void seed() {
        // The seeded user carries the catch records, orders and ledger rows the assertions below
        // expect.
        user = MeRoutes.seed(standIn.state);
    }

    /** Binds the row at position as the list would show it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding a holder directly reads a row without laying the list out, so any
        // position can be read, not only the visible ones.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(list, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void meScreenShowsTheProfileAndTheLoggedOutStateAfterLogOutOrDeletion() throws Exception {
        // With sendamount set to 30, the grade field reading 70 is the sign that the profile has
        // loaded.
        user.sendamount = 30;
        standIn.logIn(user);
        Activity me = open(MeActivity.class);
        waitFor(() -> text(me, R.id.grade).equals("70"));
        View root = me.getWindow().getDecorView();
        assertEquals("昵称：" + user.userName, text(root, R.id.txt_nickname));
        assertEquals("账号ID：" + user.userId, text(root, R.id.user_id));
        assertEquals("100", text(root, R.id.diamond_num));
        assertEquals("70", text(root, R.id.grade));

        root.findViewById(R.id.btn_login).performClick();
        // The logout confirmation is a custom dialog, so its confirm button is looked up by id
        // rather than as an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm).performClick();
        waitFor(() -> text(root, R.id.txt_nickname).equals("点击登录"));
        assertEquals("点击登录", text(root, R.id.txt_nickname));
        // Logged out, the screen shows the login prompt, zero diamonds and hides the logout
        // button.
        assertEquals("0", text(root, R.id.diamond_num));
        assertEquals(View.GONE, root.findViewById(R.id.btn_login).getVisibility());
        assertFalse(UserSession.INSTANCE.isLoggedIn());
        // The logout also removes the session from the StandIn state, not only from UserSession.
        assertTrue(standIn.state.sessions.isEmpty());

        standIn.logIn(user);
        // A new MeActivity is opened after logging in again, so the deletion starts from a freshly
        // loaded profile.
        View again = open(MeActivity.class).getWindow().getDecorView();
        waitFor(() -> text(again, R.id.txt_nickname).startsWith("昵称"));
        again.findViewById(R.id.txt_zhuxiao).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // the deletion, then the logout, then the profile reload that shows the logged-out state
        waitFor(() -> text(again, R.id.txt_nickname).equals("点击登录") && !standIn.state.users.containsKey(user.userId));
        assertFalse(UserSession.INSTANCE.isLoggedIn());
    }

    @Test
    public void menuEntriesOpenTheirScreensAndLoggedOutTapsOpenTheChooser() throws Exception {
        standIn.logIn(user);
        // The value given to setSceneWidth comes back as the invitationCode extra of
        // MyInvitationCodeActivity.
        ResetApplication.setSceneWidth(8866);
        Activity me = open(MeActivity.class);
        me.findViewById(R.id.mine_order_list).performClick();
        // The order entry opens MineOfferActivity with type 4 in its data bundle.
        assertEquals(4, started(me, MineOfferActivity.class).getBundleExtra("data").getInt("type"));
        me.findViewById(R.id.txt_yaoqing).performClick();
        assertEquals(8866, started(me, MyInvitationCodeActivity.class).getIntExtra("invitationCode", 0));

        // With the session cleared, a menu tap opens the login chooser instead of its screen.
        UserSession.INSTANCE.clear();
        me.findViewById(R.id.offer_record_btn).performClick();
        started(me, LoginListActiviy.class);
    }

    @Test
    public void catchRecordsListTheMembersRecordsPerTab() throws Exception {
        standIn.logIn(user);
        CatchRecordActivity records = open(CatchRecordActivity.class);
        ViewPager pager = records.findViewById(R.id.record_page);
        // Tab 0 lists all three records, tab 1 only the successful ones and tab 2 only the failed
        // one.
        String[][] expected = {{"抓取成功 已寄送或已兑换", "抓取失败", "抓取成功"}, {"抓取成功 已寄送或已兑换", "抓取成功"}, {"抓取失败"}};
        for (int tab = 0; tab < 3; tab++) {
            pager.setCurrentItem(tab);
            // The fragments are taken in pager order, so index tab is that tab's page, and its
            // type argument equals the tab index.
            Fragment page = records.getSupportFragmentManager().getFragments().get(tab);
            assertEquals(tab, page.getArguments().getInt("type"));
            RecyclerView list = page.getView().findViewById(R.id.catch_record_list);
            int rows = expected[tab].length;
            // Each tab loads on its own, so the test waits for that tab's row count before reading
            // statuses.
            waitFor(() -> ((CatchRecordAdapter) list.getAdapter()).getData().size() == rows);
            assertEquals(rows, ((CatchRecordAdapter) list.getAdapter()).getData().size());
            for (int i = 0; i < rows; i++) {
                assertEquals(expected[tab][i], text(row(list, i), R.id.catch_status));
            }
        }
    }

    /**
     * Opens MineOfferActivity with the given type in a data bundle and waits until its first page
     * of rows has arrived.
     */
    private RecyclerView offers(int type) throws Exception {
        Bundle data = new Bundle();
        data.putInt("type", type);
        Intent intent = new Intent(ResetApplication.getAppContext(), MineOfferActivity.class).putExtra("data", data);
        RecyclerView list = open(MineOfferActivity.class, intent).findViewById(R.id.order_list);
        waitFor(() -> !((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());
        return list;
    }

    @Test
    public void theCoinLedgerAndTheOrdersListShowTheirRows() throws Exception {
        standIn.logIn(user);
        // Type 1 lists the coin ledger: a spend of 10 and a gain of 100, shown with their signs.
        RecyclerView ledger = offers(1);
        assertEquals(2, ((BaseQuickAdapter<?, ?>) ledger.getAdapter()).getData().size());
        assertEquals("-10", text(row(ledger, 0), R.id.diamond_count));
        assertEquals("+100", text(row(ledger, 1), R.id.diamond_count));

        // Type 4 lists orders; the first shows its goods number, shipped status, tracking number
        // and delivery info.
        RecyclerView orders = offers(4);
        View order = row(orders, 0);
        assertEquals("商品编号:501", text(order, R.id.order_num));
        assertEquals("状态：已发货", text(order, R.id.order_status));
        assertEquals("快递单号：SF1001", text(order, R.id.deliveryNo));
        assertEquals("物流信息：已签收", text(order, R.id.deliveryInfo));
    }

    @Test
    public void aFailedDeletionShowsItsMessageAndKeepsTheSession() throws Exception {
        // The route throws a backend failure with code 500, so the deletion request ends with that
        // error message.
        standIn.server.route("GET", "front/memberAccount/deleteMember", r -> {
            throw new BackendServer.Fail("500", "注销失败");
        });
        standIn.logIn(user);
        open(MeActivity.class).findViewById(R.id.txt_zhuxiao).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "注销失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed deletion the error message is shown as a toast and the user stays
        // logged in.
        assertTrue(UserSession.INSTANCE.isLoggedIn());
    }

    /** The footer fails on page 2, and a tap on it loads page 2 after all. */
    private static void retryPageTwo(RecyclerView list) throws Exception {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        retryFailedPage(list);
        // More than 20 rows can only come from page two, since the first page holds 20.
        waitFor(() -> adapter.getData().size() > 20);
    }

    @Test
    public void aFailedLaterPageOfOrdersOrCatchRecordsLoadsOnRetry() throws Exception {
        standIn.logIn(user);
        // Each pass adds a copy of the first entry to both lists until orders reach 25; the catch
        // records grow by the same number of copies.
        while (user.orders.size() < 25) {
            user.orders.add(user.orders.get(0));
            user.catchRecords.add(user.catchRecords.get(0));
        }
        // Orders fail once on page two with a page size of 20; the catch records are given the
        // same failure next.
        standIn.failPageTwoOnce("front/sendRecord/myOrder", user.orders, 20);
        retryPageTwo(offers(4));

        standIn.failPageTwoOnce("front/captureRecord/dollRecord", user.catchRecords, 20);
        CatchRecordActivity records = open(CatchRecordActivity.class);
        // The first fragment is tab 0, the one that lists all catch records.
        retryPageTwo(records.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.catch_record_list));
    }
}
