/*
 * Lists delivery methods with a default choice; each Methods entry carries texts, an image, a
 * money value and an optional limit.
 */
package com.ellania.toy.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeliveryMethods extends BaseData {

    /**
     * default is a Java keyword, so the field is named defaultX and mapped to the JSON key through
     * SerializedName.
     */
    @SerializedName("default")
    public int defaultX;
    public List<Methods> methods;

    public class Methods extends BaseData {
        public String name;
        public long money;
        public String desc;
        public String image;
        public int value;
        public String title;
        public String tips;
        /**
         * Boxed, so an absent limit can stay null instead of reading as 0.
         */
        public Long limitMoney;
        public String limitMoneyMsg;
    }
}
