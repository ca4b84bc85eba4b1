/*
 * Robolectric tests for the my-dolls screens. Each test logs a user in through the StandIn rule
 * and seeds that user's dolls, addresses or balance. It then opens MineDollActivity and follows
 * each screen it starts through next, which re-reads the started Intent from a Parcel before
 * opening it. Assertions read both the views and the user's state (orders, balance, addresses,
 * dolls, catch records), and some tests replace a route on standIn.server to capture what a screen
 * posts. Screens load asynchronously, so every step waits with waitFor before it reads rows or
 * views.
 */
package com.obrodex.fuhaozhuawawaji.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.open;
import static standin.StandIn.started;
import static standin.StandIn.text;
import static standin.StandIn.retryFailedPage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obrodex.fuhaozhuawawaji.R;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.ClawRoutes;
import standin.StandIn;
import standin.State;

@RunWith(RobolectricTestRunner.class)
public class DollsTest {

    /**
     * JUnit creates a new test instance, and so a new StandIn, for each test; its state and server
     * are what the tests seed and inspect.
     */
    @Rule
    public final StandIn standIn = new StandIn();
    private State.User user;

    @Before
    public void logIn() {
        // Every test starts logged in as this phone number's user and changes that user's dolls,
        // addresses, balance and orders directly.
        user = standIn.logIn("13900000002");
    }

