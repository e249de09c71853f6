/*
 * Maps group-buy output status codes to constants with a status name. Here the fallback UNKNOWN
 * uses 0 rather than -1. GROUP_BUTTON_OPTION_CONTACT_US sits far apart at 1000 with an empty name.
 */
package com.ellania.toy.enumHome;

public enum GroupOutputStatus {

    /**
     * Code 0 is both a real match and the fallback, so getGroupOutputStatus(0) and an unlisted
     * code such as 35 both give UNKNOWN.
     */
    UNKNOWN(0, ""),        //未知
    WAITING_PAY(10, "待支付定金"),                    //非团购
    GROUPING(20, "抱团中"),                         //支付定金完成 / 拉取新的团
    GROUPING_FAIL(30, "抱团失败"),
    GROUPING_SUCCEED(40, "抱团成功"),                  //支付尾款完成
    GROUP_OVERTIME(50, "团购过期"),                  //fail
    GROUP_SUCCEED(60, "团购成功"),
    GROUP_BUTTON_OPTION_CONTACT_US(1000, ""),                //客服弹窗

    ;




    private int status;
    private String statusName;

    private GroupOutputStatus(int status, String statusName) {
        this.status = status;
        this.statusName = statusName;
    }

    /**
     * Returns the first constant in declaration order whose code equals status; for example, 1000
     * returns GROUP_BUTTON_OPTION_CONTACT_US.
     */
    public static GroupOutputStatus getGroupOutputStatus(int status) {
        for (final GroupOutputStatus obj : GroupOutputStatus.values()) {
            if (obj.getStatus() == status) {
                return obj;
            }
        }
        return UNKNOWN;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(String statusName) {
        this.statusName = statusName;
    }
}
