package com.ellania.toy.typeserializers;

import com.ellania.toy.model.RobCouponBean;

import java.util.ArrayList;

/**
 * RobCouponList
 */
public class RobCouponList extends ArrayList<RobCouponBean> {
}