    /** Waits with the main looper's clock running, for the screens' delayed posts. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        StandIn.waitFor(Duration.ofMillis(25), done);
    }

    private static List<?> rows(Activity activity, int list) {
        // Reads the adapter's backing data rather than the laid-out children, so rows count even
        // before layout; the cast requires the list to use a BaseQuickAdapter.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) activity.findViewById(list)).getAdapter()).getData();
    }

    /** The screen the activity started, given its extras as Android hands them over: a parcelled copy. */
    private static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Parcel parcel = Parcel.obtain();
        started(from, type).writeToParcel(parcel, 0);
        // Rewinds the parcel so createFromParcel reads from the start; an extra that cannot be
        // parcelled fails here instead of reaching the screen as the same object.
        parcel.setDataPosition(0);
        return open(type, Intent.CREATOR.createFromParcel(parcel));
    }

    /** My dolls with every doll selected, once the list has loaded. */
    private MineDollActivity allSelected(int count) throws InterruptedException {
        MineDollActivity mine = open(MineDollActivity.class);
        // Waiting for exactly count rows makes select-all run after the list has loaded, so it
        // covers every doll and not an empty list.
        waitFor(() -> rows(mine, R.id.check_doll_list).size() == count);
        ((CheckBox) mine.findViewById(R.id.check_all)).setChecked(true);
        return mine;
    }

    private void addDefaultAddress() {
        java.util.Map<String, Object> address = new java.util.LinkedHashMap<>();
        // The id comes from State.nextId, like the ids the tests later compare with an order's
        // addressId.
        address.put("id", State.nextId());
        address.put("consigneeName", "张三");
        address.put("contactNO", "13800138000");
        address.put("fullAddress", "广东省广州市天河区体育西路1号");
        // Marked as the default, so the shipping screen has an address to show; the shipping tests
        // wait for ll_address to become visible before they pay.
        address.put("isDefault", "YES");
        user.addresses.add(address);
    }

    @Test
    public void myDollsListsTheStandInsDolls() throws Exception {
        user.addDoll("草莓熊公仔", "images/doll1.png", 10);
        user.addDoll("小黄鸭", "images/doll3.png", 8);

        // Two dolls, so select-all applies once both rows are there; row 1 is the second doll
        // added.
        MineDollActivity mine = allSelected(2);

        assertEquals(View.VISIBLE, mine.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals("小黄鸭", text(((RecyclerView) mine.findViewById(R.id.check_doll_list)).getChildAt(1), R.id.doll_name));
    }

    @Test
    public void shippingWithTheDefaultAddressMakesAnOrderAndTheListRefreshes() throws Exception {
        // Three identical dolls; the order later has to carry all three in its dollList.
        for (int i = 0; i < 3; i++) {
            user.addDoll("皮卡丘抱枕", "images/doll2.png", 20);
        }
        addDefaultAddress();
        MineDollActivity mine = allSelected(3);
        // convert_doll starts DispatchDollActivity with the selected dolls in its extras.
        mine.findViewById(R.id.convert_doll).performClick();
        DispatchDollActivity ship = next(mine, DispatchDollActivity.class);
        // ll_address turns visible once the default address has loaded on the shipping screen.
        waitFor(() -> ship.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE);

        ship.findViewById(R.id.zhifupeisong_btn).performClick();
        // The pay button creates the order without a dialog here, so the test only waits for the
        // order to appear in the user's state.
        waitFor(() -> user.orders.size() == 1);

        // The list on the still-open MineDollActivity reloads and comes back empty, because the
        // shipped dolls are no longer the user's.
        waitFor(() -> rows(mine, R.id.check_doll_list).isEmpty());
        assertTrue(ship.isFinishing());
        assertEquals(3, ((List<?>) user.orders.get(0).get("dollList")).size());
        assertEquals(100, user.balance);
    }

    @Test
    public void aFeeAboveTheBalanceOpensTheRechargeDialog() throws Exception {
        // A balance of 5 is below this doll's shipping fee, so the pay tap opens a dialog and
        // places no order.
        user.balance = 5;
        user.addDoll("小黄鸭", "images/doll3.png", 8);
        addDefaultAddress();
        MineDollActivity mine = allSelected(1);
        mine.findViewById(R.id.convert_doll).performClick();
        DispatchDollActivity ship = next(mine, DispatchDollActivity.class);
        waitFor(() -> ship.findViewById(R.id.ll_address).getVisibility() == View.VISIBLE);

        ship.findViewById(R.id.zhifupeisong_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("余额不足", shadowOf(dialog).getTitle().toString());
        // The positive button of the dialog starts RechargeActivity, checked by next, and the
        // user's orders stay empty.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        next(ship, RechargeActivity.class);
        assertTrue(user.orders.isEmpty());
    }

    @Test
    public void anAddedAddressIsListedAndCanBePickedForShipping() throws Exception {
        user.addDoll("草莓熊公仔", "images/doll1.png", 10);
        user.addDoll("搭邮小挂件", "images/doll6.png", 2);
        // With 50 to start and 35 asserted at the end, shipping these two dolls costs 15.
        user.balance = 50;
        Map<String, Object> home = new HashMap<>();
        home.put("id", State.nextId());
        home.put("consigneeName", "张三");
        home.put("contactNO", "13900139000");
        home.put("fullAddress", "北京市东城区1号");
        home.put("isDefault", "YES");
        user.addresses.add(home);
        MineDollActivity mine = allSelected(2);
        mine.findViewById(R.id.convert_doll).performClick();
        DispatchDollActivity ship = next(mine, DispatchDollActivity.class);
        // The consignee name showing on the shipping screen signals that the default address has
        // loaded.
        waitFor(() -> "张三".equals(text(ship, R.id.id_act)));
        ship.findViewById(R.id.fl_adress).performClick();
        DelivertAdressActivity list = next(ship, DelivertAdressActivity.class);
        waitFor(() -> rows(list, R.id.adr_list).size() == 1);
        // On the address list this id is the button that opens PushAddressActivity.
        list.findViewById(R.id.mine_tv_loginout).performClick();
        PushAddressActivity push = next(list, PushAddressActivity.class);

        ((TextView) push.findViewById(R.id.addr_et_name)).setText("李四");
        ((TextView) push.findViewById(R.id.addr_et_phone)).setText("1380013");
        ((TextView) push.findViewById(R.id.addr_et_address)).setText("体育西路1号");
        // A 7-digit phone number is rejected with the input_phone toast before anything is saved.
        push.findViewById(R.id.mine_tv_loginout).performClick();
        assertEquals(push.getString(R.string.input_phone), ShadowToast.getTextOfLatestToast());

        ((TextView) push.findViewById(R.id.addr_et_phone)).setText("13800138000");
        // The tap is repeated on each poll until a dialog is showing, so the test does not depend
        // on when the first tap can open the picker.
        waitFor(() -> {
            push.findViewById(R.id.tv_address_choose).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        // The picker is the first child of the dialog's content view; a tap on its child 1
        // confirms the region, shown with spaces between its parts.
        ViewGroup picker = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        picker.getChildAt(1).performClick();
        assertEquals("广东省 广州市 天河区", text(push, R.id.tv_address_choose));
        // Saving adds a second address; its stored fullAddress joins the region without spaces and
        // the street, as asserted below.
        push.findViewById(R.id.mine_tv_loginout).performClick();
        waitFor(() -> user.addresses.size() == 2);

        // The address list reloads to two rows after the save; a tap on row 1 picks the new
        // address and finishes the list.
        waitFor(() -> rows(list, R.id.adr_list).size() == 2);
        ((RecyclerView) list.findViewById(R.id.adr_list)).getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        // The picked address comes back to the shipping screen, which now shows the new consignee.
        assertEquals("李四", text(ship, R.id.id_act));
        // This time the pay tap opens a dialog, and its positive button confirms the payment.
        ship.findViewById(R.id.zhifupeisong_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> user.orders.size() == 1);
        // The order points at the picked address, not the default one, and the balance falls by
        // the 15 fee from 50 to 35.
        assertEquals(user.addresses.get(1).get("id"), user.orders.get(0).get("addressId"));
        assertEquals("广东省广州市天河区体育西路1号", user.addresses.get(1).get("fullAddress"));
        assertEquals(35, user.balance);
    }

    @Test
    public void convertingTwoDollsRaisesTheBalanceByTheirDiamonds() throws Exception {
        for (String machineNo : new String[]{"M001", "M002"}) {
            // Two grabbed records on different machines give the user two dolls through the
            // ClawRoutes backend, each with a catch record.
            ClawRoutes.backend(standIn.state).grabbed(String.valueOf(user.userId), machineNo, true);
        }
        MineDollActivity mine = allSelected(2);
        mine.findViewById(R.id.convert_diamond).performClick();
        ConvertDiamonActivity convert = next(mine, ConvertDiamonActivity.class);
        // duihuan_after shows the balance the conversion will lead to, 130, and the balance after
        // the conversion matches it.
        assertEquals("130", text(convert, R.id.duihuan_after));

        convert.findViewById(R.id.duihuan_btn).performClick();
        // The dolls list empties once the exchange is done, and every catch record is then marked
        // SEND.
        waitFor(() -> user.dolls.isEmpty());
        assertEquals(130, user.balance);
        assertTrue(user.catchRecords.stream().allMatch(record -> "SEND".equals(record.get("isSend"))));
    }

    @Test
    public void aFailedSecondPageOfDollsLoadsOnRetry() throws Exception {
        // Fifteen dolls with a page size of 10 need a second page of 5.
        for (int i = 0; i < 15; i++) {
            user.addDoll("小黄鸭", "images/doll3.png", 8);
        }
        // Page two of this route fails once, so the list shows a failed footer after the first 10
        // rows.
        standIn.failPageTwoOnce("front/memberDoll/myDoll", user.dolls, 10);
        MineDollActivity mine = open(MineDollActivity.class);
        retryFailedPage(mine.findViewById(R.id.check_doll_list));
        // After the retry the list holds 10 + 5 = 15 rows.
        waitFor(() -> rows(mine, R.id.check_doll_list).size() == 15);
    }

    @Test
    public void convertingSendsEachDollIdOnceWithNoEmptyOne() throws Exception {
        user.addDoll("草莓熊公仔", "images/doll1.png", 10);
        user.addDoll("小黄鸭", "images/doll3.png", 8);
        // A one-element array lets the route lambda store the posted value for the test thread to
        // read.
        String[] sent = {null};
        // Replaces the exchange route, so the test records the posted idArray and the balance is
        // left untouched.
        standIn.server.route("POST", "front/memberAccount/exchangeDiamonds", r -> {
            sent[0] = r.param("idArray");
            return null;
        });
        MineDollActivity mine = allSelected(2);
        mine.findViewById(R.id.convert_diamond).performClick();
        next(mine, ConvertDiamonActivity.class).findViewById(R.id.duihuan_btn).performClick();
        waitFor(() -> sent[0] != null);
        // The ids go in the order the second doll's id then the first doll's, joined by one comma,
        // with no empty entry and no trailing comma.
        assertEquals(user.dolls.get(1).get("id") + "," + user.dolls.get(0).get("id"), sent[0]);
    }

    @Test
    public void savingAnEditedAddressThatDidNotLoadSendsItsId() throws Exception {
        String[] sent = {null};
        // Replaces the modify route to capture the id the screen posts.
        standIn.server.route("POST", "front/memberAddress/modifyAddress", r -> {
            sent[0] = r.param("id");
            return null;
        });
        Bundle data = new Bundle();
        data.putInt("id", 77);
        // Only the id is given in the data bundle, with no name, phone or address, so the form
        // starts empty and the test fills it in.
        PushAddressActivity push = open(PushAddressActivity.class, new Intent().putExtra("data", data));
        ((TextView) push.findViewById(R.id.addr_et_name)).setText("李四");
        ((TextView) push.findViewById(R.id.addr_et_phone)).setText("13800138000");
        ((TextView) push.findViewById(R.id.addr_et_address)).setText("体育西路1号");
        push.findViewById(R.id.mine_tv_loginout).performClick();
        waitFor(() -> sent[0] != null);
        // The saved edit still carries the id from the bundle, sent as the string "77".
        assertEquals("77", sent[0]);
    }
}
