/*
 * Holds one process-wide Volley request queue, built on first use from the application context.
 * Callers get the instance, add requests under a tag, and can later cancel all pending requests
 * that carry a given tag.
 */
package com.cyronor.nationaldoors.domain.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class HttpRequestVolley {

    public static final String TAG = HttpRequestVolley.class.getSimpleName();
    //Timeout Time Duration between retries of failed request
    public static int MY_TIMEOUT = 5000;
    //Default number of Retries
    public static int MY_DEFAULT_MAX_RETRIES = 1;
    public static float MY_DEFAULT_BACKOFF_MULT = 2f;
    private static HttpRequestVolley mInstance;
    private static Context mAppContext;
    private RequestQueue mRequestQueue;
    private static int DISK_IMAGECACHE_SIZE = 1024 * 1024 * 10;
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static int DISK_IMAGECACHE_QUALITY = 100;

    public static HttpRequestVolley getInstance(Context context) {
        // The application context, so that no activity is held; the queue is built once from it.
        mAppContext = context.getApplicationContext();
        if (mInstance == null) {
            mInstance = new HttpRequestVolley();
        }
        return mInstance;
    }

    /**
     * Every request added here gets the class-name tag, so one cancelPendingRequests(TAG) call
     * cancels all of them together.
     */
    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public <T> void addToRequestQueue(Request<T> req, String tag) {
        // A null or empty tag falls back to TAG, so no request is queued without a tag.
        tag = TextUtils.isEmpty(tag) ? TAG : tag;
        req.setTag(tag);
        getRequestQueue().add(req);
    }

    public void cancelPendingRequests(Object tag) {
        // If no request was ever queued, the queue was never built and cancelling does nothing.
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    public RequestQueue getRequestQueue() {
        // Built lazily from mAppContext, which getInstance sets on every call, so getInstance must
        // run before this method.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mAppContext);
        }
        return mRequestQueue;
    }

}
