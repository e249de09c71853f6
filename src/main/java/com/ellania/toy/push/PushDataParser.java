/*
 * Turns a push message's JSON text into PushData through Gson; PushDataDispatcher reads its title,
 * type, msg and nested data fields, and PushData is Serializable so it can be carried as an intent
 * extra.
 */
package com.ellania.toy.push;

import com.ellania.toy.helper.GsonHelper;
import com.ellania.toy.model.BaseData;

import java.io.Serializable;

public class PushDataParser {

    public static PushData parse(String msg) {
        PushData pushData = GsonHelper.fromJson(msg, PushData.class);
        return pushData;
    }

    public static class PushData implements Serializable {
        private static final long serialVersionUID = 1732002219676369959L;
        public String title;
        /**
         * Chooses the landing page, and PushDataDispatcher also uses it as the notification id.
         */
        public int type;
        public String msg;
        public Data data;
    }
    
    public static class Data extends BaseData{
        private static final long serialVersionUID = 8407430234385338734L;
        public String id;
        public String at;
        public String lp;
    }
}
