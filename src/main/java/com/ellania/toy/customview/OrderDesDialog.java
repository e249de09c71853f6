/*
 * Builds a title-less dialog from a title and a list of two-string rows, inflating one row view
 * per entry under the title. The Builder turns a DialogDataBean into those rows. The single button
 * dismisses the dialog before it calls the optional listener.
 */
package com.ellania.toy.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.model.DialogDataBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Explains amounts of an order: a title, then one row per entry (its title and its description),
 * and a single button that closes the dialog.
 */
public class OrderDesDialog extends Dialog {

    /**
     * Package-private, so callers go through a Builder. Each row needs at least two strings: index
     * 0 is its title and index 1 its description.
     */
    OrderDesDialog(Context context, String title, List<String[]> rows, final OnClickListener positiveListener) {
        super(context);
        // Must come before setContentView, since a window feature cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.w_des_dialog);
        ((TextView) findViewById(R.id.w_dialog_title)).setText(title);
        ViewGroup container = (ViewGroup) findViewById(R.id.w_dialog_rows);
        for (String[] row : rows) {
            // Inflated against the container so the row's layout params apply, but not attached;
            // addView below does that, in list order.
            View rowView = LayoutInflater.from(context).inflate(R.layout.w_des_dialog_row, container, false);
            ((TextView) rowView.findViewById(R.id.w_row_title)).setText(row[0]);
            ((TextView) rowView.findViewById(R.id.w_row_des)).setText(row[1]);
            container.addView(rowView);
        }
        findViewById(R.id.w_dialog_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener runs as the dialog closes and gets
                // BUTTON_POSITIVE as the button id.
                dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(OrderDesDialog.this, BUTTON_POSITIVE);
                }
            }
        });
    }

    /**
     * Same as show(); it only gives callers a named entry point.
     */
    public void showDialog() {
        show();
    }

    public static class Builder {
        private final Context context;
        private DialogDataBean bean;
        private OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDialogDataBean(DialogDataBean bean) {
            this.bean = bean;
            return this;
        }

        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        /**
         * setDialogDataBean must have been called first. A null data list gives a dialog with only
         * the title and the button.
         */
        public OrderDesDialog create() {
            List<String[]> rows = new ArrayList<>();
            if (bean.getDataList() != null) {
                for (DialogDataBean.DialogData data : bean.getDataList()) {
                    // Each entry becomes {title, description}, the order the constructor reads
                    // them in.
                    rows.add(new String[]{data.getDataTitle(), data.getDateDes()});
                }
            }
            return new OrderDesDialog(context, bean.getTitle(), rows, positiveListener);
        }
    }
}
