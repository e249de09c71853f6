/*
 * Uploads a local image file in two steps. It first asks CDNApi for a bucket, policy and
 * signature, then runs the UpYun Uploader with them on an AsyncTask. Both steps report to the
 * caller's single listener. API failures are forwarded unchanged. The upload outcome is wrapped in
 * a hand-built JSON envelope and parsed into a ToyResponse, so the caller handles it like any
 * other response, with a null Request.
 */
package com.ellania.toy.helper;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.ellania.toy.exception.DescribableException;
import com.ellania.toy.netapi.CDNApi;
import com.ellania.toy.netapi.request.ToyNetResponseListener;
import com.ellania.toy.netapi.request.ToyResponse;
import com.ellania.toy.utils.LogCat;
import com.upyun.api.Uploader;
import com.upyun.api.utils.UpYunException;

import java.util.Locale;

public class UpYunHelper {
    /**
     * Filled by Gson from the response's data field, so field names must match its keys.
     */
    private static class CDNData {
        public String bucket;
        public String policy;
        public String signature;
    }

    public static void uploadImageFile(final String file, int from, final ToyNetResponseListener listener) {
        CDNApi api = new CDNApi();
        api.upt(null, from, new ToyNetResponseListener() {

            @Override
            public void onRequestSucceed(Request<ToyResponse> request, ToyResponse data) {
                CDNData cd = GsonHelper.fromJson(data.data, CDNData.class);
                Log.e("cd=", cd.bucket.toString());
                doUpload(file, cd, listener);
            }

            @Override
            public void onRequestFailed(Request<ToyResponse> request, ToyResponse data) {
                listener.onRequestFailed(request, data);
            }

            @Override
            public void onError(Request<ToyResponse> request, DescribableException error) {
                listener.onError(request, error);
            }
        });
    }

    private static void doUpload(final String file, final CDNData cd, final ToyNetResponseListener listener) {
        AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
            // Set on the worker thread and read in onPostExecute, which AsyncTask runs on the UI
            // thread after doInBackground returns.
            UpYunException ex;

            @Override
            protected String doInBackground(String... params) {
                String r = null;
                try {
                    r = Uploader.upload(cd.policy, cd.signature, cd.bucket, file);
                } catch (UpYunException e) {
                    ex = e;
                    LogCat.L.e(e);
                }
                return r;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Success needs both a non-empty result and no caught exception. The result is
                // placed into the url field unescaped, and if parsing that text throws, control
                // falls to onFailed.
                if (!TextUtils.isEmpty(result) && ex == null) {
                    String r = String.format("{\"code\":0,\"msg\":\"\",\"data\":{\"url\":\"%s\"}}", result);
                    try {
                        ToyResponse data = ToyResponse.parse(r);
                        listener.onRequestSucceed(null, data);
                    } catch (Exception e) {
                        onFailed();
                        LogCat.L.e(e);
                    }
                } else {
                    onFailed();
                }
            }

            private void onFailed() {
                // Every failure reports code -1111 with an empty url through onRequestFailed.
                String r = String.format(Locale.CHINA, "{\"code\":%d,\"msg\":\"\",\"data\":{\"url\":\"\"}}", -1111);
                try {
                    ToyResponse data = ToyResponse.parse(r);
                    listener.onRequestFailed(null, data);
                } catch (Exception e) {
                    LogCat.L.e(e);
                }
            }
        };

        task.execute();
    }
}
