package com.ellania.toy.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks in which city the member service is wanted: a titled list of cities; the index of the
 * tapped one goes to the listener.
 */
public class VipAddressDialog extends DialogFragment {

    private String title;
    private String[] items;
    private DialogInterface.OnClickListener listener;

    public void show(String title, String[] items, DialogInterface.OnClickListener listener, FragmentManager manager) {
        this.title = title;
        this.items = items;
        this.listener = listener;
        show(manager, "VipAddressDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Remade by the system (the activity was recreated), it has lost its cities and listener,
        // so it closes instead of showing an empty list whose choice reaches no one.
        if (listener == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setTitle(title).setItems(items, listener).create();
    }
}
