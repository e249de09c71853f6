/*
 * Turns each chat message into one row of item_chat, whose root must be a LinearLayout because its
 * gravity sets the side. The list is held by reference, so new messages in it show after
 * notifyDataSetChanged. The text and image views of a row are shown or hidden by the message type.
 */
package com.ellania.toy.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VideoMessageBody;
import com.ellania.toy.R;
import com.ellania.toy.helper.ImageHelper;

import java.util.List;

/**
 * The customer-service conversation: sent messages on the right, received ones on the left; a text
 * shows its words, a picture its image, a clip its thumbnail. Backed by the conversation's own list.
 */
public class ChatAdapter extends BaseAdapter {

    private final List<EMMessage> messages;
    private final LayoutInflater inflater;

    public ChatAdapter(List<EMMessage> messages, Context context) {
        this.messages = messages;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must not be null; its size is read directly.
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_chat, parent, false);
        }
        // The side is set again on every call because a recycled row may have come from the other
        // side.
        EMMessage message = messages.get(position);
        ((LinearLayout) view).setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.RIGHT : Gravity.LEFT);
        TextView text = (TextView) view.findViewById(R.id.chat_text);
        ImageView image = (ImageView) view.findViewById(R.id.chat_image);
        switch (message.getType()) {
            case TXT:
                text.setText(((TextMessageBody) message.getBody()).getMessage());
                // A text row hides the image that a recycled picture row may have shown.
                image.setVisibility(View.GONE);
                break;
            case IMAGE:
                text.setText("[图片]");
                showFile(image, ((ImageMessageBody) message.getBody()).getLocalUrl());
                break;
            case VIDEO:
                text.setText("[视频]");
                // A clip shows its local thumbnail; the clip itself is not loaded here.
                showFile(image, ((VideoMessageBody) message.getBody()).getLocalThumb());
                break;
        }
        return view;
    }

    private void showFile(ImageView image, String path) {
        // Shown again because a recycled text row left it hidden.
        image.setVisibility(View.VISIBLE);
        // A local file path; a clip without a thumbnail shows an empty frame.
        ImageHelper.requestImage(image, path == null ? "" : path);
    }
}
