/*
 * Reuses OrderDesDialog's layout and button behaviour. Its own Builder turns a
 * ReturnDialogDataBean into the same title and two-string rows.
 */
package com.ellania.toy.customview;

import android.content.Context;

import com.ellania.toy.model.ReturnDialogDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows where a toy goes back to (title, then rows of consignee and address), in the same form as
 * OrderDesDialog.
 */
public class ReturnDesDialog extends OrderDesDialog {

    /**
     * Package-private like its parent's constructor; the row and button handling all come from
     * OrderDesDialog.
     */
    ReturnDesDialog(Context context, String title, List<String[]> rows, OnClickListener positiveListener) {
        super(context, title, rows, positiveListener);
    }

    /**
     * A separate builder, not an extension of OrderDesDialog.Builder, because it takes a different
     * bean type and create returns a ReturnDesDialog.
     */
    public static class Builder {
        private final Context context;
        private ReturnDialogDataBean bean;
        private OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogDataBean(ReturnDialogDataBean bean) {
            this.bean = bean;
            return this;
        }

        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /**
         * setDialogDataBean must be called first. Each entry becomes {title, description}, and a
         * null list leaves only the title and the button.
         */
        public ReturnDesDialog create() {
            List<String[]> rows = new ArrayList<>();
            if (bean.getDataList() != null) {
                for (ReturnDialogDataBean.DialogData data : bean.getDataList()) {
                    rows.add(new String[]{data.getDataTitle(), data.getDateDes()});
                }
            }
            return new ReturnDesDialog(context, bean.getTitle(), rows, positiveListener);
        }
    }
}
