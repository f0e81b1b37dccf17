package com.sysalia.volxfastscrollsample;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Every screen makes a new RequestQueue for each request; this stops the queue, and so its
 * dispatcher threads, once that request is done.
 */
public class RequestQueues {

    public static void stopWhenDone(final RequestQueue queue) {
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
            @Override
            public void onRequestFinished(Request<Object> request) {
                queue.stop();
            }
        });
    }
}
