/*
 * Card introduction model made of two lists of permission texts plus a phone field; the nested
 * types also extend BaseData so that the whole tree serializes alike.
 */
package com.ellania.toy.model;

import java.util.List;

/**
 * What a times card gives: each card permission's content is a format string with one "%s" per
 * param.
 */
public class CardIntro extends BaseData {
    public String phone;
    public List<CardPermission> cardPermission;
    public List<MemberPermission> memberPermission;

    public static class CardPermission extends BaseData {
        public String content;
        public List<String> param;
    }

    public static class MemberPermission extends BaseData {
        public String content;
    }
}
