/*
 * Describes a rent period option: minimum, maximum, name, type and default value.
 */
package com.ellania.toy.model;

import com.google.gson.annotations.SerializedName;

public class RentPeriodInfo extends BaseData {
    public int max;
    public int min;
    public String name;
    public int type;

    /**
     * The JSON key "default" is a Java keyword, so Gson maps it onto defaultX.
     */
    @SerializedName("default")
    public int defaultX;
}
