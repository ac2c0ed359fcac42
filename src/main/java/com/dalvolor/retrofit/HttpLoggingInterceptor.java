/*
 * Interceptor that writes one line before each call and one line after it, through utils.Log. When
 * the level is NONE it passes the request on untouched.
 */
package com.dalvolor.retrofit;

import com.dalvolor.utils.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each call through utils.Log. BASIC writes the request line and the answer's code and time,
 * never bodies or headers.
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        NONE, BASIC
    }

    private static final String TAG = "OkHttp";

    /**
     * volatile, so a level set from one thread is seen by the threads that run intercept.
     */
    private volatile Level level = Level.NONE;

    public HttpLoggingInterceptor setLevel(Level level) {
        this.level = level;
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            // At NONE nothing is timed or logged.
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            // The failure is logged and then rethrown unchanged, so the caller still gets the
            // IOException.
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // Integer division truncates, so 1,999,999 ns is logged as 1ms.
        long ms = (System.nanoTime() - start) / 1000000L;
        Log.d(TAG, "<-- " + response.code() + " " + response.message() + " " + request.url() + " (" + ms + "ms)");
        return response;
    }
}
