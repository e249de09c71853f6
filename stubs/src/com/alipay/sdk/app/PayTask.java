// Stand-in for the Alipay payment SDK's PayTask (com.alipay.sdk.app; the served versions lack
// pay(String)). Payment is billing: pay answers cancelled (resultStatus 6001) unless a test has
// called setPaid(true); then it settles the trade at the order's notify_url (out_trade_no), as
// Alipay's server would, and answers paid (resultStatus 9000). The answer has Alipay's form:
// resultStatus={...};memo={...};result={...}. Runs on the caller's (background) thread.
package com.alipay.sdk.app;

import android.app.Activity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PayTask {

    private static volatile boolean paid;

    /** For tests only: whether the payments that follow succeed. */
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    public PayTask(Activity activity) {
    }

    /**
     * No cashier is shown and the activity is never used. The real PayTask opens Alipay's payment
     * page for the user, while here the answer depends only on setPaid and the server's reply to
     * settle.
     */
    public String pay(String orderInfo) {
        if (paid && settle(value(orderInfo, "notify_url"), value(orderInfo, "out_trade_no"))) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    private static String value(String info, String key) {
        Matcher m = Pattern.compile("(?:^|&)" + key + "=\"([^\"]*)\"").matcher(info);
        return m.find() ? m.group(1) : null;
    }

    /**
     * Tells the stand-in server at notifyUrl that the trade is paid, as a billing service's
     * notification would; the WeChat stand-in settles through here too.
     */
    public static boolean settle(String notifyUrl, String trade) {
        if (notifyUrl == null || trade == null) {
            return false;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(notifyUrl).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = c.getOutputStream();
            out.write(("out_trade_no=" + URLEncoder.encode(trade, "UTF-8")).getBytes("UTF-8"));
            out.close();
            byte[] buf = new byte[16];
            int n = c.getInputStream().read(buf);
            c.disconnect();
            return n > 0 && new String(buf, 0, n, "UTF-8").trim().equals("success");
        } catch (Exception e) {
            return false;
        }
    }
}
