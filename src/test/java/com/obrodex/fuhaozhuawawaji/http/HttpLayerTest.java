/*
 * Exercises the Retrofit Api and MyCallback against StandIn's server. Probe records which of
 * onSuccess, onAutoLogin and onFailed ran, and what it received. call enqueues a request and polls
 * until one of those callbacks has run. The tests cover a code login whose session the next
 * request carries, the routing of three kinds of error, and how register and the JSONObject calls
 * build their requests.
 */
package com.obrodex.fuhaozhuawawaji.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.http.response.MyCallback;
import com.obrodex.fuhaozhuawawaji.me.bean.RulesBean;

import java.net.ServerSocket;

import org.json.JSONObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import standin.StandIn;
import utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {

    @Rule
    public final StandIn standIn = new StandIn();

    /** Notes which MyCallback branch ran. */
    static class Probe<K> extends MyCallback<K, HttpResult<K>> {
        /**
         * Stays null until a callback runs, and that is what call polls for.
         */
        String route;
        K data;
        HttpResult.ErrorCtx ctx;

        @Override
        public void onSuccess(K k) {
            route = "success";
            data = k;
        }

        @Override
        public void onAutoLogin() {
            route = "autoLogin";
        }

        @Override
        public void onFailed(HttpResult.ErrorCtx errorCtx) {
            route = "failed";
            ctx = errorCtx;
        }
    }

    private static <K> Probe<K> call(Call<HttpResult<K>> call) throws InterruptedException {
        Probe<K> probe = new Probe<>();
        // enqueue is asynchronous, so the probe is polled rather than read at once.
        call.enqueue(probe);
        StandIn.waitFor(() -> probe.route != null);
        return probe;
    }

    @Test
    public void codeLoginOpensASessionTheNextRequestCarries() throws Exception {
        Api api = RetrofitService.createAPINoCache();
        assertEquals("success", call(api.getPhoneNum("13800138000", "LOGIN")).route);
        // The server records the code it sent, so the test can enter it as a user would.
        String code = standIn.state.smsCodes.get("13800138000");

        Probe<PersonalBean> login = call(api.login("13800138000", "DYNAMIC", code));
        assertEquals("success", login.route);
        // The profile goes through createAPI, not the no-cache API, and it must still carry the
        // session the login opened.
        Probe<PersonalBean> me = call(RetrofitService.INSTANCE.createAPI().getPersonalInfo());

        assertEquals("success", me.route);
        // The same user id in both answers shows that the profile request was made as the
        // logged-in member.
        assertEquals(login.data.getUserId(), me.data.getUserId());
        assertEquals(100f, me.data.getBalance(), 0f);
    }

    @Test
    public void errorsGoToAutoLoginOrFailedWithTheirErrorCtx() throws Exception {
        Api api = RetrofitService.createAPINoCache();
        // Without a session, the profile request lands in onAutoLogin, not in onFailed.
        assertEquals("autoLogin", call(api.getPersonalInfo()).route);

        // A code the server never sent fails, and the server's message reaches the ErrorCtx.
        Probe<PersonalBean> wrongCode = call(api.login("13800138000", "DYNAMIC", "123456"));
        assertEquals("failed", wrongCode.route);
        assertEquals("验证码错误", wrongCode.ctx.getErrorMsg());

        // A path with no route on the server gives HTTP 404, reported as the error code string.
        Probe<RulesBean> notServed = call(api.getRules());
        assertEquals("failed", notServed.route);
        assertEquals("404", notServed.ctx.getErrorCode());

        int closedPort;
        // Binding port 0 and then closing the socket gives a local port that most likely has
        // nothing listening. Pointing ServerAddress at that port makes the next request fail to
        // connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty(ServerAddress.PROPERTY, "127.0.0.1:" + closedPort);
        Probe<PersonalBean> dropped = call(api.getPersonalInfo());
        // A connection failure reports code -1 and keeps the exception; the cookie stays null
        // because no session was ever saved.
        assertEquals("-1", dropped.ctx.getErrorCode());
        assertNotNull(dropped.ctx.getThrowable());
        assertEquals(null, UserSession.INSTANCE.getCookie());
    }

    @Test
    public void registerSendsThePasswordInTheBodyNotTheAddress() throws Exception {
        // request() builds the OkHttp request without sending it, so only its URL and body are
        // inspected.
        okhttp3.Request register = RetrofitService.createAPINoCache().register("13800138000", "1234", "secret88", "PHONE").request();
        okio.Buffer body = new okio.Buffer();
        register.body().writeTo(body);
        assertNull(register.url().queryParameter("pwd"));
        // The body holds only pwd, so the other fields of register are not sent in the body.
        assertEquals("pwd=secret88", body.readUtf8());
    }

    @Test
    public void theJsonObjectCallsBuildPostRequests() throws Exception {
        Api api = RetrofitService.createAPINoCache();
        // Each JSONObject call must build a POST, checked on the request before it is sent.
        assertEquals("POST", api.dropout("ums/dropout", new JSONObject()).request().method());
        assertEquals("POST", api.findPwd("ums/findPwd", new JSONObject()).request().method());
        assertEquals("POST", api.updatePwd("ums/updatePwd", new JSONObject()).request().method());
        assertEquals("POST", api.wechatLogin(new JSONObject()).request().method());
    }
}
