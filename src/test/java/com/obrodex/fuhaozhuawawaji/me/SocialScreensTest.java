package com.obrodex.fuhaozhuawawaji.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.gson.Gson;
import com.obrodex.fuhaozhuawawaji.R;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.http.RetrofitService;
import com.obrodex.fuhaozhuawawaji.http.ServerAddress;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.BackendServer;
import standin.State;
import utils.UserSession;

@RunWith(RobolectricTestRunner.class)
public class SocialScreensTest {

    private BackendServer server;
    private State.User user;

    @Before
    public void startStandInAndLogIn() throws Exception {
        server = new BackendServer().start(0);
        System.setProperty(ServerAddress.PROPERTY, "127.0.0.1:" + server.getPort());
        user = logIn("13800138000");
    }

    @After
    public void stop() {
        server.stop();
        System.clearProperty(ServerAddress.PROPERTY);
    }

    private State.User logIn(String phone) {
        State.User member = server.state.userByPhone(phone);
        server.state.sessions.put("sid" + phone, member.userId);
        UserSession.INSTANCE.setCookie(BackendServer.SESSION_COOKIE + "=sid" + phone);
        UserSession.INSTANCE.saveUser(new Gson().fromJson(new Gson().toJson(member.personal()), PersonalBean.class));
        return member;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String loadedUrl(Activity activity, int id) throws InterruptedException {
        ImageView view = activity.findViewById(id);
        await(() -> new DrawableImageViewTarget(view).getRequest() != null);
        Request request = new DrawableImageViewTarget(view).getRequest();
        return request.toString();
    }

    private static boolean reported() {
        try {
            return RetrofitService.createAPINoCache().queryWechatMember("1").execute().body().getErrorCtx() == null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void addWechatScreensLoadTheServiceQrAndReportTheAdd() throws Exception {
        String qr = "http://127.0.0.1:" + server.getPort() + "/images/kefu.png";
        Intent report = new Intent().putExtra("wechatid", 1);
        Activity a = Robolectric.buildActivity(AddWechatActivity.class, report).setup().get();
        assertTrue(loadedUrl(a, R.id.img_qrcode), loadedUrl(a, R.id.img_qrcode).contains("model=" + qr + ","));
        await(() -> reported());

        Activity b = Robolectric.buildActivity(AddWxActivity.class, new Intent().putExtra("wechatid", 0)).setup().get();
        assertTrue(loadedUrl(b, R.id.img_qr_code).contains("model=" + qr + ","));
    }
}
