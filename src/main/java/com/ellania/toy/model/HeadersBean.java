/*
 * Parcelable header media entry that lets a Toy carry its headers between screens. Only getters
 * exist, so values come from JSON or a Parcel, and writeToParcel and the Parcel constructor must
 * keep the same order: type, image, video.
 */
package com.ellania.toy.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a toy's detail header: an image, or a video with its cover image
 * (type: enumHome.ToyHeaderType).
 */
public class HeadersBean extends BaseData implements Parcelable {
    private int type;
    private String image;
    private String video;

    public int getType() {
        return type;
    }

    public String getImage() {
        return image;
    }

    public String getVideo() {
        return video;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(image);
        dest.writeString(video);
    }

    protected HeadersBean(Parcel in) {
        type = in.readInt();
        image = in.readString();
        video = in.readString();
    }

    /**
     * Toy's Parcel constructor passes this CREATOR to createTypedArrayList to rebuild its headers
     * list.
     */
    public static final Creator<HeadersBean> CREATOR = new Creator<HeadersBean>() {
        @Override
        public HeadersBean createFromParcel(Parcel source) {
            return new HeadersBean(source);
        }

        @Override
        public HeadersBean[] newArray(int size) {
            return new HeadersBean[size];
        }
    };
}
