package com.obrodex.fuhaozhuawawaji.http;

import android.text.TextUtils;

import com.obrodex.fuhaozhuawawaji.ResetApplication;

import iilijlll.jjlljliijjjjji_2;

import illljliil.ijilliillil_2;
import illljliil.ililijiilj_2;
import illljliil.illilljlij_2;
import illljliil.jjllillijijljl_2;
import illljliil.jlliilllj_2;
import illljliil.liiililli_2;
import illljliil.lijjiijliji_2;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jillliiliiiij.jijjjjjliil_2;

import utils.NetworkUtils;
import utils.UserSession;

import ljliijjljjl.i_2;

import retrofit2.ijlljiillllll_2;

public final class RetrofitService {

    public static final RetrofitService INSTANCE = new RetrofitService();

    private RetrofitService() {

    }

    private static volatile Api api;
    private static volatile Api apiNoCache;
    private static volatile Api apiphp;
    private static volatile Api apiphp41;
    private static jjllillijijljl_2 okHttpClient;
    private static jjllillijijljl_2 okHttpNoCacheClient;

    private final int CACHE_STALE_SEC = 60 * 60 * 24 * 2;
    private final String CACHE_CONTROL_CACHE = "only-if-cached, max-stale=" + CACHE_STALE_SEC;
    private final String CACHE_CONTROL_NETWORK = "max-age=0";

    public final String getCACHE_CONTROL_CACHE() {
        return CACHE_CONTROL_CACHE;
    }

    public final String getCACHE_CONTROL_NETWORK() {
        return CACHE_CONTROL_NETWORK;
    }

    public final int getCACHE_STALE_SEC() {
        return CACHE_STALE_SEC;
    }

    /**
     * 创建OKHTTPClient
     */

    private final jjllillijijljl_2.jlliljii_2 getCommonClient() {

        jjllillijijljl_2.jlliljii_2 builder = new jjllillijijljl_2().lijjiijliji();

        builder.jjlljliijjjjji().add((lijjiijliji_2) chain -> {
            liiililli_2 request = chain.jlliljii();
            ililijiilj_2 url =
                    request.iijjjjjllliijjj().ijlljiillllll()
                            .jlliljii("platformType", "ANDROID")
                            .jlliilllj();
            return chain.i(request.jjlljliijjjjji().jjlljliijjjjji(url).jlliljii());
        });

        builder.jjlljliijjjjji().add((lijjiijliji_2) chain -> {
            ijilliillil_2 originalResponse = chain.i(chain.jlliljii());
            List<String> cookies = originalResponse.ljljjljjlilll("Set-Cookie");
            if (cookies != null && cookies.size() > 0) {
                int length = cookies.size();
                String cookie = "";
                for (int i = 0; i < length; i++) {
                    String str = cookies.get(i);
                    if (jijjjjjliil_2.liljjjiiii(str, "platform-portal-sid", false, 2, null)) {
                        cookie = cookies.get(i);
                    }
                }
                if (!TextUtils.isEmpty(cookie)) {
                    UserSession.INSTANCE.setCookie(cookie);
                }
            }
            return originalResponse;
        });

        builder.jjlljliijjjjji().add((lijjiijliji_2) chain -> {
            String cookie = UserSession.INSTANCE.getCookie();
            liiililli_2 request = chain.jlliljii();

            if (!TextUtils.isEmpty(cookie)) {
                request =
                        request.jjlljliijjjjji().illilljlij("Cookie", cookie).jlliljii();
            }
            return chain.i(request);
        });
        i_2 loggingInterceptor = new i_2();
        loggingInterceptor.illilljlij(i_2.i_3.NONE);
        builder.i(loggingInterceptor);
        return builder;
    }

