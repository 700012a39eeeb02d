/*
 * Builds OkHttp clients that attach the logged-in user's access token as a Bearer Authorization
 * header, or send requests unchanged when no token is set. The two factory methods differ only in
 * timeouts, and both route host lookups through HttpDns. Each call creates a fresh client with its
 * own connection pool. The token is read from UserRepository on every request, so a login or
 * logout applies to the next request without rebuilding the client.
 */
package com.example.wholeprocess.net;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.example.wholeprocess.Login.UserRepository;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 带请求头Interceptor
 */
public final class MyInterceptor {
    /**
     * Connect, write and read each give up after 15 seconds.
     */
    public OkHttpClient getOkHttpClient() {
        return new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .dns(new HttpDns())
                .addInterceptor(
                        new Interceptor() {
                            // Registered as an application interceptor, this runs once per call
                            // even when OkHttp retries or follows redirects. Precondition:
                            // getToken() must return an object, since getAccess_token() is called
                            // on it directly and a null would throw NullPointerException out of
                            // intercept.
                            @NonNull
                            @Override
                            public Response intercept(@NonNull Chain chain) throws IOException {
                                if (UserRepository.getInstance().getToken().getAccess_token() == null) {
                                    // With no token, the request is rebuilt with nothing added, so
                                    // it goes out exactly as the caller built it.
                                    Request request = chain.request().newBuilder().build();
                                    return chain.proceed(request);
                                } else {
                                    // The token is read a second time; if it became null since the
                                    // first check, TextUtils.isEmpty below still catches it.
                                    String token = UserRepository.getInstance().getToken().getAccess_token();
                                    // An empty string counts as no token, so the header is never
                                    // sent as a bare "Bearer ".
                                    if (TextUtils.isEmpty(token)) {
                                        Request request = chain.request().newBuilder().build();
                                        return chain.proceed(request);
                                    } else {
                                        // addHeader appends rather than replaces, so a request
                                        // that already had an Authorization header would carry
                                        // two. Example: a token abc becomes Authorization: Bearer
                                        // abc.
                                        Request request = chain.request().newBuilder().addHeader("Authorization", "Bearer " + token).build();
                                        return chain.proceed(request);
                                    }
                                }
                            }
                        }
                ).build();
    }
    /**
     * Connect and read wait up to 60 seconds. The write timeout is not set and stays at OkHttp's
     * 10-second default. The interceptor below repeats the token logic of getOkHttpClient.
     */
    public OkHttpClient getOkHttpClientWithMoreTime() {
        return new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .dns(new HttpDns())
                .addInterceptor(
                        new Interceptor() {
                            @NonNull
                            @Override
                            public Response intercept(@NonNull Chain chain) throws IOException {
                                if (UserRepository.getInstance().getToken().getAccess_token() == null) {
                                    Request request = chain.request().newBuilder().build();
                                    return chain.proceed(request);
                                } else {
                                    String token = UserRepository.getInstance().getToken().getAccess_token();
                                    if (TextUtils.isEmpty(token)) {
                                        Request request = chain.request().newBuilder().build();
                                        return chain.proceed(request);
                                    } else {
                                        Request request = chain.request().newBuilder().addHeader("Authorization", "Bearer " + token).build();
                                        return chain.proceed(request);
                                    }
                                }
                            }
                        }
                ).build();
    }

    /**
     * 判断token是否过期
     */
    private boolean isTokenExpired(Response response) {
        // True only for HTTP 401; any other status, including 403, counts as not expired.
        return response.code() == 401;
    }
}
