/*
 * Plain holder for an access token with its expiry and refresh token, plus profile fields;
 * everything is public with underscore names and no logic.
 */
package com.ellania.toy.model;

public class WXResp extends BaseData {
    public String access_token;
    public long expires_in;
    public String refresh_token;
    public String openid;
    public String scope;
    public String nickname;
    public String city;
    public String province;
    public String country;
    public String headimgurl;
    public String[] privilege;
    public String unionid;
    public long sex;
}
