/*
 * Robolectric tests for the add-WeChat QR screens, the invitation-code screen with its bind
 * dialog, and the chat screen, each run with the user logged in. Image checks read the Glide
 * request held by an ImageView. bind drives one dialog attempt and returns the toast it ends with.
 * Chat tests read ChatAdapter data, where the newest message sits at index 0. Some checks read the
 * StandIn user's state or query the backend through RetrofitService directly.
 */
package com.obrodex.fuhaozhuawawaji.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.open;
import static standin.StandIn.started;
import static standin.StandIn.text;
import static standin.StandIn.retryFailedPage;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.me.adapter.ChatAdapter;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandIn;
import standin.State;
import utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

    @Rule
    public final StandIn standIn = new StandIn();
    private State.User user;

    @Before
    public void logIn() {
        user = standIn.logIn("13800138000");
    }

    private static String loadedUrl(Activity activity, int id) throws InterruptedException {
        ImageView view = activity.findViewById(id);
        // Glide keeps its request on the view, and a new target for the same view reads it back;
        // the wait ends once a load has been started.
        waitFor(() -> new DrawableImageViewTarget(view).getRequest() != null);
        Request request = new DrawableImageViewTarget(view).getRequest();
        return request.toString();
    }

    private static boolean reported() {
        try {
            // Runs the query synchronously and counts it as reported when the body has no error
            // context.
            return RetrofitService.createAPINoCache().queryWechatMember("1").execute().body().getErrorCtx() == null;
        } catch (java.io.IOException e) {
            // An IOException fails the test at once instead of leaving the wait to poll again.
            throw new AssertionError(e);
        }
    }

    @Test
    public void addWechatScreensLoadTheServiceQrAndReportTheAdd() throws Exception {
        String qr = "http://127.0.0.1:" + standIn.server.getPort() + "/images/kefu.png";
        Intent report = new Intent().putExtra("wechatid", 1);
        Activity a = open(AddWechatActivity.class, report);
        // The request's text names its model, so the check looks for the QR image URL served by
        // the StandIn server; the first argument is the failure message.
        assertTrue(loadedUrl(a, R.id.img_qrcode), loadedUrl(a, R.id.img_qrcode).contains("model=" + qr + ","));
        // Polled until the query for WeChat id 1 comes back without an error context.
        waitFor(() -> reported());

        Activity b = open(AddWxActivity.class, new Intent().putExtra("wechatid", 0));
        assertTrue(loadedUrl(b, R.id.img_qr_code).contains("model=" + qr + ","));
    }

    private static MyInvitationCodeActivity openInvitation() throws InterruptedException {
        MyInvitationCodeActivity a = open(MyInvitationCodeActivity.class, new Intent().putExtra("invitationCode", 0));
        // The screen is opened with code 0, so the wait ends when the loaded code has replaced it
        // and the reward text has arrived.
        waitFor(() -> text(a, R.id.txt_reward).length() > 0 && !text(a, R.id.txt_invitation_code).endsWith("：0"));
        return a;
    }

    /** Types the code into a new bind dialog and taps its button; returns the toast it ends with. */
    private static String bind(Activity a, String code) throws InterruptedException {
        // Cleared first so the wait below sees this attempt's toast and not the previous call's.
        ShadowToast.reset();
        a.findViewById(R.id.txt_input_invitation_code).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_input_invitation1)).setText(code);
        dialog.findViewById(R.id.gain_prize).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void invitationScreenShowsMyCodeAndRulesAndBindsAFriendsCodeOnce() throws Exception {
        State.User friend = standIn.state.userByPhone("13900139000");
        MyInvitationCodeActivity a = openInvitation();
        // The shown code is 100000 plus the user id, so a user with id 7 shows 100007.
        assertEquals("我的邀请码：" + (100000 + user.userId), text(a, R.id.txt_invitation_code));
        assertEquals("好友注册时填写你的邀请码，双方各得20币", text(a, R.id.txt_reward));
        assertTrue(text(a, R.id.txt_maxThreshold).startsWith("好友每次充值"));
        a.findViewById(R.id.ll_wechat).performClick();
        ClipboardManager clipboard = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // Tapping the WeChat entry copies a share text holding the same code as agentCode.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("agentCode=" + (100000 + user.userId) + "即可试玩"));

        // Each bad input gets its own toast: blank input, ten digits, a letter, and a code no user
        // has.
        assertEquals("请输入邀请码", bind(a, " "));
        assertEquals("输入的邀请码过长", bind(a, "1234567890"));
        assertEquals("邀请码格式错误", bind(a, "12a"));
        assertEquals("邀请码不存在", bind(a, "999"));
        // A friend's code rewards 20, raising the balance from 100 to 120, and the screen
        // finishes.
        assertEquals("恭喜你获得奖励20币", bind(a, String.valueOf(100000 + friend.userId)));
        assertEquals(120f, UserSession.INSTANCE.getLoginUser().getBalance(), 0f);
        assertTrue(a.isFinishing());

        MyInvitationCodeActivity again = openInvitation();
        // An empty code now gets the already-bound message rather than the blank-input one, so the
        // bound check comes before input checks; the balance stays 120.
        assertEquals("已经绑定过邀请码", bind(again, ""));
        assertEquals(120, user.balance);
    }

    @Test
    public void aSentChatMessageTopsTheListAndComesBackOnReload() throws Exception {
        ChatActivity a = open(ChatActivity.class);
        ChatAdapter adapter = a.getAdapter();
        for (String msg : new String[]{"机器不动了", "请帮我看看"}) {
            ((EditText) a.findViewById(R.id.edt_login_name)).setText(msg);
            a.findViewById(R.id.btn_fasong).performClick();
            // Each send waits until its message sits at index 0, so the second send starts after
            // the first is listed.
            waitFor(() -> adapter.getData().size() > 0 && adapter.getData().get(0).getMsg().equals(msg));
        }
        assertEquals("", text(a, R.id.edt_login_name));

        // A new ChatActivity loads the history from the backend, newest first, with the user as
        // sender.
        ChatAdapter reloaded = open(ChatActivity.class).getAdapter();
        waitFor(() -> reloaded.getData().size() == 2);
        assertEquals("请帮我看看", reloaded.getData().get(0).getMsg());
        assertEquals(user.userId, reloaded.getData().get(1).getSendmemberid());

        UserSession.INSTANCE.clear();
        // Logged out, the chat screen starts the login chooser.
        started(open(ChatActivity.class), LoginListActiviy.class);
    }

    @Test
    public void aFailedSecondPageOfChatHistoryLoadsOnRetry() throws Exception {
        List<Map<String, Object>> chat = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("crtTime", "2024-05-01 10:00:00");
            row.put("sendmemberid", user.userId);
            row.put("recvmemberid", 2);
            row.put("msg", "消息" + i);
            chat.add(row);
        }
        // Twenty-five rows with a page size of 20 need a second page of 5, which fails once.
        standIn.failPageTwoOnce("getMysqlData.php", chat, 20);
        ChatActivity a = open(ChatActivity.class);
        retryFailedPage(a.findViewById(R.id.order_list));
        // After the retry the adapter holds 20 + 5 = 25 messages.
        waitFor(() -> a.getAdapter().getData().size() == 25);
    }
}
