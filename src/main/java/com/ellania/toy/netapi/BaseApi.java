/*
 * Shared request plumbing for the Api classes: each instance lazily creates its own Volley queue,
 * wraps the caller's Listener so callbacks also receive the originating request, and queues every
 * built request. Plain requests default to POST, caching is switched off for every request built
 * here, and multipart uploads follow the same wrap, bind and queue sequence. stopAll and cancelAll
 * act only on this instance's queue and do nothing when it was never created.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.helper.VolleyHelper;
import com.ellania.toy.netapi.request.MultiPartRequest;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.RequestListener;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;

import java.io.File;

public class BaseApi {
    private RequestQueue requestQueue;

    /**
     * Created on first use, so an api object that never sends anything holds no queue.
     */
    protected RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = VolleyHelper.newRequestQueue();
        }
        return requestQueue;
    }

    public void addToQueue(Request<?> request) {
        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

    public interface Listener<T> {
        void onResponse(Request<T> r,T response);
        void onError(Request<T> r,DescribableException e);
    }

    /**
     * volley使用interface配置
     * @param <T>
     */
    public class ListenerWrap<T> implements RequestListener<T> {
        private Listener<T> listener;
        private Request<T> request;

        public ListenerWrap(Listener<T> listener) {
            this.listener = listener;
        }

        @Override
        public void setRequest(Request<T> request) {
            this.request = request;
        }

        @Override
        public void onResponse(T response) {
            listener.onResponse(request,response);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            listener.onError(request,DescribableException.createFromVolleyError(error));
        }
    }

    protected ToyRequest startRequest(String url, ParamBuild param, Listener<ToyResponse> listener) {
        return startRequest(Request.Method.POST,url,param,listener,false);
    }

    protected ToyRequest startRequest(int method, String url, ParamBuild param, Listener<ToyResponse> listener) {
        return startRequest(method, url, param, listener, false);
    }

    /**
     * ToyRequest takes the wrapper in its constructor, so the wrapper is made first and the
     * request is bound back through setRequest afterwards; binding before queuing keeps callbacks
     * from reporting a null request. Both overloads that reach here pass false for cache.
     */
    private ToyRequest startRequest(int method, String url, ParamBuild param, Listener<ToyResponse> listener, boolean cache) {
        ListenerWrap<ToyResponse> listenerWrap = new ListenerWrap<ToyResponse>(listener);
        ToyRequest request = new ToyRequest(method, url, param, listenerWrap);
        listenerWrap.setRequest(request);
        request.setShouldCache(cache);
        addToQueue(request);
        return request;
    }

    protected MultiPartRequest startRequest(String url, String filePartName, File file, ParamBuild param, Listener<ToyResponse> listener) {
        ListenerWrap<ToyResponse> listenerWrap = new ListenerWrap<>(listener);
        MultiPartRequest request = new MultiPartRequest(url, filePartName, file, param, listenerWrap);
        listenerWrap.setRequest(request);
        request.setShouldCache(false);
        addToQueue(request);
        return request;
    }

    public void stopAll() {
        if (null != requestQueue) {
            requestQueue.stop();
        }
    }

    public void cancelAll() {
        if (null != requestQueue) {
            // The filter accepts every request, so every pending request in this queue is
            // cancelled.
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }
}
