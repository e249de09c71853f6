/*
 * Contact sharing calls: uploading a contacts file as a multipart request through the shared
 * queue, sending SMS text to a set of phones, and a second upload path that posts the same file
 * directly and returns the reply body. Both uploads target host plus /contacts/u, with the file
 * part named contacts and a type field alongside.
 */
package com.ellania.toy.netapi;

import com.android.volley.Request;
import com.ellania.toy.consts.Consts;
import com.ellania.toy.netapi.request.MultiPartRequest;
import com.ellania.toy.netapi.request.ParamBuild;
import com.ellania.toy.netapi.request.ToyRequest;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.HttpPostUtil;

import java.io.File;
import java.util.Map;

public class ContactApi extends BaseApi {
    private static final String base = "/contacts";
    private static final String send = "/share/send";
    private static final String upload = "/u";

    public MultiPartRequest upload(int type, File file, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create()
                .add(ApiKeys.type, type);
        return startRequest(Consts.host + base + upload, ApiKeys.contacts, file, param, listener);
    }

    public ToyRequest sendSMS(String phones, int shareType, String content, BaseApi.Listener<ToyResponse> listener) {
        ParamBuild param = ParamBuild.create().add(ApiKeys.phones, phones)
                .add(ApiKeys.shareType, shareType)
                .add(ApiKeys.content, content);
        return startRequest(Request.Method.POST, Consts.host + base + send, param, listener);
    }

    /**
     * Blocks the calling thread until send returns, decodes the body with the platform default
     * charset, and turns any exception into the string false.
     */
    public String uploadContact(int type, File file, BaseApi.Listener<ToyResponse> listener) {
        String result = "";
        try {
            HttpPostUtil httpPostUtil = new HttpPostUtil(Consts.host + base + upload);
            httpPostUtil.addFileParameter("contacts", file);
            ParamBuild param = ParamBuild.create().add("type", type);
            Map<String, String> map = param.get();
            // Copies each built parameter into a text part, so the type number travels as its
            // string form.
            for (Map.Entry<String, String> e : map.entrySet()) {
                httpPostUtil.addTextParameter(e.getKey(), e.getValue());
            }
            byte[] ret = httpPostUtil.send();
            result = new String(ret);
            System.out.println(result);
        } catch (Exception e) {
            e.printStackTrace();
            result = "false";
        }
        return result;
    }
}
