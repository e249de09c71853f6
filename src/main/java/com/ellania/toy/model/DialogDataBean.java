/*
 * Holds a dialog title and a list of DialogData items, each with a title text and a description
 * text.
 */
package com.ellania.toy.model;

import java.util.ArrayList;

public class DialogDataBean extends BaseData {

    /**
     * dataTitle : xxxxxxxxx
     * dateDes : 描述
     */
    private ArrayList<DialogData> dataList;
    private String title;

    public ArrayList<DialogData> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<DialogData> dataList) {
        this.dataList = dataList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Inner non-static class, so creating one needs an enclosing DialogDataBean instance.
     */
    public class DialogData extends BaseData {
        private String dataTitle;
        private String dateDes;

        public String getDataTitle() {
            return dataTitle;
        }

        /**
         * The setters return this so calls chain, e.g. item.setDataTitle(a).setDateDes(b).
         */
        public DialogData setDataTitle(String dataTitle) {
            this.dataTitle = dataTitle;
            return this;
        }

        public String getDateDes() {
            return dateDes;
        }

        public DialogData setDateDes(String dateDes) {
            this.dateDes = dateDes;
            return this;
        }
    }
}
