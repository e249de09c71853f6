/*
 * Picks the API and web base URLs per environment and lets a non-release build switch environment
 * through a dialog. When SystemUtil.isRelease() is true the fixed production addresses are
 * returned. Otherwise an int read from the host_key_index preferences file, default 1, is mapped
 * through getServerConfig or getWebConfig, where 3 means the hand-typed address saved as
 * localHost. showServerDialog saves that index and address and sets Consts.host directly. The
 * static prefs, index and mHostText fields are shared by the dialog callbacks and the lookups, and
 * each public method assigns prefs before any lookup reads it.
 */
package com.ellania.toy.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.consts.Consts;

import java.util.ArrayList;

public class ServerUtil {
    /**
     * Set once the dialog is shown and cleared after OK; the OK handler does nothing while it is
     * null.
     */
    private static EditText mHostText;
    /**
     * Spinner labels, in the same order as index cases 0 to 3 in getServerConfig and getWebConfig.
     */
    private final static ArrayList<String> hosts = new ArrayList<>();
    /**
     * Spinner position last picked, reset to 0 for each dialog and saved under host_key_index on
     * OK.
     */
    private static int index = 0;

    static {
        hosts.add("线上环境");
        hosts.add("开发环境");
        hosts.add("测试环境");
        hosts.add("手工输入");
    }

    private static SharedPreferences prefs;

    public static String getServerAddress() {
        prefs = App.get().getSharedPreferences("host_key_index",
                Context.MODE_PRIVATE);
        // With no saved index, 1 is used, which is the second case of getServerConfig.
        return !SystemUtil.isRelease() ? getServerConfig(prefs.getInt("host_key_index", 1))
                : "https://api.example";
    }

    public static String getWebAddress() {
        prefs = App.get().getSharedPreferences("host_key_index",
                Context.MODE_PRIVATE);
        return !SystemUtil.isRelease() ? getWebConfig(prefs.getInt("host_key_index", 1))
                : "https://www.web.example";
    }

    public static void showServerDialog(Context context) {
        prefs = context.getSharedPreferences("host_key_index",
                Context.MODE_PRIVATE);
        index = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Get the layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setView(inflater.inflate(R.layout.host, null))
                // Add action buttons
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (mHostText != null) {
                                    Consts.host = mHostText.getText().toString();
                                    if (Consts.host.endsWith("/")) {
                                        Consts.host = Consts.host.substring(0, Consts.host.length() - 1);
                                    }
                                    prefs.edit().putInt("host_key_index", index).apply();
                                    // localHost is rewritten even when a preset was picked, so
                                    // case 3 later returns whatever text was last confirmed.
                                    prefs.edit().putString("localHost", mHostText.getText().toString().trim()).apply();
                                    getServerConfig(index);
                                    mHostText = null;
                                    dialog.dismiss();
                                }
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // Requested before show, because window features must be set before the dialog's content
        // is installed.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        //显示当前环境
        TextView current = (TextView) dialog.findViewById(R.id.current_host);
        // These lookups work only after show(), which is when the AlertDialog creates its content
        // views.
        current.setText("当前环境：" + Consts.host);
        Log.e("当前环境", current.getText().toString());
        mHostText = (EditText) dialog.findViewById(R.id.host);
        // The field starts at the production address whatever the saved index is.
        mHostText.setText("https://api.example");
        final ArrayAdapter<String> flavorsAdapter = new
                ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, hosts);
        final Spinner spinner = (Spinner) dialog.findViewById(R.id.hosts_spinner);
        spinner.setAdapter(flavorsAdapter);
        // The listener is attached from a posted Runnable, so it is not in place while the setup
        // above runs.
        spinner.post(new Runnable() {
            @Override
            public void run() {

                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Records the position and fills the field with that environment's API
                        // address, with the cursor at the end; position 3 gives the saved
                        // localHost.
                        index = position;
                        mHostText.setText(getServerConfig(position));
                        mHostText.setSelection(mHostText.getText().length());
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });
    }

    /**
     * Every case in both config methods sets this to false; the default case leaves it unchanged.
     */
    public static boolean isPreview = false;

    private static String getServerConfig(int index) {
        String host = "https://";
        switch (index) {
            case 0:

                host = "https://api.example";
                isPreview = false;
                break;
            case 1:
                host = "http://api-dev.example";
                isPreview = false;
                break;
            case 2:
                host = "http://api-test.example";
                isPreview = false;
                break;
            case 3:
                host = prefs.getString("localHost", "");
                isPreview = false;
                break;
            default:
                break;
        }
        return host;
    }

    /**
     * Same index scheme as getServerConfig but with web addresses; case 3 reads the same
     * localHost, so in that case the API and web bases are one typed address.
     */
    private static String getWebConfig(int index) {
        String host = "https://";
        switch (index) {
            case 0:

                host = "https://www.web.example";
                isPreview = false;
                break;
            case 1:
                host = "http://dev.web.example";
                isPreview = false;
                break;
            case 2:
                host = "https://test.web.example";
                isPreview = false;
                break;
            case 3:
                host = prefs.getString("localHost", "");
                isPreview = false;
                break;
            default:
                break;
        }
        return host;
    }

}
