/*
 * Checks the message centre against two server messages: they are listed newest first with an
 * unread mark and stored locally per user, and a tap opens the ToyDetail landing page the message
 * names. Reading and deleting are checked both on screen and in the local Dao table, while the
 * server's copy keeps both messages. Row views are rebuilt from the adapter on every check, so
 * they always reflect the adapter's current data.
 */
package com.ellania.toy.shell;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.database.Dao;
import com.ellania.toy.fragment.Notify;
import com.ellania.toy.fragment.ToyDetail;
import com.ellania.toy.model.NotifyInfo;
import com.ellania.toy.reuse.ReusingActivityHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The message centre. */
public class NotifyTest extends JobTest {

    @Test
    public void showsTheServersMessagesKeepsThemReadOrDeletedAndOpensTheirLandingPage() {
        Dao.clear(NotifyInfo.class); // the database outlives a test here
        signIn(USER);
        Notify notify = open(Notify.class, null);
        final ListView list = (ListView) notify.getView().findViewById(R.id.notify_list);
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter is set only once the messages are loaded, so its presence is the
                // ready signal.
                return list.getAdapter() != null;
            }
        });
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("新品上架", title(list, 0));
        assertEquals("欢迎", title(list, 1));
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.unread_icon).getVisibility());
        // Both server messages are copied into the local table, filtered by the user's phone.
        assertEquals(2, stored().size());

        // Tapping the newest opens the toy it names and marks it read, on screen and in the database.
        list.performItemClick(null, 0, 0);
        // ToyDetail is opened through ReusingActivityHelper: the fragment class name and its args
        // bundle travel as extras, here with id 108.
        Intent opened = shadowOf(notify.getActivity()).getNextStartedActivity();
        assertEquals(ToyDetail.class.getName(), opened.getStringExtra(ReusingActivityHelper.EXTRA_FRAGMENT));
        assertEquals(108L, opened.getBundleExtra(ReusingActivityHelper.EXTRA_ARGS).getLong("id"));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.unread_icon).getVisibility());
        // Only the tapped message becomes read: for each stored row, isRead must equal whether its
        // title is that message's.
        for (NotifyInfo info : stored()) {
            assertEquals(info.title.equals("新品上架"), info.isRead);
        }

        // A long press deletes the other one.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the deletion run through before the adapter and the table are counted.
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("新品上架", title(list, 0));
        assertEquals(1, stored().size());
        // The message centre is kept on the phone: the server still has both.
        assertEquals(2, server.user(USER).msgs.size());
    }

    /**
     * Dao.findAll returns a raw list that is used as List<NotifyInfo>, hence the suppressed
     * unchecked warning; rows are those whose userPhone is USER.
     */
    @SuppressWarnings("unchecked")
    private static List<NotifyInfo> stored() {
        return Dao.findAll(NotifyInfo.class, "userPhone", USER);
    }

    /**
     * A new row view for the position, built without a convertView.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String title(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.title)).getText().toString();
    }
}
