// Stand-in server, commerce area: cart, order presubmit/submit/relet, order list and actions,
// pay check and pay (balance for real, third parties through settle), coupons and flash coupons.
package toyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static toyserver.ToyServer.DAY;
import static toyserver.ToyServer.NO;
import static toyserver.ToyServer.arr;
import static toyserver.ToyServer.obj;

/**
 * Answers app requests by path in handle, reading and changing the in-memory user (cart, orders,
 * coupons, balance, deposit) and the seeded toy, suite and flash-coupon records, and returns NO
 * for any path it does not serve. Placing an order runs in two steps over one computation:
 * presubmit prices the chosen toys, suite or relet and picks the address, delivery day and coupon,
 * and the submit paths pass that result to submit, which takes stock, removes the new toys from
 * the cart and stores the order at status 0. Paying goes through payOrder, either directly for
 * balance channel -1 or later through settle once a third-party payment is reported. view and
 * coupon return deep copies carrying flags derived from status and expiry, so those flags are
 * never written into the held records.
 */
class Shop {
    static final String[] UNITS = {"周", "月", "年", "天"};
    static final String[] WEEK = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /** The rent total from which delivery is free. */
    static final long FREE_DELIVERY = 100000;

    static Object handle(ToyServer s, ToyServer.Req r) {
        ToyServer.User u;
        switch (r.path) {
            case "/mo/app/cart/list":
                return cart(s, r.need());
            case "/mo/app/cart/add": {
                u = r.need();
                JsonObject t = s.find("toys", "toyId", r.s("toyId"));
                if (ToyServer.byKey(u.cart, "toyId", r.s("toyId")) != null) {
                    throw new ToyServer.Fail(138, "该玩具已在购物车中，是否增加数量？");
                }
                if (t.get("stockNum").getAsInt() <= 0) {
                    throw new ToyServer.Fail(128, "该玩具已被租完，可以预约到货后通知您");
                }
                if (!u.cityCode.isEmpty() && !s.seed.getAsJsonArray("serviceCities").toString().contains("\"" + u.cityCode + "\"")) {
                    throw new ToyServer.Fail(173, "您所在的城市暂未开通配送服务");
                }
                if (u.cart.size() >= 20) {
                    throw new ToyServer.Fail(139, "购物车已满，请先结算或删除部分玩具");
                }
                u.cart.add(obj("toyId", t.get("toyId").getAsLong(), "toyNum", 1));
                return null;
            }
            case "/mo/app/cart/update/toyNum": {
                JsonObject c = ToyServer.byKey(r.need().cart, "toyId", r.s("toyId"));
                if (c == null) {
                    throw new ToyServer.Fail(139, "购物车已变化");
                }
                int n = c.get("toyNum").getAsInt() + (r.i("flag", 1) == 1 ? 1 : -1);
                int stock = s.find("toys", "toyId", r.s("toyId")).get("stockNum").getAsInt();
                if (n < 1 || n > stock) {
                    throw new ToyServer.Fail(128, n < 1 ? "至少租一件" : "仅剩" + stock + "件");
                }
                c.addProperty("toyNum", n);
                return null;
            }
            case "/mo/app/cart/remove": {
                u = r.need();
                for (String id : r.s("toyIds").split(",")) {
                    JsonObject c = ToyServer.byKey(u.cart, "toyId", id.trim());
                    u.cart.remove(c);
                }
                return null;
            }
            case "/mo/app/order/presubmit":
            case "/mo/app/order/submit":
            case "/mo/app/order/relet/presubmit":
            case "/mo/app/order/relet/submit": {
                JsonObject info = presubmit(s, r, r.need());
                return r.path.endsWith("presubmit") ? info : submit(s, r.user, info);
            }
            case "/order/list/v2": {
                u = r.need();
                List<JsonObject> l = new ArrayList<>();
                long before = r.l("orderId", Long.MAX_VALUE);
                for (int i = u.orders.size() - 1; i >= 0 && l.size() < r.i("len", 10); i--) {
                    JsonObject o = u.orders.get(i);
                    if (num(o) < before) {
                        l.add(view(o));
                    }
                }
                return obj("data", arr(l));
            }
            case "/order/can/change/list": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject o : r.need().orders) {
                    if (view(o).get("canChange").getAsBoolean()) {
                        l.add(view(o));
                    }
                }
                return obj("data", arr(l));
            }
            case "/order/detail":
            case "/order/timescard/detail":
                return view(order(r));
            case "/order/make/order/poi":
                order(r).addProperty("lastPoi", r.s("addressJson"));
                return null;
            case "/order/cancel": {
                JsonObject o = order(r);
                int st = o.get("status").getAsInt();
                boolean vip = o.get("orderCategory").getAsInt() != 0;
                if (vip ? st != 1 : st != 0 && st != 2) {
                    throw new ToyServer.Fail(162, "当前状态不能取消订单");
                }
                cancel(s, r.user, o);
                return null;
            }
            case "/order/delete": {
                JsonObject o = order(r);
                if (!view(o).get("isDelete").getAsBoolean()) {
                    throw new ToyServer.Fail(162, "当前状态不能删除订单");
                }
                r.user.orders.remove(o);
                return null;
            }
            case "/order/rt": {
                JsonObject o = order(r);
                int st = o.get("status").getAsInt();
                if (st != 4 && st != 5) {
                    throw new ToyServer.Fail(162, "当前状态不能预约取货");
                }
                o.addProperty("returnTime", r.l("returnTime", 0));
                o.addProperty("status", 6);
                return null;
            }
            case "/order/submit/again": {
                JsonObject o = order(r);
                for (JsonElement t : o.getAsJsonArray("toys")) {
                    JsonObject toy = t.getAsJsonObject();
                    if (ToyServer.byKey(r.user.cart, "toyId", toy.get("toyId").getAsString()) == null) {
                        r.user.cart.add(obj("toyId", toy.get("toyId").getAsLong(), "toyNum", toy.get("toyNum").getAsInt()));
                    }
                }
                return null;
            }
            case "/order/confirm/deposit": {
                JsonObject o = order(r);
                if (o.get("status").getAsInt() == 7) {
                    o.addProperty("status", 11);
                }
                return null;
            }
            case "/order/pay/check":
                return payCheck(r.need(), order(r), r.i("useBalance", 0) == 1);
            case "/order/pay": {
                u = r.need();
                JsonObject o = order(r);
                if (o.get("status").getAsInt() != 0) {
                    throw new ToyServer.Fail(160, "订单已支付或已取消");
                }
                if (r.l("payOrder", -1) != o.get("payOrder").getAsLong()) {
                    throw new ToyServer.Fail(159, "订单金额已变化，请重新确认");
                }
                long fromBalance = r.i("useBalance", 0) == 1 ? Math.min(u.balance, o.get("payOrder").getAsLong()) : 0;
                long third = o.get("payOrder").getAsLong() - fromBalance;
                if (r.i("channel", 0) == -1) {
                    if (third > 0) {
                        throw new ToyServer.Fail(161, "余额不足，请充值或选择其他支付方式");
                    }
                    payOrder(u, o, fromBalance, -1);
                    return obj("channel", -1);
                }
                return s.payInfo(u, r.i("channel", 0), "order", o.get("orderId").getAsString(), third, obj("balance", fromBalance));
            }
            case "/coupon/list":
            case "/coupon/recommend":
            case "/coupon/unavailable/list": {
                u = r.need();
                List<JsonObject> l = new ArrayList<>();
                boolean valid = !r.path.equals("/coupon/unavailable/list");
                for (int i = u.coupons.size() - 1; i >= 0; i--) {
                    JsonObject c = coupon(u.coupons.get(i), r.l("tr", -1));
                    if (valid == !(c.get("isUsed").getAsBoolean() || c.get("isExpire").getAsBoolean())) {
                        l.add(c);
                    }
                }
                // A page of len coupons after the one named by couponId (newest first).
                int from = 0;
                for (int i = 0; i < l.size(); i++) {
                    if (l.get(i).get("couponId").getAsLong() == r.l("couponId", 0)) {
                        from = i + 1;
                    }
                }
                List<JsonObject> page = l.subList(from, Math.min(l.size(), from + r.i("len", 1000)));
                // The flash coupon entry shows while some flash coupon can be taken.
                boolean flash = false;
                for (JsonObject f : s.seedList("flashCoupons")) {
                    flash |= f.get("flashStatus").getAsInt() == 2 && f.get("stock").getAsInt() > 0;
                }
                return obj("data", arr(page), "entryFlashCoupon", flash, "isEnd", from + page.size() >= l.size());
            }
            case "/coupon/new": {
                boolean fresh = r.user == null || r.user.orders.isEmpty();
                JsonArray l = new JsonArray();
                for (JsonElement id : s.seed.getAsJsonArray("newUserCoupons")) {
                    l.add(s.find("coupons", "couponId", id.getAsString()));
                }
                return obj("isShow", fresh, "coupons", l);
            }
            case "/coupon/intro":
                return obj("couponIntro", s.seed.get("couponIntro"));
            case "/coupon/exchange": {
                u = r.need();
                String code = r.s("invCode").trim().toUpperCase();
                for (JsonObject c : s.seedList("couponCodes")) {
                    if (c.get("code").getAsString().equals(code)) {
                        if (ToyServer.byKey(u.coupons, "fromCode", code) != null) {
                            throw new ToyServer.Fail(163, "您已兑换过该兑换码");
                        }
                        JsonObject coupon = newCoupon(s, c.get("couponId").getAsLong());
                        coupon.addProperty("fromCode", code);
                        u.coupons.add(coupon);
                        return null;
                    }
                }
                throw new ToyServer.Fail(163, "兑换码无效");
            }
            case "/flash/coupon/home":
                return flash(s, r.user, null);
            case "/flash/coupon/take": {
                u = r.need();
                JsonObject f = s.find("flashCoupons", "id", r.s("id"));
                if (u.flashTaken.contains(r.s("id"))) {
                    throw new ToyServer.Fail(164, "您已领取过该优惠券");
                }
                if (f.get("flashStatus").getAsInt() != 2 || f.get("stock").getAsInt() <= 0) {
                    throw new ToyServer.Fail(164, "该优惠券当前不能领取");
                }
                f.addProperty("stock", f.get("stock").getAsInt() - 1);
                u.flashTaken.add(r.s("id"));
                u.coupons.add(newCoupon(s, f.get("couponId").getAsLong()));
                return flash(s, u, "领取成功，已放入您的优惠券");
            }
            default:
                return NO;
        }
    }

    /** Applies a third-party payment that the billing service reports paid. */
    static void settle(ToyServer s, ToyServer.User u, JsonObject pay) {
        String kind = pay.get("kind").getAsString(), id = pay.get("id").getAsString();
        long money = pay.get("money").getAsLong();
        if (kind.equals("order")) {
            JsonObject o = ToyServer.byKey(u.orders, "orderId", id);
            long bal = Math.min(u.balance, pay.getAsJsonObject("extra").get("balance").getAsLong());
            if (o != null && o.get("status").getAsInt() == 0) {
                payOrder(u, o, bal, pay.get("channel").getAsInt());
            }
        } else if (kind.equals("charge")) {
            long bonus = 0;
            for (JsonObject c : s.seedList("chargeCards")) {
                if (c.get("limitType").getAsString().equals(id) && c.get("chargeMoney").getAsLong() == money) {
                    bonus = c.get("returnMoney").getAsLong();
                }
            }
            u.balance += money + bonus;
            Users.balanceLog(u, 2, money + bonus, 0);
        } else if (kind.equals("deposit")) {
            u.deposit += money;
            Users.depositLog(u, 21, money, "");
        } else {
            More.settle(s, u, kind, id, pay);
        }
    }

    static boolean inRent(JsonObject o) {
        int st = o.get("status").getAsInt();
        return o.get("orderCategory").getAsInt() == 0 ? st == 4 || st == 5 || (st >= 8 && st <= 10) : st == 3;
    }

    static long num(JsonObject o) {
        return Long.parseLong(o.get("orderId").getAsString().replaceAll("\\D", ""));
    }

    static JsonObject order(ToyServer.Req r) {
        JsonObject o = ToyServer.byKey(r.need().orders, "orderId", r.s("orderId"));
        if (o == null) {
            throw new ToyServer.Fail(108, "订单不存在");
        }
        return o;
    }

    /** The order as the app reads it: the held order plus the flags its state gives. */
    static JsonObject view(JsonObject held) {
        JsonObject o = held.deepCopy();
        int st = o.get("status").getAsInt();
        boolean vip = o.get("orderCategory").getAsInt() != 0;
        o.addProperty("canChange", !vip && (st == 4 || st == 5));
        o.addProperty("canExchange", vip && st == 3);
        o.addProperty("canSa", !vip && st == 1 && o.get("orderType").getAsInt() == 1);
        o.addProperty("canWithdraw", !vip && st == 12);
        o.addProperty("isDelete", vip ? st == 0 || st == 6 : st == 1 || st == 13);
        o.add("toyList", o.get("toys"));
        o.add("returnDay", dayList());
        return o;
    }

    /** The next three days, as the pick-up and delivery day lists read them. */
    static JsonArray dayList() {
        JsonArray days = new JsonArray();
        for (int i = 1; i <= 3; i++) {
            JsonObject d = day(i);
            days.add(obj("timestamp", d.get("timestamp"), "string", d.get("dateWeekString")));
        }
        return days;
    }

    /** Adds n (or takes -n) to the held toy's stock; answers the held toy. */
    static JsonObject addStock(ToyServer s, JsonElement toyId, int n) {
        JsonObject held = s.find("toys", "toyId", toyId.getAsString());
        held.addProperty("stockNum", held.get("stockNum").getAsInt() + n);
        return held;
    }

    static void payOrder(ToyServer.User u, JsonObject o, long fromBalance, int channel) {
        if (fromBalance > 0) {
            Users.payFromBalance(u, fromBalance);
        }
        o.addProperty("status", 2);
        o.addProperty("payChannel", channel);
        o.addProperty("realPayMoney", o.get("payOrder").getAsLong());
        o.addProperty("channelPayMsg", (channel == 1 ? "微信支付" : channel == 0 ? "支付宝" : "余额支付")
                + (fromBalance > 0 && channel != -1 ? "+余额" : ""));
        u.deposit += o.get("deposit").getAsLong();
        u.depositLocked += o.get("deposit").getAsLong();
        Users.depositLog(u, 41, o.get("deposit").getAsLong(), o.get("orderId").getAsString());
    }

    static void cancel(ToyServer s, ToyServer.User u, JsonObject o) {
        int st = o.get("status").getAsInt();
        boolean vip = o.get("orderCategory").getAsInt() != 0;
        for (JsonElement t : o.getAsJsonArray("toys")) {
            addStock(s, t.getAsJsonObject().get("toyId"), t.getAsJsonObject().get("toyNum").getAsInt());
        }
        if (!vip && st == 2) {
            long paid = o.get("realPayMoney").getAsLong();
            u.balance += paid;
            Users.balanceLog(u, 2, paid, 0);
            u.deposit -= o.get("deposit").getAsLong();
            u.depositLocked -= o.get("deposit").getAsLong();
        }
        if (vip && u.member != null) {
            u.member.addProperty("usedTimes", u.member.get("usedTimes").getAsInt() - 1);
        }
        for (JsonElement id : o.has("exchanged") ? o.getAsJsonArray("exchanged") : new JsonArray()) {
            ToyServer.byKey(u.orders, "orderId", id.getAsString()).addProperty("status", 3);
        }
        if (o.has("couponId")) {
            JsonObject c = ToyServer.byKey(u.coupons, "couponId", o.get("couponId").getAsString());
            if (c != null) {
                c.addProperty("isUsed", false);
            }
        }
        o.addProperty("status", vip ? 0 : 1);
    }

    private static JsonObject payCheck(ToyServer.User u, JsonObject o, boolean useBalance) {
        if (o.get("status").getAsInt() != 0) {
            throw new ToyServer.Fail(160, "订单已支付或已取消");
        }
        long pay = o.get("payOrder").getAsLong();
        long canUse = Math.min(u.balance, pay);
        long third = pay - (useBalance ? canUse : 0);
        return obj("balanceCanUse", canUse, "balanceLockedInOtherMsg", "", "balanceReuseMsg", "",
                "btnOKMsg", third == 0 ? "余额支付" : "确认支付", "deposit", o.get("deposit"),
                "payBefore", o.get("createTime").getAsLong() + 30 * 60 * 1000, "payMoney", pay, "payOrder", pay,
                "refundMsg", "", "seqId", o.get("seqId"), "thirdPay", third, "usableBalance", u.balance,
                "usableDeposit", u.deposit - u.depositLocked, "isBalanceCanUse", u.balance > 0 ? 1 : 0,
                "isUseBalance", useBalance && u.balance > 0 ? 1 : 0);
    }

    private static JsonObject cart(ToyServer s, ToyServer.User u) {
        JsonArray hs = new JsonArray(), nhs = new JsonArray();
        int count = 0;
        for (JsonObject c : u.cart) {
            JsonObject t = Browse.toy(s.find("toys", "toyId", c.get("toyId").getAsString()));
            t.add("toyNum", c.get("toyNum"));
            count += c.get("toyNum").getAsInt();
            (t.get("stockNum").getAsInt() >= c.get("toyNum").getAsInt() ? hs : nhs).add(t);
        }
        return obj("hsToyList", hs, "nhsToyList", nhs, "neToyList", new JsonArray(), "rentPeriodType", 0,
                "deliverMoneyMsg", "租金满100元免配送费", "depotName", s.seed.get("depotName"), "rentTotalCount", count);
    }

    /** One delivery day, n days from today. */
    static JsonObject day(int n) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, n);
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        String week = WEEK[c.get(Calendar.DAY_OF_WEEK) - 1];
        return obj("week", week, "day", c.get(Calendar.DATE), "timestamp", c.getTimeInMillis(),
                "dateWeekString", (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "日 " + week,
                "month", c.get(Calendar.MONTH) + 1, "year", c.get(Calendar.YEAR));
    }

    static JsonArray toys(ToyServer s, String json, boolean check) {
        JsonArray out = new JsonArray();
        if (!json.trim().startsWith("[")) {
            return out;
        }
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            JsonObject want = e.getAsJsonObject();
            JsonObject t = Browse.toy(s.find("toys", "toyId", want.get("toyId").getAsString()));
            int n = want.has("toyNum") ? want.get("toyNum").getAsInt() : 1;
            if (check && t.get("stockNum").getAsInt() < n) {
                throw new ToyServer.Fail(126, t.get("toyName").getAsString() + " 库存不足");
            }
            t.addProperty("toyNum", n);
            out.add(t);
        }
        return out;
    }

    static long rent(JsonObject toy) {
        return toy.get("isSpecialMoney").getAsBoolean() ? toy.get("specialMoney").getAsLong() : toy.get("rentMoney").getAsLong();
    }

    /** Computes the order information of a presubmit (and of a submit, which places it). */
    private static JsonObject presubmit(ToyServer s, ToyServer.Req r, ToyServer.User u) {
        boolean relet = r.path.contains("relet");
        boolean submit = !r.path.endsWith("presubmit");
        JsonObject parent = null;
        JsonArray keep = new JsonArray(), fresh;
        JsonObject suite = null;
        if (relet) {
            parent = ToyServer.byKey(u.orders, "orderId", r.s("pOrderId"));
            if (parent == null || !inRent(parent)) {
                throw new ToyServer.Fail(126, "该订单不能续租或换玩具");
            }
            JsonArray held = parent.getAsJsonArray("toys");
            for (JsonElement k : toys(s, r.s("keepToys"), false)) {
                for (JsonElement h : held) {
                    if (h.getAsJsonObject().get("toyId").equals(k.getAsJsonObject().get("toyId"))) {
                        keep.add(k);
                    }
                }
            }
            fresh = toys(s, r.s("newToys"), true);
        } else if (r.l("suiteId", -1) > 0) {
            suite = Browse.suite(s, s.find("suites", "suiteId", r.s("suiteId")));
            if (submit && suite.get("stockNum").getAsInt() <= 0) {
                throw new ToyServer.Fail(126, "套餐库存不足");
            }
            fresh = suite.getAsJsonArray("toys");
            for (JsonElement t : fresh) {
                t.getAsJsonObject().addProperty("toyNum", 1);
            }
        } else {
            fresh = toys(s, r.s("newToys"), true);
        }
        if (keep.size() + fresh.size() == 0) {
            throw new ToyServer.Fail(126, "请选择玩具");
        }
        JsonObject first = (fresh.size() > 0 ? fresh : keep).get(0).getAsJsonObject();
        int unit = suite != null ? suite.get("rentPeriodType").getAsInt() : first.get("rentPeriodType").getAsInt();
        int period = r.i("rentPeriod", -1) > 0 ? r.i("rentPeriod", -1) : 2;
        long perUnit = 0, deposit = 0;
        if (suite != null) {
            perUnit = suite.get("unitRent").getAsLong();
            deposit = suite.get("suiteDeposit").getAsLong();
        } else {
            for (JsonArray list : new JsonArray[]{keep, fresh}) {
                for (JsonElement e : list) {
                    JsonObject t = e.getAsJsonObject();
                    perUnit += rent(t) * t.get("toyNum").getAsInt();
                    deposit += list == fresh ? t.get("price").getAsLong() * t.get("toyNum").getAsInt() : 0;
                }
            }
        }
        long totalRent = perUnit * period;
        JsonObject address = null;
        if (relet) {
            address = parent.getAsJsonObject("addressBean");
        } else if (r.l("addressId", -1) > 0) {
            address = ToyServer.byKey(u.addresses, "addressId", r.s("addressId"));
        } else if (!u.addresses.isEmpty()) {
            address = u.addresses.get(0);
        }
        int dm = r.i("dm", -1) == 2 ? 2 : 1;
        JsonArray methods = s.seed.get("deliveryMethods").getAsJsonArray();
        long deliveryMoney = totalRent >= FREE_DELIVERY ? 0 : methods.get(dm - 1).getAsJsonObject().get("money").getAsLong();
        JsonArray days = new JsonArray();
        JsonObject chosenDay = day(1);
        for (int i = 1; i <= 4; i++) {
            days.add(day(i));
            if (day(i).get("timestamp").getAsLong() == r.l("dmTime", -1)) {
                chosenDay = day(i);
            }
        }
        JsonArray couponList = new JsonArray();
        JsonObject coupon = null;
        long cid = r.l("couponId", -2);
        for (JsonObject c : u.coupons) {
            JsonObject v = coupon(c, totalRent);
            if (!v.get("isUsed").getAsBoolean() && !v.get("isExpire").getAsBoolean()) {
                couponList.add(v);
                if (v.get("available").getAsBoolean() && (cid == -2 && coupon == null || c.get("couponId").getAsLong() == cid)) {
                    coupon = v;
                }
            }
        }
        long rentDiscount = 0, depositDiscount = 0;
        if (coupon != null) {
            int calc = coupon.get("calculationType").getAsInt();
            rentDiscount = calc == 0 ? Math.min(totalRent, coupon.get("couponMoney").getAsLong())
                    : calc == 1 ? Math.min(coupon.get("couponMoney").getAsLong(), totalRent * (100 - coupon.get("couponDiscount").getAsInt()) / 100) : 0;
            depositDiscount = calc == 2 ? deposit : 0;
        }
        long payOrder = totalRent - rentDiscount + deliveryMoney + deposit - depositDiscount;
        String unitName = UNITS[unit];
        JsonObject info = obj("seqId", submit ? r.s("seqId") : s.nextId("S"), "depotId", 1, "depotName", s.seed.get("depotName"),
                "address", address, "coupon", coupon, "couponList", couponList,
                "deliveryMethods", obj("default", dm, "methods", methods),
                "onsiteDays", obj("default", chosenDay, "days", days),
                "rentPeriodInfo", obj("min", 1, "max", 12, "default", period, "type", unit, "name", unitName),
                "toys", obj("keepToys", keep, "newToys", fresh), "canOnsite", true, "canPostal", true,
                "isNewToys", !relet, "showRemindParty", false, "remindPartyText", "",
                "totalRent", totalRent, "payDeliveryMoney", deliveryMoney, "payOrder", payOrder, "payMoney", payOrder,
                "rentRefund", 0, "endTime", "", "totalRentMsg", "租金" + period + unitName, "deliveryMsg", "租金满100元免配送费",
                "postalDayString", "下单后2天内发货", "onsiteDayString", chosenDay.get("dateWeekString").getAsString(),
                "depositDiscount", depositDiscount, "rentDiscount", rentDiscount, "rentReuse", 0, "otherMoney", 0,
                "payDeposit", deposit - depositDiscount, "depositReuse", 0, "rentMakeup", 0, "rentDisMakeup", 0,
                "deliveryDisMakeup", 0, "serviceFee", 0, "rentMakeupMsg", "", "couponMoneyMsg", "", "deliveryMakeupMsg", "",
                "serviceFeeMsg", "", "rentReuseMsg", "", "depositReuseMsg", "", "refundMsg", "", "serviceMsg", "",
                "deposit", deposit, "deliveryDiscount", 0, "depositTime", 0);
        if (suite != null) {
            info.add("suite", suite);
        }
        if (parent != null) {
            info.add("parentId", parent.get("orderId"));
        }
        info.addProperty("dm", dm);
        info.addProperty("rentPeriod", period);
        info.addProperty("unitRent", perUnit);
        return info;
    }

    /** Places the order that the presubmit information describes; answers its id. */
    private static String submit(ToyServer s, ToyServer.User u, JsonObject info) {
        if (info.get("address").isJsonNull()) {
            throw new ToyServer.Fail(126, "请填写收货地址");
        }
        JsonObject addr = info.getAsJsonObject("address");
        JsonObject toys = info.getAsJsonObject("toys");
        JsonArray all = new JsonArray();
        all.addAll(toys.getAsJsonArray("keepToys"));
        all.addAll(toys.getAsJsonArray("newToys"));
        int count = 0;
        for (JsonElement e : toys.getAsJsonArray("newToys")) {
            JsonObject t = e.getAsJsonObject();
            JsonObject held = addStock(s, t.get("toyId"), -t.get("toyNum").getAsInt());
            held.addProperty("rentNum", held.get("rentNum").getAsInt() + t.get("toyNum").getAsInt());
            u.cart.remove(ToyServer.byKey(u.cart, "toyId", t.get("toyId").getAsString()));
        }
        for (JsonElement e : all) {
            count += e.getAsJsonObject().get("toyNum").getAsInt();
        }
        JsonObject suite = info.has("suite") ? info.getAsJsonObject("suite") : null;
        String id = String.valueOf(20000000 + (++s.seq));
        JsonObject first = all.get(0).getAsJsonObject();
        JsonObject coupon = info.get("coupon").isJsonNull() ? null : info.getAsJsonObject("coupon");
        JsonObject o = obj("orderId", id, "seqId", info.get("seqId"), "status", 0, "orderType", suite == null ? 1 : 0,
                "orderCategory", 0, "orderRole", 0, "img", suite != null ? suite.get("image") : first.get("image"),
                "suiteName", suite != null ? suite.get("name") : first.get("toyName"), "suiteId", suite != null ? suite.get("suiteId") : -1,
                "ageRange", first.get("ageRange"), "unitRent", info.get("unitRent"), "rentPeriod", info.get("rentPeriod"),
                "rentPeriodType", info.getAsJsonObject("rentPeriodInfo").get("type"), "totalCount", count, "toyCount", count,
                "totalMoney", info.get("payOrder"), "totalRent", info.get("totalRent"), "createTime", System.currentTimeMillis(),
                "deliverTime", info.getAsJsonObject("onsiteDays").getAsJsonObject("default").get("timestamp"),
                "userName", addr.get("addressConsignee"), "phone", addr.get("consigneePhone"),
                "address", addr.has("showAddress") ? addr.get("showAddress") : addr.get("addressDetail"), "addressBean", addr,
                "deliveryMethod", info.get("dm"), "deliveryMoney", info.get("payDeliveryMoney"), "deliveryDiscount", 0,
                "depositDiscount", info.get("depositDiscount"), "rentDiscount", info.get("rentDiscount"), "rentReuse", 0,
                "otherMoney", 0, "rentMakeup", 0, "deliveryDisMakeup", 0, "rentDisMakeup", 0, "serviceFee", 0,
                "payOrder", info.get("payOrder"), "realPayMoney", 0, "payChannel", -2, "channelPayMsg", "",
                "deposit", info.get("payDeposit"), "realPayDeposit", info.get("payDeposit"), "transferDeposit", 0,
                "depositReuse", 0, "rentRefund", 0, "totalRefund", 0, "depositRefund", 0, "depotName", info.get("depotName"),
                "depotId", 1, "couponMoney", info.get("rentDiscount"), "couponName", coupon == null ? "" : coupon.get("couponName"),
                "calculationType", coupon == null ? 0 : coupon.get("calculationType"), "toys", all,
                "sendBackInfo", s.seed.get("sendBackInfo"));
        if (coupon != null) {
            o.add("couponId", coupon.get("couponId"));
            ToyServer.byKey(u.coupons, "couponId", coupon.get("couponId").getAsString()).addProperty("isUsed", true);
        }
        if (info.has("parentId")) {
            JsonObject parent = ToyServer.byKey(u.orders, "orderId", info.get("parentId").getAsString());
            parent.addProperty("status", 8);
            o.add("porderId", info.get("parentId"));
        }
        o.addProperty("returnTime", returnTime(o));
        u.orders.add(o);
        return id;
    }

    /** An order that a seeded user already has (paid, toys out on rent). */
    static JsonObject seedOrder(ToyServer s, ToyServer.User u, JsonObject spec) {
        JsonArray toys = new JsonArray();
        long perUnit = 0, deposit = 0;
        for (JsonElement id : spec.getAsJsonArray("toyIds")) {
            JsonObject t = Browse.toy(s.find("toys", "toyId", id.getAsString()));
            t.addProperty("toyNum", 1);
            t.addProperty("isInRent", true);
            perUnit += rent(t);
            deposit += t.get("price").getAsLong();
            toys.add(t);
        }
        boolean vip = spec.get("orderCategory").getAsInt() != 0;
        JsonObject first = toys.get(0).getAsJsonObject(), addr = u.addresses.get(0);
        long created = System.currentTimeMillis() - spec.get("daysAgo").getAsLong() * DAY;
        JsonObject o = obj("orderId", (vip ? "M" : "") + (20000000 + (++s.seq)), "seqId", s.nextId("S"), "orderType", 1,
                "orderRole", 0, "img", first.get("image"), "suiteName", first.get("toyName"), "suiteId", -1,
                "ageRange", first.get("ageRange"), "unitRent", vip ? 0 : perUnit, "rentPeriod", 2, "rentPeriodType", vip ? 1 : 0,
                "totalCount", toys.size(), "toyCount", toys.size(), "totalRent", vip ? 0 : perUnit * 2, "createTime", created,
                "deliverTime", created + DAY, "userName", addr.get("addressConsignee"),
                "phone", addr.get("consigneePhone"), "address", addr.get("showAddress"), "addressBean", addr,
                "deliveryMethod", 1, "deliveryMoney", 0, "payOrder", vip ? 0 : perUnit * 2 + deposit,
                "totalMoney", vip ? 0 : perUnit * 2 + deposit, "realPayMoney", vip ? 0 : perUnit * 2 + deposit, "payChannel", 0,
                "channelPayMsg", "支付宝", "deposit", vip ? 0 : deposit, "realPayDeposit", vip ? 0 : deposit,
                "depotName", s.seed.get("depotName"), "depotId", 1, "toys", toys, "sendBackInfo", s.seed.get("sendBackInfo"),
                "isRunOut", false, "isExpire", false);
        for (java.util.Map.Entry<String, JsonElement> e : spec.entrySet()) {
            if (!e.getKey().equals("toyIds") && !e.getKey().equals("daysAgo")) {
                o.add(e.getKey(), e.getValue());
            }
        }
        o.addProperty("returnTime", returnTime(o));
        return o;
    }

    /** The day an order's rent ends: its delivery day, then its rent's length in its unit, as TimeHelper.getReturnTime counts it. */
    static long returnTime(JsonObject o) {
        int[] unitDays = {7, 30, 365, 1};
        return o.get("deliverTime").getAsLong()
                + DAY * (1 + o.get("rentPeriod").getAsInt() * unitDays[o.get("rentPeriodType").getAsInt()] + 3);
    }

    static JsonObject newCoupon(ToyServer s, long templateId) {
        JsonObject c = s.find("coupons", "couponId", "" + templateId).deepCopy();
        long now = System.currentTimeMillis();
        c.addProperty("couponId", ++s.seq);
        c.addProperty("expireTime", now + c.get("validDays").getAsLong() * DAY);
        c.addProperty("updateTime", now);
        c.addProperty("isUsed", false);
        c.addProperty("isExpire", false);
        return c;
    }

    /** The coupon as the app reads it; available when the rent total (if given) reaches its limit. */
    static JsonObject coupon(JsonObject held, long total) {
        JsonObject c = held.deepCopy();
        long left = c.get("expireTime").getAsLong() - System.currentTimeMillis();
        c.addProperty("isExpire", left <= 0);
        c.addProperty("willExpire", left > 0 && left < 3 * DAY);
        c.addProperty("available", !c.get("isUsed").getAsBoolean() && left > 0 && (total < 0 || total >= c.get("limitMoney").getAsLong()));
        return c;
    }

    private static JsonObject flash(ToyServer s, ToyServer.User u, String toast) {
        JsonArray l = new JsonArray();
        for (JsonObject f : s.seedList("flashCoupons")) {
            JsonObject b = f.deepCopy();
            boolean taken = u != null && u.flashTaken.contains(f.get("id").getAsString());
            int st = taken ? 5 : f.get("stock").getAsInt() <= 0 ? 3 : f.get("flashStatus").getAsInt();
            b.addProperty("flashStatus", st);
            b.addProperty("buttonStatus", taken ? 2 : st == 2 ? 1 : 0);
            b.addProperty("underway", st == 2);
            l.add(b);
        }
        JsonObject o = obj("flashList", l, "titleImg", s.seed.get("flashTitleImg"), "shareDiscount", 5000);
        if (toast != null) {
            o.addProperty("takeToast", toast);
        }
        return o;
    }
}
