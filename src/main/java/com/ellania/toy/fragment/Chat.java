/*
 * Runs a customer-service chat screen on the EaseMob chat SDK. initView inflates the layout; if
 * ChatHelper.conversation is still null, it also offers a phone call, asking for CALL_PHONE first
 * on Android 6+. initSession then opens the conversation if needed, and loadMessage sends a hidden
 * marker text, loads the history, strips marker messages and binds a ChatAdapter. Text, photos,
 * gallery images and videos all follow the same path: build an EMMessage, add it to
 * ChatHelper.conversation, send it asynchronously, then call onRefresh to reload the list. The
 * keyBoardStatus field decides whether the soft keyboard or the attachment panel is visible.
 * New-message events are received from onResume until onStop.
 */
package com.ellania.toy.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.ellania.toy.R;
import com.ellania.toy.activity.TakeVideoActivity;
import com.ellania.toy.adapter.ChatAdapter;
import com.ellania.toy.application.App;
import com.ellania.toy.customview.CustomDialog;
import com.ellania.toy.database.ContactEngine;
import com.ellania.toy.helper.ChatHelper;
import com.ellania.toy.helper.ImageHelper;
import com.ellania.toy.reuse.ReusingActivity;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.DialogUtils;
import com.ellania.toy.utils.KeyBoardUtil;
import com.ellania.toy.utils.Pref;
import com.ellania.toy.utils.ResUtil;
import com.ellania.toy.utils.SystemUtil;
import com.ellania.toy.utils.ToastUtil;
import com.ellania.toy.utils.UserUtil;
import com.ellania.toy.utils.VideoUtil;
import com.ellania.toy.utils.ViewUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class Chat extends BaseFragment implements View.OnFocusChangeListener, ReusingActivity.onBackPressedCallback,
        SwipeRefreshLayout.OnRefreshListener, EMEventListener {

    /**
     * Request codes passed to startActivityForResult and routed in onActivityResult; permission
     * requests use the separate codes 1, 3, 7 and 8, handled in onRequestPermissionsResult.
     */
    private static final int CODE_LOCAL = 1906;
    private static final int CODE_CAMERA = 1907;
    private static final int CODE_CUSTOME_PHONE_SAVE = 1941;
    private static final int CODE_CUSTOME_PHONE = 1942;
    private static final int CODE_TAKE_VIDEO = 1944;
    private static final int CODE_TAKE_LOCAL_VIDEO = 1945;

    private EditText content;

    private SwipeRefreshLayout swipeLayout;
    private ListView listView;
    private ChatAdapter chatAdapter;
    private ImageView sendImage;
    private View parent;
    private View imageLayout;
    /**
     * Assigned from ChatHelper.conversation.getAllMessages() after filterMessage has removed
     * marker texts; loadMessage builds the adapter from it and onRefresh reassigns it.
     */
    private List<EMMessage> messages;
    /**
     * Created under the app's external cache dir with the current chatAdapter.getCount() in the
     * name, so with 5 items listed a photo goes to take_photo_image5.jpg; takePhotoFile must still
     * be set when onActivityResult handles CODE_CAMERA.
     */
    private File takePhotoFile, takeVideoFile, takeVideoImgFile;
    private MediaRecorder mediarecorder;

    /**
     * ALL_GONE hides both keyboard and attachment panel, KEYBOARD shows only the soft keyboard,
     * IMAGE shows only imageLayout; every change must be followed by changeKeyBoardStatus to reach
     * the views.
     */
    private KeyBoardStatus keyBoardStatus = KeyBoardStatus.ALL_GONE;


    @Override
    public View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no open conversation, the user is offered a phone call instead; on Android 6+
        // without CALL_PHONE it requests the permission with code 8, and that branch of
        // onRequestPermissionsResult shows the dialog once granted. initSession below still runs
        // and may open the conversation afterwards.
        if (ChatHelper.conversation == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    getActivity().requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 8);
                } else {
                    showNoConnectionDialog();
                }
            } else {
                showNoConnectionDialog();
            }
            Analytics.onEvent(getContext(), "click_customer_service_fail");
        }
        parent = inflater.inflate(R.layout.chat, container, false);
        // Routes these views' clicks to onClick; onClick also handles right01, title and left,
        // which are not registered by this call.
        ViewUtil.setChildOnClickListener(parent, new int[]{
                R.id.send,
                R.id.choose_image,
                R.id.take_video,
                R.id.content,
                R.id.video,
                R.id.image,
                R.id.photo
        }, this);

        // initChatViews must come before initSession, because loadMessage can run at once on the
        // UI thread and uses listView, content and swipeLayout through sendMessage and onRefresh.
        initChatViews();
        initSession();
        return parent;
    }

    private void initChatViews() {
        sendImage = (ImageView) parent.findViewById(R.id.choose_image);
        imageLayout = parent.findViewById(R.id.image_layout);

        View selecImageView = parent.findViewById(R.id.image);

        content = (EditText) parent.findViewById(R.id.content);
        content.setOnFocusChangeListener(this);

        swipeLayout = (SwipeRefreshLayout) parent.findViewById(R.id.swipe_container);
        swipeLayout.setColorSchemeResources(R.color.font_orange);
        swipeLayout.setOnRefreshListener(this);
        listView = (ListView) parent.findViewById(R.id.list_view);

        // Any touch on the list collapses keyboard and panel; returning false leaves the touch to
        // the ListView so scrolling still works.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                keyBoardStatus = KeyBoardStatus.ALL_GONE;
                changeKeyBoardStatus();
                return false;
            }
        });
    }

    /**
     * Marks all messages read, then on the UI thread sends the marker prefix followed by
     * UserUtil.getUserId(), loads the history, removes marker texts with filterMessage and binds a
     * new ChatAdapter. sendMessage runs before the adapter exists, but the onRefresh it triggers
     * only touches chatAdapter after a 1000 ms delay, by which point the adapter is set.
     */
    private void loadMessage() {

        ChatHelper.conversation.markAllMessagesAsRead();
        // Called from ChatHelper.initSession's callback, which can arrive after the fragment has
        // left its activity; then nothing is loaded.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sendMessage("[$/这是一条自动发送的消息/$]" + UserUtil.getUserId());
                    messages = ChatHelper.conversation.getAllMessages();
                    filterMessage(messages);
                    // The activity can also be gone by the time the posted Runnable runs, so the
                    // application context is used for the adapter in that case.
                    if (getActivity() != null) {
                        chatAdapter = new ChatAdapter(messages, getActivity());
                        listView.setAdapter(chatAdapter);
                    } else {
                        chatAdapter = new ChatAdapter(messages, App.get().getApplicationContext());
                        listView.setAdapter(chatAdapter);
                    }
                }
            });
        }
    }

    private void initSession() {
        if (ChatHelper.conversation == null) {
            // Opens the session asynchronously; only onSuccess loads messages. On error only an
            // analytics event is logged, so chatAdapter stays null and the list stays empty.
            ChatHelper.initSession(getActivity(), new EMCallBack() {
                @Override
                public void onSuccess() {
                    loadMessage();
                }

                @Override
                public void onError(int code, String error) {
                    Analytics.onEvent(getContext(), "click_customer_service_fail");
                }

                @Override
                public void onProgress(int progress, String status) {

                }
            });
        } else {
            loadMessage();
        }


    }

    /**
     * Sends the message asynchronously; the message was already added to the conversation, so each
     * outcome only needs notifyDataSetChanged on the UI thread to redraw its status. Success and
     * every error code except -2 refresh the list.
     */
    public void sendMsgInBackground(EMMessage message) {
        EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.notifyDataSetChanged();
                        }
                    });
                }

            }

            @Override
            public void onError(int code, final String error) {
                // Error code -2 gives a toast and no list refresh; the callback is not on the UI
                // thread, so the refresh in the other branch is posted through runOnUiThread.
                if (-2 == code) {
                    L.e(error.toString());
                    ToastUtil.toast("发送失败！");
                } else {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                chatAdapter.notifyDataSetChanged();
                            }
                        });
                    }

                }
            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
    }

    /**
     * Serves both as the pull-to-refresh callback and as the reload after every send. After 1000
     * ms it reloads and filters the messages; with an empty list it skips the redraw and scroll.
     * Any exception from getAllMessages, including a NullPointerException while
     * ChatHelper.conversation is still null, just stops the spinner.
     */
    @Override
    public void onRefresh() {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    messages = ChatHelper.conversation.getAllMessages();
                } catch (Exception e) {
                    swipeLayout.setRefreshing(false);
                    return;
                }
                filterMessage(messages);
                if (messages.size() > 0) {
                    chatAdapter.notifyDataSetChanged();
                    listToBottom();
                }
                swipeLayout.setRefreshing(false);
            }
        }, 1000);
    }

    // Hides the automatic message sent when the session is opened
    private void filterMessage(List<EMMessage> messages) {
        // iterator.remove deletes in place during the loop without a
        // ConcurrentModificationException, so the list passed in is itself shortened; only TXT
        // messages are inspected, so image and video messages are always kept.
        Iterator<EMMessage> iterator = messages.iterator();
        while (iterator.hasNext()) {
            EMMessage message = iterator.next();
            if (message.getType() == EMMessage.Type.TXT) {
                // Messages of type TXT carry a TextMessageBody, which is what this cast expects.
                TextMessageBody textMessageBody = (TextMessageBody) message.getBody();

                if (textMessageBody.getMessage().startsWith("[$/这是一条自动发送的消息/$]")) {
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Confirms before dialing. On Android 6+ without CALL_PHONE it asks with code 3 and
            // returns, and onRequestPermissionsResult then dials at once without showing this
            // dialog.
            case R.id.right01:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 3);
                        return;
                    }
                }
                new CustomDialog.Builder(getContext())
                        .setTitle("提示")
                        .setMessage("确认拨打电话4000000000?", "", "")
                        .setNegativeButton(ResUtil.getString(R.string.no_call_kefu), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton(ResUtil.getString(R.string.call_kefu), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Started for result with CODE_CUSTOME_PHONE so that returning
                                // from the call leads onActivityResult to offer saving the number.
                                startActivityForResult(
                                        new Intent(Intent.ACTION_CALL,
                                                Uri.parse("tel:4000000000")),
                                        CODE_CUSTOME_PHONE
                                );
                            }
                        }).create().showDialog();
                break;
            // Toggles the attachment panel: KEYBOARD becomes IMAGE, IMAGE becomes KEYBOARD, and
            // ALL_GONE becomes IMAGE; the missing break after ALL_GONE has no effect because it is
            // the last case.
            case R.id.choose_image:
                switch (keyBoardStatus) {
                    case KEYBOARD:
                        keyBoardStatus = KeyBoardStatus.IMAGE;
                        break;
                    case IMAGE:
                        keyBoardStatus = KeyBoardStatus.KEYBOARD;
                        break;
                    case ALL_GONE:
                        keyBoardStatus = KeyBoardStatus.IMAGE;
                }
                changeKeyBoardStatus();
                break;
            // Tapping the input field scrolls to the latest message and switches to keyboard mode.
            case R.id.content:
                listToBottom();
                keyBoardStatus = KeyBoardStatus.KEYBOARD;
                changeKeyBoardStatus();
                break;
            case R.id.image:
                selectFileFromLocal();
                break;
            // Without CAMERA on Android 6+ it requests the permission with code 1 and returns;
            // case 1 of onRequestPermissionsResult then calls selectPicFromCamera.
            case R.id.photo:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
                        return;
                    }
                    selectPicFromCamera();
                } else {
                    selectPicFromCamera();
                }
                break;
            // Empty input is ignored; sendMessage clears the field after sending.
            case R.id.send:
                String text = content.getText().toString();
                if (!TextUtils.isEmpty(text))
                    sendMessage(text);
                break;
            case R.id.take_video:
                selectTakeVideoFromCamera();
                break;
            case R.id.title:
                ViewUtil.scrollToTop(listView);
                break;
            case R.id.video:
                selectVideoFromCamera();
                break;
            case R.id.left:
                onBackPressed();
                break;
            default:
                super.onClick(v);

        }
    }

    /**
     * The negative button closes the screen. The positive button dials with plain startActivity,
     * so unlike the right01 path no offer to save the number follows this call.
     */
    private void showNoConnectionDialog() {
        new CustomDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage("在线客服暂时无法接入，点此拨打客服电话进行咨询", "", "")
                .setNegativeButton(ResUtil.getString(R.string.no_call_kefu), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(ResUtil.getString(R.string.call_phone), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.onEvent(getActivity(), "customer_service_fail_click_dial");
                        startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
                    }
                }).create().showDialog();

    }

    /**
     * Builds a video message whose thumbnail VideoUtil writes to a cache file named after the
     * current item count. The time argument is the duration and length is sent as the message's
     * size field; the onActivityResult caller passes MediaStore's DURATION and SIZE values.
     */
    private void sendVideo(String path, String tmp, int time, long length) {
        takeVideoImgFile = new File(App.get().getExternalCacheDir(), "take_video_image" + chatAdapter.getCount() + ".jpg");
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
        // All four send methods set the same receipt value "100000" on the outgoing message.
        message.setReceipt("100000");
        VideoMessageBody videoMessageBody = new VideoMessageBody(new File(path), VideoUtil.getVideoThumbnail(path, takeVideoImgFile), time, length);
        message.addBody(videoMessageBody);
        // The message goes into the conversation before sending, so the onRefresh reload shows it
        // at once and the send callback only needs to redraw its status.
        ChatHelper.conversation.addMessage(message);
        sendMsgInBackground(message);
        onRefresh();

    }

    /**
     * Sends a video recorded by TakeVideoActivity; length is the "dur" extra it returned, and the
     * size field is sent as 0L.
     */
    private void sendTakeVideo(String filePath, int length) {
        takeVideoImgFile = new File(App.get().getExternalCacheDir(), "take_video_image" + chatAdapter.getCount() + ".jpg");
        VideoUtil.getDuration(filePath);
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VIDEO);
        message.setReceipt("100000");
        Log.e("a", filePath.toString() + "/" + length);
        VideoMessageBody videoMessageBody = new VideoMessageBody(new File(filePath), VideoUtil.getVideoThumbnail(filePath, takeVideoImgFile), length, 0L);
        message.addBody(videoMessageBody);
        ChatHelper.conversation.addMessage(message);
        sendMsgInBackground(message);
        onRefresh();
    }

    /**
     * Sends an image from an absolute file path, following the same add, send and refresh steps as
     * the other send methods.
     */
    private void sendPicture(String filePath) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.setReceipt("100000");
        Log.e("filePath", filePath.toString());
        ImageMessageBody body = new ImageMessageBody(new File(filePath));
        message.addBody(body);
        ChatHelper.conversation.addMessage(message);
        sendMsgInBackground(message);
        onRefresh();
    }

    /**
     * Used both for typed text and for the marker text from loadMessage; every call clears the
     * input field afterwards.
     */
    private void sendMessage(String text) {

        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        TextMessageBody txtBody = new TextMessageBody(text);
        message.addBody(txtBody);
        message.setReceipt("100000");
        ChatHelper.conversation.addMessage(message);
        sendMsgInBackground(message);
        onRefresh();
        content.setText("");
    }

    /**
     * Resolves a picked image through the MediaStore DATA column. If the provider returns no
     * cursor, the Uri's own path is treated as a file path. An empty path or a missing file gives
     * the cant_find_pictures toast and sends nothing.
     */
    private void sendPicByUri(Uri selectedImage) {
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContext().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        String st8 = getResources().getString(R.string.cant_find_pictures);
        if (cursor != null) {
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String picturePath = cursor.getString(columnIndex);
            cursor.close();
            if (TextUtils.isEmpty(picturePath)) {
                ToastUtil.toast(getActivity(), st8);
                return;
            }
            sendPicture(picturePath);

        } else {
            File file = new File(selectedImage.getPath());
            if (!file.exists()) {
                ToastUtil.toast(getActivity(), st8);
                return;
            }
            sendPicture(file.getAbsolutePath());
        }

    }

    /**
     * Refreshes only once loadMessage has created the adapter. The new-message listener registered
     * here is removed in onStop, so events are handled only while the fragment is visible.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (chatAdapter != null) {
            onRefresh();
        }
        EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[]{
                EMNotifierEvent.Event.EventNewMessage
        });
    }

    @Override
    public void onStop() {
        EMChatManager.getInstance().unregisterEventListener(this);
        super.onStop();
    }

    /**
     * TakeVideoActivity returns "path" and "dur" extras, which onActivityResult reads under
     * CODE_TAKE_VIDEO.
     */
    private void selectTakeVideoFromCamera() {
        if (!SystemUtil.hasExternalStorage()) {
            ToastUtil.toast(getActivity(), R.string.sdcard_error);
            return;
        }
        Intent intent = new Intent(getActivity(), TakeVideoActivity.class);
        startActivityForResult(intent, CODE_TAKE_VIDEO);
    }



    /**
     * Opens a picker over MediaStore external videos rather than a camera; the chosen Uri is
     * resolved under CODE_TAKE_LOCAL_VIDEO.
     */
    private void selectVideoFromCamera() {
        if (!SystemUtil.hasExternalStorage()) {
            ToastUtil.toast(getActivity(), R.string.sdcard_error);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, CODE_TAKE_LOCAL_VIDEO);
    }


    /**
     * The camera app writes its picture to takePhotoFile through EXTRA_OUTPUT; onActivityResult
     * sends that file only on RESULT_OK when it exists.
     */
    private void selectPicFromCamera() {
        if (!SystemUtil.hasExternalStorage()) {
            ToastUtil.toast(getActivity(), R.string.sdcard_error);
            return;
        }
        takePhotoFile = new File(App.get().getExternalCacheDir(), "take_photo_image" + chatAdapter.getCount() + ".jpg");
        Analytics.onEvent(getActivity(), "info_click_camera");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(takePhotoFile));

        startActivityForResult(cameraIntent, CODE_CAMERA);

    }

    /**
     * Below API 19 this uses ACTION_GET_CONTENT with type "image"; from 19 on it uses ACTION_PICK
     * over MediaStore images. Either way the returned Uri goes to sendPicByUri.
     */
    private void selectFileFromLocal() {
        Intent intent = null;
        if (Build.VERSION.SDK_INT < 19) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image");
        } else {
            intent = new Intent(Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        startActivityForResult(intent, CODE_LOCAL);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // resultCode is not checked here; a cancelled pick is skipped only through the null
            // data or null Uri checks.
            case CODE_LOCAL:
                if (data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        sendPicByUri(uri);
                    }
                }
                break;
            case CODE_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    if (takePhotoFile.exists()) {
                        sendPicture(takePhotoFile.getAbsolutePath());
                    }
                }
                break;
            // Reached on returning from the app settings screen opened by showNOP; saveContacts
            // reports success or failure with a toast.
            case CODE_CUSTOME_PHONE_SAVE:
                saveContacts();
                break;
            case CODE_CUSTOME_PHONE: {
                // After the call, offer to save the service number a limited number of times
                boolean hasShow = Pref.get().getBoolean("hasShowSaveServicePhone", false);
                if (!hasShow) {
                    new CustomDialog.Builder(mContext)
                            .setTitle("提示")
                            .setMessage("是否要将客服电话保存至手机通讯录?", "", "")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Counts cancelled offers: 0 becomes 1, 1 becomes 2, and the
                                    // cancel at 2 sets hasShowSaveServicePhone, so a user who
                                    // always cancels sees the offer at most three times.
                                    int showCount = Pref.get().getInt("ShowSaveServicePhoneCount", 0);
                                    if (showCount < 2) {
                                        showCount++;
                                        Pref.get().put("ShowSaveServicePhoneCount", showCount);
                                    } else {
                                        Pref.get().put("hasShowSaveServicePhone", true);
                                    }
                                }
                            })
                            .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On Android 6+ WRITE_CONTACTS is requested with code 7 when
                                    // missing. Older versions rely on the stored
                                    // hasAllowReadContacts flag, and without it showNOP points the
                                    // user to settings.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_CONTACTS}, 7);
                                        } else {
                                            saveContacts();
                                        }
                                    } else if (Pref.get().getBoolean("hasAllowReadContacts", false)) {
                                        saveContacts();
                                    } else {
                                        showNOP();
                                    }
                                }
                            }).create().showDialog();
                }
                break;
            }
            case CODE_TAKE_VIDEO:
                if (data != null) {
                    // A missing "dur" extra gives a duration of 0.
                    int len = data.getIntExtra("dur", 0);
                    String filePath = data.getStringExtra("path");
                    sendTakeVideo(filePath, len);
                }
                break;
            case CODE_TAKE_LOCAL_VIDEO:
                if (data != null) {
                    Uri uri = data.getData();
                    ContentResolver resolver = mContext.getContentResolver();
                    // Reads path, duration and size for the picked video; getColumnIndexOrThrow
                    // throws IllegalArgumentException if the provider lacks one of these columns,
                    // and an empty cursor sends nothing.
                    Cursor cursor = resolver.query(uri, null, null, null, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int column_id = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                            int column_artist = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE);
                            int column_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
                            int column_duration = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
                            int video_size = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE);

                            String filePath = cursor.getString(column_data);
                            // MediaStore DURATION is in milliseconds and SIZE in bytes, and these
                            // are the values that sendVideo receives as time and length.
                            int duration = cursor.getInt(column_duration);
                            long videosize = cursor.getLong(video_size);


                            int id = cursor.getInt(column_id);
                            String artist = cursor.getString(column_artist);


                            String path = cursor.getString(column_data);
                            int dur = cursor.getInt(column_duration);

                            MediaStore.Video.Thumbnails.getThumbnail(resolver, id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                            ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);

                            sendVideo(path, path, dur, videosize);

                        }
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Explains that contacts access is off. Its settings button opens this app's details page for
     * CODE_CUSTOME_PHONE_SAVE, so coming back triggers saveContacts.
     */
    private void showNOP() {
        new CustomDialog.Builder(mContext)
                .setTitle("未授权通讯录")
                .setMessage("您尚未开启玩具超人APP的通讯录权限，不能使用该功能。\n 请在“设置-玩具超人-权限”中开启。", "", "")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Uri packageURI = Uri.parse("package:" + SystemUtil.getPackageName());
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                        startActivityForResult(intent, CODE_CUSTOME_PHONE_SAVE);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().showDialog();
    }

    /**
     * Each request code re-checks the grant and then resumes the interrupted action: 1 opens the
     * camera, 3 dials with the save offer afterwards, 7 saves the contact, and 8 shows the
     * no-connection dialog requested in initView. Denial shows a toast, except code 7, which shows
     * showNOP.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // If checkSelfPermission still reports the permission missing, the handler
                    // returns without acting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    selectPicFromCamera();
                } else {
                    ToastUtil.toast(this, "请您在设置中打开相机的权限");
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    startActivityForResult(
                            new Intent(Intent.ACTION_CALL,
                                    Uri.parse("tel:4000000000")),
                            CODE_CUSTOME_PHONE
                    );
                } else {
                    ToastUtil.toast(this, "请您在设置中打开拨打电话的权限");
                }
                break;
            case 7:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    saveContacts();
                } else {
                    showNOP();
                }
                break;
            case 8:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (getActivity().checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    showNoConnectionDialog();
                } else {
                    ToastUtil.toast(this, "请您在设置中打开拨打电话的权限");
                }
                break;
            default:
                break;
        }
    }


    /**
     * A successful save sets hasShowSaveServicePhone, so the save offer after calls never appears
     * again; a failed save leaves the flag unchanged.
     */
    private void saveContacts() {
        if (ContactEngine.saveContact(mContext)) {
            Pref.get().put("hasShowSaveServicePhone", true);
            ToastUtil.toast("保存成功");
        } else {
            ToastUtil.toast("保存失败");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts with the keyboard hidden and resizes the window when it opens, so the input row
        // stays above the keyboard.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setToolbar(ResUtil.getString(R.string.app_customer_service),
                R.drawable.back,
                R.mipmap.dianhua,
                0,
                0);
    }

    /**
     * The three states keep the keyboard and imageLayout mutually exclusive; sendImage shows
     * R.mipmap.jianpan only while the panel is open and R.mipmap.tianjia otherwise.
     */
    private void changeKeyBoardStatus() {
        switch (keyBoardStatus) {
            case KEYBOARD:
                ImageHelper.setImageResource(sendImage, R.mipmap.tianjia);
                ViewUtil.goneView(imageLayout, false);
                ViewUtil.showKeyboard(content);
                break;
            case IMAGE:
                ImageHelper.setImageResource(sendImage, R.mipmap.jianpan);
                ViewUtil.showView(imageLayout, false);
                ViewUtil.hideKeyboard(content);
                break;
            case ALL_GONE:
                ImageHelper.setImageResource(sendImage, R.mipmap.tianjia);
                ViewUtil.goneView(imageLayout, false);
                ViewUtil.hideKeyboard(content);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus brings up the keyboard, so the list scrolls down to keep the latest
        // message in view.
        if (hasFocus) {
            listToBottom();
        }
    }

    /**
     * The 300 ms delay lets the list resize after the keyboard or panel changes before scrolling.
     * With 12 items it selects position 11, and it does nothing before the adapter exists.
     */
    private void listToBottom() {
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (chatAdapter != null)
                    listView.setSelection(chatAdapter.getCount() - 1);
            }
        }, 300);
    }


    /**
     * A first back press only collapses an open keyboard or panel. The next one closes the screen,
     * or asks for confirmation while the input holds unsent text. It returns true in every case,
     * reporting the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        if (keyBoardStatus == KeyBoardStatus.KEYBOARD || keyBoardStatus == KeyBoardStatus.IMAGE) {
            keyBoardStatus = KeyBoardStatus.ALL_GONE;
            changeKeyBoardStatus();
        } else {
            if (content.getText().toString().isEmpty()) {
                finish();
            } else {
                final DialogUtils.ConfirmCallback callback = new DialogUtils.BaseConfirmCallback() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        super.onPositive(dialog);
                        finish();
                    }
                };
                DialogUtils.showConfirm(getActivity(), ResUtil.getString(R.string.close), ResUtil.getString(R.string.close_sure), callback);
            }
        }
        KeyBoardUtil.hideSoftInput(content);
        return true;
    }

    @Override
    public void onEvent(com.easemob.EMNotifierEvent emNotifierEvent) {
        // EventNewMessage is the only event registered in onResume. The adapter is redrawn and
        // scrolled on the UI thread via runOnUiThread, and nothing happens once the fragment has
        // no activity.
        switch (emNotifierEvent.getEvent()) {
            case EventNewMessage:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatAdapter.notifyDataSetChanged();
                            listToBottom();
                        }
                    });
                }
                break;
        }
    }

    /**
     * The input-area states read and set by onClick, changeKeyBoardStatus, the list touch listener
     * and onBackPressed.
     */
    private enum KeyBoardStatus {
        ALL_GONE, IMAGE, KEYBOARD,
    }
}
