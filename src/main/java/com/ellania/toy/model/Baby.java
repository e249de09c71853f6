/*
 * Plain data holder for the baby profile, filled field by field from server JSON.
 */
package com.ellania.toy.model;

/**
 * The user's baby (babySex 0 or 1; birthDate in ms); ageStr and sexStr are the server's texts.
 */
public class Baby extends BaseData {
    public long babyId;
    public long birthDate;
    public int babySex;
    public String ageStr;
    public String sexStr;
}
