/*
 * Tests the exchange room, where coins buy machine 5's doll outright, against the StandIn rule's
 * backend with no game server. enter opens the room, keeps its ActivityController in room so a
 * test can pause and resume the screen, and waits for the 100-point price from HTTP. Tests set the
 * backend user's balance and send amount directly, then check the toasts, the success dialog, the
 * user's dolls and the shown balance.
 */
package com.obrodex.fuhaozhuawawaji.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static standin.StandIn.started;
import static standin.StandIn.text;
import static standin.StandIn.waitFor;

import android.content.Intent;

import audio.BgMusicManager;
import audio.PlaceholderSound;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.play.view.CatchSuccessDialog;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;
import standin.State;
import utils.UserSession;

/** The exchange room on machine 5 (小熊玩偶（兑换）, 100 coins) against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRoomTest {
    @Rule
    public final StandIn standIn = new StandIn();
    private State.User me;
    /**
     * Kept so a test can pause and resume the screen, which reloads its data.
     */
    private ActivityController<CatchDollKotlinCustomExchangeActivity> room;

    @Before
    public void logIn() {
        me = standIn.logIn("13900000003");
    }

    private CatchDollKotlinCustomExchangeActivity enter() throws Exception {
        Intent intent = new Intent().putExtra("machineId", 5).putExtra("imagePath", "images/doll5.png");
        room = standIn.room(CatchDollKotlinCustomExchangeActivity.class, intent);
        CatchDollKotlinCustomExchangeActivity activity = room.get();
        waitFor(() -> "超值兑换 100 积分".equals(text(activity, R.id.txt_expenditure_jewel)));
        return activity;
    }

    @Test
    public void anExchangeWithEnoughCoinsMakesTheDollMineAndLowersTheBalance() throws Exception {
        // After the 100-coin exchange, 150 - 100 leaves the 50 checked below.
        me.balance = 150;
        CatchDollKotlinCustomExchangeActivity activity = enter();
        waitFor(() -> "小熊玩偶（兑换）".equals(text(activity, R.id.txt_doll_name)));

        activity.findViewById(R.id.fl_duihuan).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CatchSuccessDialog);

        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("小熊玩偶（兑换）", me.dolls.get(0).get("machineName"));
        assertEquals(50, me.balance);
        assertEquals("50", text(activity, R.id.txt_balance));
    }

    @Test
    public void tooFewCoinsAreRefusedWithTheirMessage() throws Exception {
        me.balance = 150;
        CatchDollKotlinCustomExchangeActivity activity = enter();
        // The balance is lowered only after entering, so the screen still loaded 150 and the
        // refusal must come when the exchange is asked for.
        me.balance = 60;
        activity.findViewById(R.id.fl_duihuan).performClick();
        waitFor(() -> "可用币不足，兑换需要 100 币".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(60, me.balance);
        assertTrue(me.dolls.isEmpty());

        me.balance = 150;
        // 100 of the 150 is send amount, leaving 50 usable, which the screen shows once it
        // reloads.
        me.sendamount = 100;
        room.pause().resume();
        waitFor(() -> "可用币(除送币)：50".equals(text(activity, R.id.txt_onlookers)));
        activity.findViewById(R.id.fl_duihuan).performClick();
        // With 50 usable, under the 100 price, the click is refused at once with no network wait.
        assertEquals("您已经没有余额，或者没有登陆", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withTheMusicSettingOffTheRoomPlaysNoMusic() throws Exception {
        // Releasing the manager first means any sound pool found after entering was made by the
        // room.
        BgMusicManager.INSTANCE.release();
        enter();
        // The pool field is declared on PlaceholderSound and read from the manager instance by
        // reflection.
        Field pool = PlaceholderSound.class.getDeclaredField("pool");
        pool.setAccessible(true);
        assertNull(pool.get(BgMusicManager.INSTANCE));
    }

    @Test
    public void aLoggedOutUserIsSentToTheChooser() throws Exception {
        // With the session cleared the room must not stay open.
        UserSession.INSTANCE.clear();
        Intent intent = new Intent().putExtra("machineId", 5).putExtra("imagePath", "images/doll5.png");
        room = standIn.room(CatchDollKotlinCustomExchangeActivity.class, intent);

        // started waits for the next started activity and checks that it is LoginListActiviy.
        started(room.get(), LoginListActiviy.class);
        assertTrue(room.get().isFinishing());
    }
}