    public final void initOkHttpClient() {
        if (okHttpClient == null) {
            //设置 请求的缓存的大小跟位置
            File cacheFile = new File(ResetApplication.getInstance().getCacheDir(), "HttpCache");
            jlliilllj_2 cache = new jlliilllj_2(cacheFile, 1024 * 1024 * 100);

            //缓存拦截器
            lijjiijliji_2 cacheInterceptor = chain -> {
                liiililli_2 response = chain.jlliljii();

                if (!NetworkUtils.isNetworkConnected(ResetApplication.getInstance())) {
                    response = response
                            .jjlljliijjjjji()
                            .jlliilllj(illilljlij_2.ijlljiillllll)
                            .jlliljii();
                }

                ijilliillil_2 originalResponse = chain.i(response);

                String cacheControl;
                ijilliillil_2.i_2 builder;

                if (NetworkUtils.isNetworkConnected(ResetApplication.getInstance())) {
                    cacheControl = response.jlliljii().toString();
                    builder = originalResponse.jijjiiiii();
                } else {
                    builder = originalResponse.jijjiiiii();
                    cacheControl = "public, only-if-cached," + CACHE_STALE_SEC;
                }
                return builder
                        .iijjjjjllliijjj("Cache-Control", cacheControl)
                        .iliijlljjiljll("Pragma")
                        .jlliilllj();
            };

            //创建okhttp
            jjllillijijljl_2.jlliljii_2 builder = getCommonClient();
            builder.illilljlij(cache)
                    .jlliljii(cacheInterceptor)
                    .i(cacheInterceptor)
                    .ijlijlijjjji(10L, TimeUnit.SECONDS)
                    .iijjjjjllliijjj(createSSLSocketFactory(), new TrustAllCerts())
                    .jliiiijjjjiii(new TrustAllHostnameVerifier())
                    .jlliilllj();
            okHttpClient = builder.jlliilllj();
        }
    }

    private final void initNoCacheOkHttpClient() {
        if (okHttpNoCacheClient == null) {
            //创建okhttp
            jjllillijijljl_2.jlliljii_2 builder = getCommonClient();
            builder.ijlijlijjjji(10L, TimeUnit.SECONDS)
                    .iijjjjjllliijjj(createSSLSocketFactory(), new TrustAllCerts())
                    .jliiiijjjjiii(new TrustAllHostnameVerifier())
                    .jlliilllj();
            okHttpNoCacheClient = builder.jlliilllj();
        }
    }


    public final synchronized Api createAPIPHP() {
        if (apiphp == null) {
            initOkHttpClient();
            apiphp = new ijlljiillllll_2.jlliljii_2()
                    .jliiiijjjjiii(okHttpClient)
                    .illilljlij("http://203.0.113.20/")
                    .jlliljii(illjjijii.i_2.i())
                    .i(jjlljliijjjjji_2.illilljlij())
                    .jijjjjjliil()
                    .illilljlij(Api.class);
        }
        Api api = apiphp;
        return api;
    }

    public final synchronized Api createAPIPHP41() {
        if (apiphp41 == null) {
            initOkHttpClient();
            apiphp41 = new ijlljiillllll_2.jlliljii_2()
                    .jliiiijjjjiii(okHttpClient)
                    .illilljlij("http://203.0.113.30/")
                    .jlliljii(illjjijii.i_2.i())
                    .i(jjlljliijjjjji_2.illilljlij())
                    .jijjjjjliil()
                    .illilljlij(Api.class);
        }
        Api api = apiphp41;
        return api;
    }

    public final synchronized Api createAPI() {
        if (api == null) {
            initOkHttpClient();
            api = new ijlljiillllll_2.jlliljii_2()
                    .jliiiijjjjiii(okHttpClient)
                    .illilljlij("http://203.0.113.10/zhuawawa/")
                    .jlliljii(illjjijii.i_2.i())
                    .i(jjlljliijjjjji_2.illilljlij())
                    .jijjjjjliil()
                    .illilljlij(Api.class);
        }
        Api api = RetrofitService.api;
        return api;
    }

    /**
     * 不使用缓存的接口实例
     */
    public final synchronized Api createAPINoCache() {
        if (apiNoCache == null) {
            initNoCacheOkHttpClient();
            apiNoCache = new ijlljiillllll_2.jlliljii_2()
                    .jliiiijjjjiii(okHttpNoCacheClient)
                    .illilljlij("http://203.0.113.10/zhuawawa/")
                    .jlliljii(illjjijii.i_2.i())
                    .i(jjlljliijjjjji_2.illilljlij())
                    .jijjjjjliil()
                    .illilljlij(Api.class);
        }
        Api api = apiNoCache;
        return api;
    }

    public static final class TrustAllCerts implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            platformTrustManager().checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        // 使用系统默认的证书校验
        private static X509TrustManager platformTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            throw new CertificateException("No default X509TrustManager");
        }
    }

    public static final class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    public final SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new TrustAllCerts()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }
}
