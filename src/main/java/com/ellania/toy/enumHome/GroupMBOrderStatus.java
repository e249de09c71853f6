/*
 * Translates the integer status codes of group-buy times-card orders into constants carrying a
 * Chinese label. The codes step by 10 (0, 10, 20, 30), and getGroupMBOrderStatus returns UNKNOWN
 * for any code not listed.
 */
package com.ellania.toy.enumHome;

/**
 * 团购类次卡订单状态
 */
public enum GroupMBOrderStatus {

    UNKNOWN(-1, ""),        //未知
    WAITING_PAY(0, "未支付"),
    SUCCESS_DOWN_PAYMENT(10, "定金支付成功"),
    SUCCESS_FINAL_PAYMENT(20, "尾款支付成功"),
    FAILED_FINAL_PAYMENT(30, "尾款支付失败")
    ;


    private int status;
    private String name;

    private GroupMBOrderStatus(int status, String name) {
        this.status = status;
        this.name = name;
    }

    /**
     * Only exact matches count: 15 falls between SUCCESS_DOWN_PAYMENT and SUCCESS_FINAL_PAYMENT,
     * finds nothing and returns UNKNOWN.
     */
    public static GroupMBOrderStatus getGroupMBOrderStatus(int status) {
        for (final GroupMBOrderStatus obj : GroupMBOrderStatus.values()) {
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
