/*
 * Walks the sign-in screens in Robolectric against StandIn's server. It covers the chooser's two
 * agreement buttons, phone login by SMS code behind a digit challenge, the WeChat button,
 * real-name checks on ID numbers, account-format checks and the bind-phone spinner. Every test
 * starts logged out through the @Before hook. Each one then types into fields, clicks buttons, and
 * reads toasts, started intents, the server's state or the session.
 */
package com.obrodex.fuhaozhuawawaji.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.StandIn.open;
import static standin.StandIn.started;
import static standin.StandIn.waitFor;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.hpage.MainActivity;
import com.obrodex.fuhaozhuawawaji.splash.LoginListActiviy;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BackendServer;
import standin.StandIn;
import utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    @Rule
    public final StandIn standIn = new StandIn();

    @Before
    public void loggedOut() {
        // UserSession is a Kotlin object whose in-memory member can outlive a test, so it is
        // cleared before each one.
        UserSession.INSTANCE.clear();
    }

    /**
     * setText replaces the field's content without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Accepts both agreements, so a test can go straight to a login button.
     */
    private static LoginListActiviy chooserWithAgreements() {
        LoginListActiviy chooser = open(LoginListActiviy.class);
        chooser.findViewById(R.id.tongyi_btn).performClick();
        chooser.findViewById(R.id.tongyiyinsi_btn).performClick();
        return chooser;
    }

    @Test
    public void chooserNeedsBothAgreementsForPhoneLogin() throws Exception {
        LoginListActiviy chooser = open(LoginListActiviy.class);
        chooser.findViewById(R.id.tongyi_btn).performClick();
        chooser.findViewById(R.id.mobil_login_btn).performClick();
        // With only the first agreement accepted, the phone button shows the agreement toast
        // instead of opening a screen.
        assertEquals("请仔细阅读协议，并接受协议", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity returns null when no start was recorded.
        assertNull(shadowOf(chooser).getNextStartedActivity());

        chooser.findViewById(R.id.tongyiyinsi_btn).performClick();
        chooser.findViewById(R.id.mobil_login_btn).performClick();
        // Once the second agreement is accepted, the same click starts LoginActivity.
        started(chooser, LoginActivity.class);
    }

    @Test
    public void phoneLoginWithSmsCodeLandsOnHomeWithASession() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edt_login_name, "13812345678");
        // The answer field must hold the digit the challenge asks about for this number; 3 passes
        // here, and 8 fails in the next test.
        type(login, R.id.edt_login_question, "3");
        login.findViewById(R.id.get_verification_code).performClick();
        // The code and the sent toast both arrive asynchronously, so each is awaited before the
        // code is typed.
        waitFor(() -> standIn.state.smsCodes.containsKey("13812345678"));
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

        type(login, R.id.edt_login_psw, standIn.state.smsCodes.get("13812345678"));
        login.findViewById(R.id.btn_login).performClick();
        // Login must start MainActivity, leave a session behind and finish the login screen.
        started(login, MainActivity.class);
        assertTrue(UserSession.INSTANCE.isLoggedIn());
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongChallengeAnswerSendsNoCode() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edt_login_name, "13812345678");
        type(login, R.id.edt_login_question, "8");
        login.findViewById(R.id.get_verification_code).performClick();
        // A wrong answer is refused at once with the challenge toast.
        assertEquals("请输入手机号中第二个数字", ShadowToast.getTextOfLatestToast());
        // The sleep and idle let any stray request finish before the test checks that no code was
        // recorded.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(standIn.state.smsCodes.isEmpty());
    }

    @Test
    public void wechatLoginThroughTheStandInPostsThirdLoginAndOpensHome() throws Exception {
        // The test reads this system property back as the signed-in user's name, and finally
        // clears it so later tests see no name.
        System.setProperty("fuhao.signin.name", "微信玩家");
        try {
            LoginListActiviy chooser = chooserWithAgreements();
            chooser.findViewById(R.id.wechat_login_btn).performClick();
            started(chooser, MainActivity.class);
            assertEquals("微信玩家", UserSession.INSTANCE.getLoginUser().getUserName());
            // Exactly one user exists afterwards, so the sign-in created the member on the server.
            assertEquals(1, standIn.state.users.size());
        } finally {
            System.clearProperty("fuhao.signin.name");
        }
    }

    @Test
    public void realNameRefusesMinorsAndReturnsTheKeyForAnAdultWithAValidId() throws Exception {
        CheckNameActivity check = open(CheckNameActivity.class);
        type(check, R.id.edt_login_name, "张三");
        // Three ID numbers are tried in turn: the first is refused with the age-or-number toast,
        // the second with the birth-date toast, and the third, ending in X, is accepted.
        type(check, R.id.edt_login_question, "110105201501010016");
        check.findViewById(R.id.btn_login).performClick();
        assertEquals("你未满18岁或身份证号有误", ShadowToast.getTextOfLatestToast());

        type(check, R.id.edt_login_question, "110105194913310011");
        check.findViewById(R.id.btn_login).performClick();
        assertEquals("身份证号中出生日期错误", ShadowToast.getTextOfLatestToast());

        type(check, R.id.edt_login_question, "11010519491231002X");
        check.findViewById(R.id.btn_login).performClick();
        // Acceptance finishes the activity asynchronously, so the test waits for isFinishing
        // before reading the result.
        waitFor(check::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        // The returned key is the name followed directly by the ID number.
        assertEquals("张三11010519491231002X", shadowOf(check).getResultIntent().getStringExtra("key"));
        assertNull("the bad birth date was not sent", ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anAccountThatIsNotAPhoneNumberIsCheckedItself() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edt_login_name, "player01");
        login.findViewById(R.id.btn_login).performClick();
        // An account that is not a phone number but passes the format check gets the input_pwd
        // toast for its empty password.
        assertEquals(login.getString(R.string.input_pwd), ShadowToast.getTextOfLatestToast());
        type(login, R.id.edt_login_name, "玩家");
        login.findViewById(R.id.btn_login).performClick();
        // An account outside the allowed format gets act_not_format, so the account itself is
        // checked and not only phone numbers.
        assertEquals(login.getString(R.string.act_not_format), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBindCodeRequestEndingInAutoLoginHidesTheSpinner() throws Exception {
        // Every SMS send now fails with code 401, so the bind request ends in the auto-login
        // branch instead of success or failure.
        standIn.server.route("POST", "core/common/sms/send", r -> {
            throw new BackendServer.Fail("401", "请先登录");
        });
        BindPhoneActivity bind = open(BindPhoneActivity.class);
        type(bind, R.id.edt_login_name, "13812345678");
        bind.findViewById(R.id.get_verification_code).performClick();
        // The spinner shows as soon as the click sends; the test then waits for the auto-login
        // path to hide it.
        assertEquals(View.VISIBLE, bind.getProgressBar().getVisibility());
        waitFor(() -> bind.getProgressBar().getVisibility() == View.GONE);
    }

    @Test
    public void realNameTellsOfLettersInTheBirthDate() throws Exception {
        CheckNameActivity check = open(CheckNameActivity.class);
        type(check, R.id.edt_login_name, "张三");
        // Letters where the birth date belongs must give the birth-date toast.
        type(check, R.id.edt_login_question, "1101051990AB010016");
        check.findViewById(R.id.btn_login).performClick();
        assertEquals("身份证号中出生日期错误", ShadowToast.getTextOfLatestToast());
    }
}
