/*
 * Holds one address-book contact and converts it between several forms. The contact has a name, an
 * organization, address, phone and email lists, photo bytes and a pinyin sort key. The forms are
 * JSON strings for local caching and upload, Parcels for passing between Android components, and a
 * downscaled avatar Bitmap. Sorting goes through compareTo on pinyin, and equality through name
 * plus last_update_time. The static helpers turn a list into a JSON array using toFullJSON or the
 * smaller toSimpleJSON, and read such strings back through GsonHelper. A group number from 0 to 3
 * is derived lazily from the first phone entry and cached in group.
 */
package com.ellania.toy.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ellania.toy.R;
import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.utils.StringUtil;
import com.ellania.toy.zip.GZIP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Title This class represents the basic contact information
 */
public class ContactInfo implements Comparable<ContactInfo>, Serializable, Parcelable {

    /**
     * Sort key read by compareTo and written only by toFullJSON; a value starting with '#' sorts
     * after all others, and it must be non-null on both sides of a comparison.
     */
    private String pinyin;
    private String contact_id;
    private String name;
    private String org;
    private List<String> addr;
    private List<String> phone;
    private List<String> email;
    private byte[] photo;
    private long last_update_time;
    /**
     * Selection state; like chooseFlag and hasAvatarThisTime it travels in Parcels but is not part
     * of either JSON form.
     */
    private boolean isChecked = false;
    /**
     * -1 means not yet computed; handleGroup replaces it only when the first phone qualifies, so
     * for other contacts it stays -1 and every getGroup call repeats the digit scan.
     */
    private int group = -1;
    /**
     * set whether this item selected or not when adding records;if is true,then when we re-sort items,the selected item should stay at top;
     * should use it with notify;
     */
    private boolean chooseFlag = false;
    private boolean hasAvatarThisTime = false;

    public boolean isHasAvatarThisTime() {
        return hasAvatarThisTime;
    }

    public void setHasAvatarThisTime(boolean hasAvatarThisTime) {
        this.hasAvatarThisTime = hasAvatarThisTime;
    }

    public long getLast_update_time() {
        return last_update_time;
    }

    public void setLast_update_time(long last_update_time) {
        this.last_update_time = last_update_time;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean check) {
        isChecked = check;
    }

    public byte[] getPhoto() {
        return photo;
    }

