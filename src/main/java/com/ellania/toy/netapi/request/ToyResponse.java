/*
 * The common JSON envelope of every API reply: an integer code, a message, and a data element kept
 * as a raw JsonElement. It also holds the shared handling of codes, which shows toasts, logs the
 * user out or gives a password hint.
 */
package com.ellania.toy.netapi.request;

import android.content.Context;

import com.google.gson.JsonElement;
import com.ellania.toy.R;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.BaseData;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;

public class ToyResponse extends BaseData {

    private static final long serialVersionUID = -6073725400323313558L;

    public static ToyResponse parse(String jsonString) throws Exception {
        return GsonHelper.fromJson(jsonString, ToyResponse.class);
    }

    public int code;
    public String msg;
    /**
     * The data element is left unparsed so each caller can convert it to its own model type.
     */
    public JsonElement data;

    /**
     * Code 0 shows nothing. Code 106 logs the user out, then shows the server message.
     */
    public static void handleErrorCode(Context context, ToyResponse data) {
        // data must not be null. The switch reads its code first.
        switch (data.code) {
        case 0:
            break;
        case 105:
            // Counts 105 responses process-wide, never reset on success. The 1st to 3rd show
            // password_error; the 4th shows the forgot-password hint and resets the count to 0.
            if (errorCount >= 3) {
            	ToastUtil.toastError(context, R.string.to_forget_password);
                errorCount = 0;
            } else {
            	ToastUtil.toastError(context, R.string.password_error);
                errorCount++;
            }
            break;
        case 106:
            // The logout runs first, so the server's message is shown after the session has been
            // cleared.
            UserUtil.logout(context, true);
            ToastUtil.toastError(context, data.msg);
            break;
        default:
            // Every other non-zero code shows the server's msg as an error toast.
            ToastUtil.toastError(context, data.msg);
            break;
        }
    }

    /**
     * The count is static, so one counter is shared by every request in the process, and it starts
     * at 0 again when the process restarts.
     */
    private static int errorCount;

}
