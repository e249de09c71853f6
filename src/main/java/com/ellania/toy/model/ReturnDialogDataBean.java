/*
 * Holds a dialog's title and a list of entries, each a title with a description. The setters of
 * the inner entry class return the entry, so calls can be chained, as in
 * setDataTitle(a).setDateDes(b).
 */
package com.ellania.toy.model;

import java.util.ArrayList;

public class ReturnDialogDataBean extends BaseData {

    /**
     * Null until set; the getter returns this same list, so changes made through it alter this
     * object.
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
     * An inner class rather than a static nested one, so each entry needs an enclosing
     * ReturnDialogDataBean, as in outer.new DialogData().
     */
    public class DialogData  extends BaseData{
        private String dataTitle;
        private String dateDes;

        public String getDataTitle() {
            return dataTitle;
        }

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