    /**
     * Returns the photo decoded at reduced size, or the drawable R.mipmap.morentouxiang when photo
     * is null or empty. The first decode only fills outWidth and outHeight, and the sample factor
     * then comes from the longer side against 80 px. Example: a 400x200 image takes the width
     * branch, so be = (int)(400 / 80f) = 5 and inSampleSize is 5, while a 100x50 image gives be =
     * 1. When width equals height neither branch applies and be stays 1.
     */
    public Bitmap getPhotoBitmap(Context context) {
        Bitmap bitmap;
        if (photo != null && photo.length > 0) {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            //先只读取图片尺寸，此时把options.inJustDecodeBounds 设为true
            newOpts.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(photo, 0, photo.length, newOpts);//此时返回为空
            newOpts.inJustDecodeBounds = false;
            float hh = 80f;//这里设置高度为80f
            float ww = 80f;//这里设置宽度为80f
            //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
            int be = 1;//be=1表示不缩放
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
                be = (int) (w / ww);
            } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
                be = (int) (h / hh);
            }
            // Keeps the factor at least 1 before it is applied.
            if (be <= 0) be = 1;
            newOpts.inSampleSize = be;//设置缩放比例
            //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
            bitmap = BitmapFactory.decodeByteArray(photo, 0, photo.length, newOpts);
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.morentouxiang);
        }
        return bitmap;
    }

    /**
     * Computes the group on first use; returns -1 when the first phone number does not qualify.
     */
    public int getGroup() {
        if (group == -1)
            handleGroup();
        return group;
    }

    public boolean isChooseFlag() {
        return chooseFlag;
    }

    public void setChooseFlag(boolean chooseFlag) {
        this.chooseFlag = chooseFlag;
    }

    /**
     * Runs the same lazy computation as getGroup without returning it, so a later writeToParcel
     * carries the computed value.
     */
    public void setGroup() {
        if (group == -1)
            handleGroup();
    }

    /**
     * Strips the first phone entry down to its digits, keeps the last 11 and, if those start with
     * 1, stores calculateGroup of them. Example: "(123) 4567-8901" gives the digits 12345678901,
     * which qualify and yield group 0. Entries with fewer than 11 digits, or whose last 11 start
     * with another digit, leave group at -1. Only phone.get(0) is examined, and phone must be
     * non-null.
     */
    private void handleGroup() {
        if (phone.size() > 0) {
            char[] chars = phone.get(0).toCharArray();
            StringBuilder builder = new StringBuilder();
            for (char character : chars) {
                if (StringUtil.charIsNumber(character)) {
                    builder.append(character);
                }
            }
            String nophoneNumber = builder.toString();
            // the last 11 digits form a mobile number
            if (nophoneNumber.length() >= 11) {
                // Drops any longer prefix, e.g. the 13 digits 8612345678901 become 12345678901.
                nophoneNumber = nophoneNumber.substring(nophoneNumber.length() - 11, nophoneNumber.length());
                if (nophoneNumber.startsWith("1")) {
                    // Eleven digits always fit in a long, so parseLong cannot overflow here.
                    long number = Long.parseLong(nophoneNumber);
                    group = calculateGroup(number);
                }
            }
        }
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrg() {
        return org;
    }

    public void setOrg(String org) {
        this.org = org;
    }

    public List<String> getAddr() {
        return addr;
    }

    public void setAddr(List<String> addr) {
        this.addr = addr;
    }

    public List<String> getPhone() {
        return phone;
    }

    public void setPhone(List<String> phone) {
        this.phone = phone;
    }

    public List<String> getEmail() {
        return email;
    }

    public void setEmail(List<String> email) {
        this.email = email;
    }

    /**
     * Starts with empty, non-null lists, so handleGroup and the JSON writers can iterate before
     * any setter runs.
     */
    public ContactInfo() {
        phone = new ArrayList<>();
        email = new ArrayList<>();
        addr = new ArrayList<>();
        phone = new ArrayList<>();
        email = new ArrayList<>();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a change on one side must be
     * mirrored on the other, or every later field is read from the wrong position. The stored
     * group is restored as is and not recalculated.
     */
    protected ContactInfo(Parcel in) {
        pinyin = in.readString();
        contact_id = in.readString();
        last_update_time = in.readLong();
        name = in.readString();
        org = in.readString();
        photo = in.createByteArray();
        isChecked = in.readByte() != 0;
        group = in.readInt();
        chooseFlag = in.readByte() != 0;
        hasAvatarThisTime = in.readByte() != 0;
        addr = in.createStringArrayList();
        phone = in.createStringArrayList();
        email = in.createStringArrayList();
    }

    /**
     * Android reads this static field to rebuild instances from a Parcel and to allocate arrays of
     * them.
     */
    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };

    @Override
    public String toString() {
        // Returns the full JSON form, including pinyin, contact_id and last_update_time.
        return toFullJSON().toString();
    }

    /**
     * Builds the JSON used by saveLocal and saveUpload, with keys equal to the field names. A null
     * string field is left out, because JSONObject.put removes the key for a null value. A null or
     * empty list still yields an empty array. On a JSONException the trace is printed and the
     * partly filled object is returned.
     */
    public JSONObject toFullJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pinyin", pinyin);
            jsonObject.put("contact_id", contact_id);
            jsonObject.put("name", name);
            jsonObject.put("org", org);
            jsonObject.put("last_update_time", last_update_time);
            JSONArray addrInfoJSON = new JSONArray();
            if (addr != null && addr.size() > 0) {
                for (String itemAddr : addr) {
                    addrInfoJSON.put(itemAddr);
                }
            }
            JSONArray phoneInfoJSON = new JSONArray();
            if (phone != null && phone.size() > 0) {
                for (String itemPhone : phone) {
                    phoneInfoJSON.put(itemPhone);
                }
            }
            JSONArray emailInfoJSON = new JSONArray();
            if (email != null && email.size() > 0) {
                for (String itemEmail : email) {
                    emailInfoJSON.put(itemEmail);
                }
            }
            jsonObject.put("addr", addrInfoJSON);
            jsonObject.put("phone", phoneInfoJSON);
            jsonObject.put("email", emailInfoJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * for adjust network info
     */
    public JSONObject toSimpleJSON() {
        // Same as toFullJSON but without pinyin, contact_id and last_update_time; this is the form
        // getUploadString and getZip send.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("org", org);
            JSONArray addrInfoJSON = new JSONArray();
            if (addr != null && addr.size() > 0) {
                for (String itemAddr : addr) {
                    addrInfoJSON.put(itemAddr);
                }
            }
            JSONArray phoneInfoJSON = new JSONArray();
            if (phone != null && phone.size() > 0) {
                for (String itemPhone : phone) {
                    phoneInfoJSON.put(itemPhone);
                }
            }
            JSONArray emailInfoJSON = new JSONArray();
            if (email != null && email.size() > 0) {
                for (String itemEmail : email) {
                    emailInfoJSON.put(itemEmail);
                }
            }
            jsonObject.put("addr", addrInfoJSON);
            jsonObject.put("phone", phoneInfoJSON);
            jsonObject.put("email", emailInfoJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    /**
     * Entries whose pinyin starts with '#' sort after all others. Two '#' entries, or two plain
     * ones, fall through to String.compareTo, which orders by UTF-16 code unit. Example: "#abc"
     * against "zhang" gives 1, so "zhang" comes first.
     */
    @Override
    public int compareTo(ContactInfo another) {
        if (this.pinyin.startsWith("#") && !another.pinyin.startsWith("#")) {
            return 1;
        } else if (!this.pinyin.startsWith("#") && another.pinyin.startsWith("#")) {
            return -1;
        }
        return this.pinyin.compareTo(another.getPinyin());
    }

    /**
     * Two contacts are equal when their names match and their last_update_time values are the
     * same; all other fields are ignored. The argument must be a ContactInfo, and this.name must
     * be non-null.
     */
    @Override
    public boolean equals(Object o) {
        ContactInfo contactInfo = (ContactInfo) o;
        //only judge the Name,other tags should judge with the updateTime;
        return this.name.equals(contactInfo.name) && this.last_update_time == contactInfo.last_update_time;
    }

    /**
     * Joins each contact's toSimpleJSON into one JSON array string; an empty list gives "[]".
     */
    public static String getUploadString(List<ContactInfo> contactInfoList) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < contactInfoList.size(); i++) {
            array.put(contactInfoList.get(i).toSimpleJSON());
        }
        return array.toString();
    }

    /**
     * Produces the same full-JSON string as saveLocal, not the simple form of getUploadString.
     */
    public static String saveUpload(List<ContactInfo> uploadContactInfoList) {
        return ContactInfo.saveLocal(uploadContactInfoList);
    }

    /**
     * Parses a JSON array string into contacts; a null or empty string gives a new empty list,
     * unlike getLocalCache, which returns null.
     */
    public static ArrayList<ContactInfo> getUploadCache(String contactString) {
        if (TextUtils.isEmpty(contactString)) {
            return new ArrayList<>();
        }
        ArrayList<ContactInfo> contactInfos = GsonHelper.fromJson(contactString, new TypeToken<List<ContactInfo>>() {
        }.getType());
        return contactInfos;
    }

    /**
     * Serializes each contact with toFullJSON, whose keys match the field names that getLocalCache
     * reads back.
     */
    public static String saveLocal(List<ContactInfo> contactInfoList) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < contactInfoList.size(); i++) {
            array.put(contactInfoList.get(i).toFullJSON());
        }
        return array.toString();
    }

    /**
     * Returns null rather than an empty list for a null or empty string, so callers must check for
     * null.
     */
    public static ArrayList<ContactInfo> getLocalCache(String contactString) {
        if (TextUtils.isEmpty(contactString)) {
            return null;
        }
        ArrayList<ContactInfo> contactInfos = GsonHelper.fromJson(contactString, new TypeToken<List<ContactInfo>>() {
        }.getType());
        return contactInfos;
    }

    /**
     * Builds the simple upload string and hands it to GZIP.compress, returning only that call's
     * success flag.
     */
    public static boolean getZip(List<ContactInfo> contactInfoList) {
        String string = getUploadString(contactInfoList);
        boolean success = GZIP.compress(string);
        return success;
    }

    /**
     * calculate group info
     *
     * @param originNumber the origin number that we received
     * @return 0,1,2,3 group
     */
    public static int calculateGroup(long originNumber) {
        // Sums the decimal digits and keeps the last digit of the sum, then maps it: 0, 3, 6 and 9
        // give 0; 1, 4 and 7 give 1; 2 and 8 give 2; 5 gives 3. Example: 12345678901 has digit sum
        // 46, 46 % 10 = 6 and 6 % 3 = 0, so the group is 0. A zero or negative input skips the
        // loop and yields 0.
        int sum = 0;
        while (originNumber > 0) {
            sum += originNumber % 10;
            originNumber /= 10;
        }
        sum %= 10;
        if (sum % 3 == 0) {
            //the group is zero
            return 0;
        } else if (sum % 3 == 1) {
            return 1;
        } else if (sum % 6 == 2) {
            return 2;
        }
        return 3;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes booleans as single bytes and lists as string lists, in the order the Parcel
     * constructor reads them back.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pinyin);
        parcel.writeString(contact_id);
        parcel.writeLong(last_update_time);
        parcel.writeString(name);
        parcel.writeString(org);
        parcel.writeByteArray(photo);
        parcel.writeByte((byte) (isChecked ? 1 : 0));
        parcel.writeInt(group);
        parcel.writeByte((byte) (chooseFlag ? 1 : 0));
        parcel.writeByte((byte) (hasAvatarThisTime ? 1 : 0));
        parcel.writeStringList(addr);
        parcel.writeStringList(phone);
        parcel.writeStringList(email);
    }
}
