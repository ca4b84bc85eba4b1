/*
 * Builds and caches the Retrofit Api instances used to reach the servers. Three of them share one
 * OkHttp client with a 100 MiB disk cache and an offline fallback, and one uses a client with no
 * cache. Both clients start from getCommonClient, whose interceptors add platformType=ANDROID to
 * every request, save the platform-portal-sid cookie from responses into UserSession, and send the
 * saved cookie on later requests. Each static create method builds its Api lazily and only once
 * under the class lock, creating the matching client first, so callers need no setup order. TLS
 * checks go to the platform's default trust manager and hostname verifier.
 */
package com.obrodex.fuhaozhuawawaji.http;

import android.text.TextUtils;

import com.obrodex.fuhaozhuawawaji.ResetApplication;

import android.os.Handler;
import android.os.Looper;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import okhttp3.Response;
import okhttp3.HttpUrl;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Cache;
import okhttp3.Request;
import okhttp3.Interceptor;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import utils.NetworkUtils;
import utils.UserSession;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public final class RetrofitService {

    /**
     * The only instance; the static factories reach the instance-level client builders through it.
     */
    public static final RetrofitService INSTANCE = new RetrofitService();

    private RetrofitService() {

    }

    /**
     * Filled lazily by the factories. api, apiphp and apiphp41 wrap okHttpClient, while apiNoCache
     * wraps okHttpNoCacheClient.
     */
    private static volatile Api api;
    private static volatile Api apiNoCache;
    private static volatile Api apiphp;
    private static volatile Api apiphp41;
    /**
     * Created once by initOkHttpClient and shared by the three cached Api instances, so they share
     * one disk cache and one connection pool.
     */
    private static OkHttpClient okHttpClient;
    private static OkHttpClient okHttpNoCacheClient;
    /** Retrofit's callbacks run on the main thread, as on Android, off Dalvik too. */
    private static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);

    /**
     * Two days in seconds: 60 * 60 * 24 * 2 = 172800, so the offline header below reads
     * "only-if-cached, max-stale=172800".
     */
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

    private final OkHttpClient.Builder getCommonClient() {

        // Starts from a default client's builder, so settings the callers below don't change stay
        // at OkHttp's defaults.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        // Application interceptors run in the order they are added, so this one runs first. Later
        // interceptors see the URL already mapped through ServerAddress.url and carrying
        // platformType=ANDROID. addQueryParameter appends, so a URL that already has platformType
        // gains a second one.
        builder.interceptors().add(chain -> {
            Request request = chain.request();
            HttpUrl url =
                    HttpUrl.get(ServerAddress.url(request.url().toString())).newBuilder()
                            .addQueryParameter("platformType", "ANDROID")
                            .build();
            return chain.proceed(request.newBuilder().url(url).build());
        });

        builder.interceptors().add(chain -> {
            // Proceeds first and reads only the response. Among the Set-Cookie headers, the last
            // one containing platform-portal-sid wins, and its whole value, attributes included,
            // is stored in UserSession. Responses with no such header leave the stored cookie
            // unchanged.
            Response originalResponse = chain.proceed(chain.request());
            List<String> cookies = originalResponse.headers("Set-Cookie");
            if (cookies != null && cookies.size() > 0) {
                int length = cookies.size();
                String cookie = "";
                for (int i = 0; i < length; i++) {
                    String str = cookies.get(i);
                    if (str.contains("platform-portal-sid")) {
                        cookie = cookies.get(i);
                    }
                }
                if (!TextUtils.isEmpty(cookie)) {
                    UserSession.INSTANCE.setCookie(cookie);
                }
            }
            return originalResponse;
        });

        // Runs inside the capture interceptor, so a cookie saved from one response is first sent
        // on the next request. TextUtils.isEmpty covers both null and "", so nothing is added
        // while no cookie is stored.
        builder.interceptors().add(chain -> {
            String cookie = UserSession.INSTANCE.getCookie();
            Request request = chain.request();

            if (!TextUtils.isEmpty(cookie)) {
                request =
                        request.newBuilder().addHeader("Cookie", cookie).build();
            }
            return chain.proceed(request);
        });
        // Level NONE passes traffic through unlogged. Because both clients come from this builder,
        // raising the level here turns on logging for both.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(loggingInterceptor);
        return builder;
    }

    /**
     * Builds okHttpClient only while it is still null; once it is set, later calls do nothing.
     */
    public final void initOkHttpClient() {
        if (okHttpClient == null) {
            //设置 请求的缓存的大小跟位置
            File cacheFile = new File(ResetApplication.getInstance().getCacheDir(), "HttpCache");
            // 1024 * 1024 * 100 = 104857600 bytes, kept in the HttpCache folder under the app
            // cache directory.
            Cache cache = new Cache(cacheFile, 1024 * 1024 * 100);

            //缓存拦截器
            Interceptor cacheInterceptor = chain -> {
                Request request = chain.request();

                // When offline, the request is forced to the cache. OkHttp then answers from a
                // stored response, or with a 504 if none is stored, and does not touch the
                // network.
                if (!NetworkUtils.isNetworkConnected(ResetApplication.getInstance())) {
                    request = request
                            .newBuilder()
                            .cacheControl(CacheControl.FORCE_CACHE)
                            .build();
                }

                Response originalResponse = chain.proceed(request);

                String cacheControl;
                Response.Builder builder;

                // Connectivity is checked again after the call, so this branch can differ from the
                // one above if the network changed in between. Online, the response gets the
                // request's own Cache-Control directives; offline it gets "public, only-if-cached,
                // max-stale=172800".
                if (NetworkUtils.isNetworkConnected(ResetApplication.getInstance())) {
                    cacheControl = request.cacheControl().toString();
                    builder = originalResponse.newBuilder();
                } else {
                    builder = originalResponse.newBuilder();
                    cacheControl = "public, " + CACHE_CONTROL_CACHE;
                }
                return builder
                        .header("Cache-Control", cacheControl)
                        .removeHeader("Pragma")
                        .build();
            };

            //创建okhttp
            OkHttpClient.Builder builder = getCommonClient();
            // The same interceptor is registered twice. As a network interceptor it rewrites
            // headers before the response is written to the cache. As an application interceptor
            // it runs before the cache, which is where the FORCE_CACHE request rewrite takes
            // effect, and it also rewrites what callers receive.
            builder.cache(cache)
                    .addNetworkInterceptor(cacheInterceptor)
                    .addInterceptor(cacheInterceptor)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .sslSocketFactory(createSSLSocketFactory(), new DefaultTrustManager())
                    .hostnameVerifier(new DefaultHostnameVerifier())
                    .build();
            okHttpClient = builder.build();
        }
    }

    /**
     * Same base as the cached client, but with no Cache and no cache interceptor, so every request
     * goes to the network. It keeps the cookie interceptors and the 10 s connect timeout.
     */
    private final void initNoCacheOkHttpClient() {
        if (okHttpNoCacheClient == null) {
            //创建okhttp
            OkHttpClient.Builder builder = getCommonClient();
            builder.connectTimeout(10L, TimeUnit.SECONDS)
                    .sslSocketFactory(createSSLSocketFactory(), new DefaultTrustManager())
                    .hostnameVerifier(new DefaultHostnameVerifier())
                    .build();
            okHttpNoCacheClient = builder.build();
        }
    }


    /**
     * Builds apiphp on okHttpClient with a host-root base URL. The static lock is shared by all
     * four factories, so two threads cannot build two instances or two clients.
     */
    public static synchronized Api createAPIPHP() {
        if (apiphp == null) {
            INSTANCE.initOkHttpClient();
            apiphp = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://203.0.113.20/")
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .callbackExecutor(MAIN_THREAD)
                    .build()
                    .create(Api.class);
        }
        return apiphp;
    }

    /**
     * Differs from createAPIPHP only in its base URL, so the same Api paths resolve against the
     * other address.
     */
    public static synchronized Api createAPIPHP41() {
        if (apiphp41 == null) {
            INSTANCE.initOkHttpClient();
            apiphp41 = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://203.0.113.30/")
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .callbackExecutor(MAIN_THREAD)
                    .build()
                    .create(Api.class);
        }
        return apiphp41;
    }

    public static synchronized Api createAPI() {
        if (api == null) {
            INSTANCE.initOkHttpClient();
            api = new Retrofit.Builder()
                    .client(okHttpClient)
                    .baseUrl("http://203.0.113.10/zhuawawa/")
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .callbackExecutor(MAIN_THREAD)
                    .build()
                    .create(Api.class);
        }
        return api;
    }

    /**
     * 不使用缓存的接口实例
     */
    public static synchronized Api createAPINoCache() {
        // Same base URL as createAPI, but backed by okHttpNoCacheClient, so it gets no disk cache
        // and no offline fallback.
        if (apiNoCache == null) {
            INSTANCE.initNoCacheOkHttpClient();
            apiNoCache = new Retrofit.Builder()
                    .client(okHttpNoCacheClient)
                    .baseUrl("http://203.0.113.10/zhuawawa/")
                    .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .callbackExecutor(MAIN_THREAD)
                    .build()
                    .create(Api.class);
        }
        return apiNoCache;
    }

    /**
     * Passes every client and server check to the platform's default X509 trust manager, so
     * certificates are judged against the system trust store.
     */
    public static final class DefaultTrustManager implements X509TrustManager {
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

    /**
     * Passes every check to the default HttpsURLConnection verifier, so a certificate must match
     * the requested host under that verifier's rules.
     */
    public static final class DefaultHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    }

    /**
     * Builds a TLS context with no key managers, so no client certificate is offered, and uses
     * DefaultTrustManager for server checks. If setup throws, the stack trace is printed and null
     * is returned, which both client builders pass straight to OkHttp. The base URLs here are
     * plain http, so these settings apply only to requests whose final URL is https.
     */
    public final SSLSocketFactory createSSLSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{new DefaultTrustManager()}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssfFactory;
    }
}
