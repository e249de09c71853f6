/*
 * Collects the key/value parameters of one request in insertion order, and merges them behind a
 * freshly built set of common parameters each time they are read. ToyRequest and MultiPartRequest
 * call get() to build URL queries or request bodies. The static helpers give the same common
 * values, and the session cookie, to code that loads web pages.
 */
package com.ellania.toy.netapi.request;

import com.ellania.toy.netapi.ApiKeys;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.UserUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request, plus the common ones (os, app version) that every request and
 * web page sends.
 */
public class ParamBuild {
    /**
     * A LinkedHashMap keeps the order of the add() calls, so query strings and multipart parts
     * follow that order.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public static ParamBuild create() {
        return new ParamBuild();
    }

    /**
     * A null value is left out.
     */
    public ParamBuild add(String key, Object value) {
        if (value != null) {
            // A repeated key replaces the value but keeps its first position. String.valueOf turns
            // other types into text, e.g. add("page", 2) stores "2".
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    /**
     * The common parameters followed by the added ones.
     */
    public Map<String, String> get() {
        Map<String, String> all = commonParams();
        // putAll runs after commonParams, so an added key equal to a common key overrides the
        // common value.
        all.putAll(params);
        return all;
    }

    /**
     * Every request carries the session cookie when one is kept.
     */
    public boolean needToken() {
        return true;
    }

    /**
     * The common parameters as a query string starting with '?', e.g. "?os=android&av=3.0.2".
     */
    public static String getCommonUrlParam() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> e : commonParams().entrySet()) {
            // The first entry gets '?' because the builder is still empty at that point. Keys and
            // values are appended without URL encoding.
            builder.append(builder.length() == 0 ? '?' : '&');
            builder.append(e.getKey()).append('=').append(e.getValue());
        }
        return builder.toString();
    }

    /**
     * The session cookie as a header map, for web pages that need the signed-in user.
     */
    public static Map<String, String> getTokenHeader() {
        Map<String, String> header = new HashMap<String, String>();
        UserUtil.setCookie(header);
        return header;
    }

    private static Map<String, String> commonParams() {
        // The map is built anew on every call, so the version name is read each time and callers
        // may change the returned map freely.
        Map<String, String> common = new LinkedHashMap<String, String>();
        common.put(ApiKeys.os, ApiKeys.android);
        common.put(ApiKeys.av, SystemUtil.getVersionName());
        return common;
    }
}
