/*
 * A Volley request for the app's JSON API. It puts the ParamBuild parameters in the URL for GET
 * and DELETE and in the body for other methods, attaches the session cookie, and parses the reply
 * into a ToyResponse for the listener. Volley calls getUrl, getHeaders and getParams while
 * sending. It runs parseNetworkResponse off the main thread and then deliverResponse on the main
 * thread. Each reply's cookies are saved, so the next request's getHeaders sends them. Every
 * request uses the same fixed timeout and retry policy.
 */
package com.ellania.toy.netapi.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.ellania.toy.utils.LogCat;
import com.ellania.toy.utils.UserUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Params come from a ParamBuild. For GET and DELETE they are put in the URL; for other methods
 * Volley sends them as the body via getParams.
 */
public class ToyRequest extends Request<ToyResponse> {
    /**
     * getUrl and getParams treat a null ParamBuild as no parameters.
     */
    private final ParamBuild paramBuild; //参数
    private final RequestListener<ToyResponse> listener;

    public ToyRequest(String url, ParamBuild params,
            RequestListener<ToyResponse> listener) {
        // This form always uses POST, so the parameters go in the body.
        this(Method.POST, url, params, listener);
    }

    public ToyRequest(int method, String url, ParamBuild params,
            RequestListener<ToyResponse> listener) {

        super(method, url, listener);
        this.listener = listener;
        this.paramBuild = params;
        // 10 s timeout with 2 retries. A multiplier of 1 keeps each retry at 10 s, so one request
        // may be sent up to three times.
        this.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 2, 1f));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // The value stays null when there is no ParamBuild, and Volley then sends no form body.
        Map<String, String> p = null;
        try {
            if (paramBuild != null) {
                // Any exception while building params reaches Volley as an AuthFailureError.
                p = paramBuild.get();
                LogCat.L.i("requtst url : ", getUrl(), "\n post params : ", p);
            }
        } catch (Exception e) {
            LogCat.L.e(e);
            throw new AuthFailureError("session out of date");
        }
        return p;
    }

    @Override
    protected Response<ToyResponse> parseNetworkResponse(NetworkResponse response) {
        Response<ToyResponse> result;
        try {
            // Cookies are stored before parsing, so they are kept even when the body fails to
            // parse.
            UserUtil.saveCookie(response.headers);
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            LogCat.L.i("requtst url : ", getUrl(), "\n", jsonString);
            // A body that cannot be read as a ToyResponse throws here and ends as a ParseError
            // below.
            ToyResponse res = ToyResponse.parse(jsonString);

            result = Response.success(res,
                    HttpHeaderParser.parseCacheHeaders(response));

        } catch (UnsupportedEncodingException e) {
            // Both branches produce the same ParseError, so a bad charset and malformed JSON both
            // reach the listener's error callback.
            result = Response.error(new ParseError(e));
        } catch (Exception e) {
            result = Response.error(new ParseError(e));
        }
        return result;
    }

    @Override
    protected void deliverResponse(ToyResponse response) {
        // Called with no null check, so every constructor caller must pass a listener.
        listener.onResponse(response);
    }

    /**
     * 获取请求头
     */
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> header;
        // 如果该请求需要验证请求头
        if (paramBuild.needToken()) {
            // The cookie goes in first and super's headers after it, so super's value wins when
            // both set the same header.
            header = new HashMap<String, String>();
            UserUtil.setCookie(header);
            header.putAll(super.getHeaders());
        } else {
            header = super.getHeaders();
        }
        return header;
    }

    /**
     * Returns the url of this request.
     */
    @Override
    public String getUrl() {
        // Runs for every method, so pb.get() is called here even for POST. The string is only used
        // for GET and DELETE.
        String paramString = encodeParameters(paramBuild, getParamsEncoding());
        String url;
        switch (getMethod()) {
        case Method.GET:
        case Method.DELETE:
            // Example: base "/list" with a=1 gives "/list?a=1&"; the trailing '&' is kept.
            url = TextUtils.isEmpty(paramString) ? super.getUrl() : String
                    .format("%s?%s", super.getUrl(), paramString);
            break;
        default:
            url = super.getUrl();
            break;
        }
        return url;
    }

    /**
     * 将参数转化成字符串
     */
    private String encodeParameters(ParamBuild pb, String paramsEncoding) {
        // With a null ParamBuild, pb.get() throws a NullPointerException that the catch below
        // turns into null, so getUrl falls back to the bare URL.
        Map<String, String> params = null;
        try {
            params = pb.get(); // 返回表示参数的Map
        } catch (Exception e) {
            // Null here leaves the URL without a query string.
            return null;
        }
        StringBuilder encodedParams = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A pair with an empty key or an empty value is dropped entirely.
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    // URLEncoder applies form encoding, so a space becomes '+', e.g. "a b" gives
                    // "a+b".
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
                    encodedParams.append('&');
                }
            }
            return encodedParams.toString();
        } catch (UnsupportedEncodingException uee) {
            // If the platform lacks the encoding, the whole request fails with an unchecked
            // exception rather than sending unencoded text.
            throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
        }
    }

}
