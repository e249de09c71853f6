/*
 * Drives the customer-service chat end to end: a reply delivered before the home screen is built
 * shows as unread, opening the chat clears it, and the user sends text, a picture and a clip
 * before a second reply arrives. Every check indexes the shared conversation from the size it had
 * before the first delivery, so messages already in it don't shift the expected positions. The
 * hotline part then walks the call dialog, the result of the call and the save dialog, and counts
 * phone rows in the contacts provider that PhoneContacts installs.
 */
package com.ellania.toy.shell;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ellania.toy.JobTest;
import com.ellania.toy.R;
import com.ellania.toy.activity.MainActivity;
import com.ellania.toy.activity.TakeVideoActivity;
import com.ellania.toy.application.App;
import com.ellania.toy.fragment.Chat;
import com.ellania.toy.helper.ChatHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The customer-service chat. */
public class ChatTest extends JobTest {

    @Test
    public void sendsTextImageAndClipReceivesAReplyAndCallsAndSavesTheHotline() throws Exception {
        // Permissions and mounted external storage are set before sign-in, so the call, the
        // contact save and the picture file below all run under them.
        shadowOf(App.get()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PhoneContacts.install();
        signIn(USER);
        // The chat session opened at the start receives a message: home counts it unread.
        List<EMMessage> conversation = ChatHelper.conversation.getAllMessages();
        // Offset for every index check below: the greeting lands at position before, the three
        // sent messages at before+1 to before+3, the second reply at before+4.
        int before = conversation.size();
        EMChatManager.deliver("100000", "您好，有什么可以帮您？");
        // MainActivity is built only after the delivery, so the badge reflects a message already
        // waiting when home first shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(main.findViewById(R.id.unreadMessageCountView).isShown());

        tap(main.findViewById(R.id.search_right));
        Chat chat = follow(main, Chat.class);
        ShadowActivity screen = shadowOf(chat.getActivity());
        ListView list = (ListView) chat.getView().findViewById(R.id.list_view);
        // Opening the chat leaves no unread message in the conversation the badge counted.
        assertEquals(0, ChatHelper.conversation.getUnreadMsgCount());

        ((EditText) chat.getView().findViewById(R.id.content)).setText("玩具什么时候送到？");
        chat.getView().findViewById(R.id.send).performClick();

        // Two clicks, the picker and then its image entry, start an activity for a result; an 8x8
        // PNG written to the cache dir is then handed back as that result's data URI.
        chat.getView().findViewById(R.id.choose_image).performClick();
        chat.getView().findViewById(R.id.image).performClick();
        File picture = new File(App.get().getCacheDir(), "toy.png");
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The result is paired with the intent the chat itself started, so the chat treats it as
        // the answer to its own pick.
        screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));

        chat.getView().findViewById(R.id.take_video).performClick();
        Intent record = screen.getNextStartedActivityForResult().intent;
        // The recorder is built from the very intent the chat started; after its two record taps,
        // its result code and intent are passed back to the chat unchanged.
        TakeVideoActivity camera = Robolectric.buildActivity(TakeVideoActivity.class, record).setup().get();
        camera.findViewById(R.id.record).performClick();
        camera.findViewById(R.id.record).performClick();
        screen.receiveResult(record, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());

        EMChatManager.deliver("100000", "明天上午送到");
        // Gives delayed main-thread work up to two seconds of virtual time before anything is
        // counted.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));

        // The stand-in holds both replies and the three sent messages, sent; the list shows all five.
        assertEquals(before + 5, conversation.size());
        // i runs over before+1, before+2 and before+3: only the three outgoing messages must be
        // SEND and SUCCESS; the two replies are not checked here.
        for (int i = before + 1; i < before + 4; i++) {
            assertEquals(EMMessage.Direct.SEND, conversation.get(i).direct);
            assertEquals(EMMessage.Status.SUCCESS, conversation.get(i).status);
        }
        // The adapter holds one row per message, so its count matches the same before+5.
        assertEquals(before + 5, list.getAdapter().getCount());
        assertEquals("您好，有什么可以帮您？", rowText(list, before));
        assertEquals("玩具什么时候送到？", rowText(list, before + 1));
        // The picture and clip rows show fixed labels in chat_text, not file names.
        assertEquals("[图片]", rowText(list, before + 2));
        assertEquals("[视频]", rowText(list, before + 3));
        assertEquals("明天上午送到", rowText(list, before + 4));

        // The hotline: a call, then the offer to save the number to the phone's contacts.
        chat.getView().findViewById(R.id.right01).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dialog_positive).performClick();
        // The call is started for a result; answering it with RESULT_OK is what brings up the
        // second dialog, the offer to save.
        Intent call = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
        screen.receiveResult(call, Activity.RESULT_OK, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.w_dialog_positive).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Only rows whose mimetype is the phone item type are counted, so the figure counts stored
        // numbers, not contacts; the selection works because PhoneContacts keeps a mimetype column
        // in its data table.
        Cursor numbers = App.get().getContentResolver().query(ContactsContract.Data.CONTENT_URI, null,
                "mimetype = ?", new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null);
        assertEquals(3, numbers.getCount());
        numbers.close();
    }

    /**
     * Builds a fresh row with no convertView, so any position can be read even if the ListView
     * never laid it out.
     */
    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.chat_text)).getText().toString();
    }
}
