// Stand-in server, the rest: group buying, membership (times cards and member orders), addresses,
// messages, SMS invitations, push binding, version info and the three server web pages.
package toyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static toyserver.ToyServer.DAY;
import static toyserver.ToyServer.NO;
import static toyserver.ToyServer.arr;
import static toyserver.ToyServer.obj;

class More {
    static Object handle(ToyServer s, ToyServer.Req r) {
        ToyServer.User u;
        switch (r.path) {
            case "/group/home":
                return obj("groupList", s.seed.getAsJsonArray("groups").deepCopy(), "image", s.seed.get("groupImage"));
            case "/group/order/list": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject g : r.need().groupOrders) {
                    l.add(0, groupView(s, g));
                }
                return obj("orderList", arr(l));
            }
            case "/group/order/detail":
                return groupView(s, groupOrder(r.need(), r.s("mbOrderId")));
            case "/group/share/info": {
                JsonObject g = s.find("groups", "groupId", r.s("groupId").isEmpty()
                        ? groupOrder(r.need(), r.s("orderId")).get("groupId").getAsString() : r.s("groupId"));
                return share(s, g, r.s("orderId"));
            }
            case "/group/pay/check": {
                u = r.need();
                if (r.s("orderId").isEmpty()) {
                    JsonObject g = s.find("groups", "groupId", r.s("groupId"));
                    return obj("payMoney", g.get("deposit"), "payType", 0, "isCaptain", true, "captainDiscount", g.get("captainDiscount"));
                }
                JsonObject go = groupOrder(u, r.s("orderId"));
                return obj("payMoney", due(s, go), "payType", go.get("outputStatus").getAsInt() == 10 ? 0 : 1,
                        "isCaptain", go.get("captain"), "captainDiscount", s.find("groups", "groupId", go.get("groupId").getAsString()).get("captainDiscount"));
            }
            case "/group/pay": {
                u = r.need();
                JsonObject go;
                if (r.s("orderId").isEmpty()) {
                    JsonObject g = s.find("groups", "groupId", r.s("groupId"));
                    go = obj("groupId", g.get("groupId"), "mbOrderId", s.nextId("G"), "orderId", s.nextId("GO"),
                            "outputStatus", 10, "captain", true);
                    u.groupOrders.add(go);
                } else {
                    go = groupOrder(u, r.s("orderId"));
                }
                int st = go.get("outputStatus").getAsInt();
                if (st != 10 && st != 40) {
                    throw new ToyServer.Fail(165, "当前无需支付");
                }
                long due = due(s, go);
                JsonObject info;
                if (r.i("channel", 0) == -1) {
                    Users.payFromBalance(u, due);
                    groupPaid(s, go);
                    info = obj("channel", -1);
                } else {
                    info = s.payInfo(u, r.i("channel", 0), "group", go.get("orderId").getAsString(), due, null);
                }
                return obj("mbOrderId", go.get("mbOrderId"), "orderId", go.get("orderId"), "payInfo", info);
            }
            case "/member/page":
                return memberPage(s, r.user);
            case "/member/detail": {
                u = r.need();
                JsonArray buys = new JsonArray();
                for (JsonObject b : u.memberBuys) {
                    if (b.get("paid").getAsBoolean()) {
                        buys.add(b);
                    }
                }
                JsonObject m = u.member;
                return obj("orders", buys, "cards", s.seed.get("cards"), "mrRight", s.seed.get("mrRight"),
                        "validPeriod", m == null ? "" : (m.get("expireTime").getAsLong() - System.currentTimeMillis()) / DAY + "天",
                        "expireTime", m == null ? 0 : m.get("expireTime"), "activateTime", m == null ? 0 : m.get("activateTime"),
                        "couponMoney", 0, "maxRentTimes", m == null ? 0 : m.get("maxRentTimes"), "isActivated", m != null);
            }
            case "/order/times/card/buy/check": {
                JsonObject card = s.find("cards", "tcType", r.s("tcType"));
                JsonArray perm = new JsonArray();
                perm.add(obj("content", "有效期内可租玩具%s次", "param", new String[]{card.get("maxRentTimes").getAsString()}));
                JsonArray mp = new JsonArray();
                for (JsonElement m : s.seed.getAsJsonArray("mrRight")) {
                    mp.add(obj("content", m.getAsJsonObject().get("mrName")));
                }
                return obj("seqId", s.nextId("S"), "intro", obj("phone", "4000000000", "cardPermission", perm, "memberPermission", mp));
            }
            case "/order/times/card/submit": {
                u = r.need();
                JsonObject card = s.find("cards", "tcType", r.s("tcType"));
                String id = s.nextId("C");
                u.memberBuys.add(obj("orderId", id, "tcType", card.get("tcType"), "money", card.get("payMoney"),
                        "time", System.currentTimeMillis(), "validityPeriod", card.get("validityPeriod").getAsInt() + "个月", "paid", false));
                return obj("orderId", id, "totalMoney", card.get("payMoney"));
            }
            case "/order/times/card/pay": {
                u = r.need();
                JsonObject buy = ToyServer.byKey(u.memberBuys, "orderId", r.s("orderId"));
                if (buy == null || buy.get("paid").getAsBoolean()) {
                    throw new ToyServer.Fail(160, "订单不存在或已支付");
                }
                if (r.i("channel", 0) == -1) {
                    Users.payFromBalance(u, buy.get("money").getAsLong());
                    cardPaid(s, u, buy);
                    return obj("channel", -1);
                }
                return s.payInfo(u, r.i("channel", 0), "card", buy.get("orderId").getAsString(), buy.get("money").getAsLong(), null);
            }
            case "/order/member/toys/check":
                return memberToys(s, r.need(), r.s("toys"));
            case "/order/member/toys/buy/check":
                u = r.need();
                return obj("seqId", s.nextId("S"), "deliveryDay", Shop.dayList(), "address", u.addresses.isEmpty() ? null : u.addresses.get(0));
            case "/order/member/toys/submit":
                return memberSubmit(s, r);
            case "/address/list":
                return arr(r.need().addresses);
            case "/address/gd/insert":
            case "/address/gd/update": {
                u = r.need();
                JsonObject a = new JsonParser().parse(r.s("addressJson")).getAsJsonObject();
                if (!a.has("addressConsignee") || a.get("addressConsignee").getAsString().trim().isEmpty()) {
                    throw new ToyServer.Fail(170, "请填写收货人");
                }
                if (!a.has("consigneePhone") || !a.get("consigneePhone").getAsString().matches("1\\d{10}")) {
                    throw new ToyServer.Fail(171, "手机号格式不正确");
                }
                if (r.path.endsWith("insert")) {
                    a.addProperty("addressId", ++s.seq);
                } else {
                    JsonObject old = ToyServer.byKey(u.addresses, "addressId", a.get("addressId").getAsString());
                    if (old == null) {
                        throw new ToyServer.Fail(108, "地址不存在");
                    }
                    u.addresses.remove(old);
                }
                a.addProperty("showAddress", (a.has("gdTitle") ? a.get("gdTitle").getAsString() : "") + " "
                        + (a.has("addressDetail") ? a.get("addressDetail").getAsString() : ""));
                if (r.i("isDefault", 0) == 1 || u.addresses.isEmpty()) {
                    u.addresses.add(0, a);
                } else {
                    u.addresses.add(a);
                }
                defaults(u);
                return obj("address", a);
            }
            case "/address/delete": {
                u = r.need();
                JsonObject a = ToyServer.byKey(u.addresses, "addressId", r.s("aid"));
                if (a == null) {
                    throw new ToyServer.Fail(108, "地址不存在");
                }
                u.addresses.remove(a);
                defaults(u);
                return null;
            }
            case "/address/member/add": {
                u = r.need();
                JsonObject a = obj("addressId", ++s.seq, "addressConsignee", r.s("addressConsignee"),
                        "consigneePhone", r.s("consigneePhone"), "addressDetail", r.s("addressDetail"),
                        "showAddress", r.s("addressDetail"), "provinceId", r.l("provinceId", 0), "cityId", r.l("cityId", 0),
                        "districtId", r.l("districtId", 0));
                u.addresses.add(a);
                defaults(u);
                return addrInfo(s, a);
            }
            case "/address/member/default":
                u = r.need();
                return u.addresses.isEmpty() ? null : addrInfo(s, u.addresses.get(0));
            case "/msg/list": {
                u = r.need();
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject m : u.msgs) {
                    l.add(0, m.deepCopy());
                    m.addProperty("isRead", true);
                }
                return arr(l);
            }
            case "/contacts/share/send": {
                u = r.need();
                JsonArray phones = r.s("phones").startsWith("[") ? new JsonParser().parse(r.s("phones")).getAsJsonArray() : new JsonArray();
                if (phones.size() == 0 || r.s("content").trim().isEmpty()) {
                    throw new ToyServer.Fail(172, "请选择联系人");
                }
                for (JsonElement p : phones) {
                    System.out.println("[toyserver] SMS to " + p + ": " + r.s("content"));
                }
                s.sms.add(obj("from", u.phone, "phones", phones, "shareType", r.i("shareType", 0), "content", r.s("content")));
                return null;
            }
            case "/contacts/u":
                return obj("size", r.files.containsKey("contacts") ? r.files.get("contacts").length : 0);
            case "/push/b/bind":
                r.need().pushChannel = r.s("cid");
                return null;
            case "/info/latest/status":
                return obj("version_code", s.seed.getAsJsonObject("latest").get("version_code"), "isForce", false);
            case "/info/latest": {
                JsonObject l = s.seed.getAsJsonObject("latest").deepCopy();
                s.files.put("/files/toy-latest.apk", ("stand-in apk " + l.get("version")).getBytes());
                l.addProperty("url", s.address() + "/files/toy-latest.apk");
                return l;
            }
            case "/info/nps":
            case "/info/feedback":
                s.sms.add(obj("feedback", r.s("content"), "score", r.s("score")));
                return null;
            case "/suite/intro": {
                JsonObject suite = s.find("suites", "suiteId", r.s("sid"));
                return new ToyServer.Page("<h3>" + suite.get("name").getAsString() + "</h3><p>" + suite.get("content").getAsString() + "</p>");
            }
            case "/party/page": {
                String toys = "";
                for (JsonObject t : s.seedList("toys")) {
                    toys += t.get("business").getAsBoolean() ? "<li>" + t.get("toyName").getAsString() + "</li>" : "";
                }
                return new ToyServer.Page("<h3>派对玩具</h3><ul>" + toys + "</ul>");
            }
            case "/user/invitation/page":
                return new ToyServer.Page("<h3>邀请好友</h3><a href=\"toysuperman://x/sharewechat\">微信</a> "
                        + "<a href=\"toysuperman://x/shareqr\">二维码</a> <a href=\"toysuperman://x/sharemsg\">短信</a>");
            default:
                return NO;
        }
    }

    static void settle(ToyServer s, ToyServer.User u, String kind, String id, JsonObject pay) {
        if (kind.equals("group")) {
            JsonObject go = ToyServer.byKey(u.groupOrders, "orderId", id);
            if (go != null) {
                groupPaid(s, go);
            }
        } else if (kind.equals("card")) {
            JsonObject buy = ToyServer.byKey(u.memberBuys, "orderId", id);
            if (buy != null && !buy.get("paid").getAsBoolean()) {
                cardPaid(s, u, buy);
            }
        }
    }

    private static void cardPaid(ToyServer s, ToyServer.User u, JsonObject buy) {
        buy.addProperty("paid", true);
        buy.addProperty("time", System.currentTimeMillis());
        giveCard(s, u, s.find("cards", "tcType", buy.get("tcType").getAsString()));
    }

    /** Makes the user a member with the card, or adds its uses and time to their membership. */
    static void giveCard(ToyServer s, ToyServer.User u, JsonObject card) {
        long now = System.currentTimeMillis();
        long months = Math.max(1, card.get("validityPeriod").getAsInt());
        if (u.member == null || u.member.get("expireTime").getAsLong() < now) {
            u.member = obj("cardName", card.get("cardName"), "maxRentTimes", 0, "usedTimes", 0, "activateTime", now, "expireTime", now);
        }
        u.member.addProperty("maxRentTimes", u.member.get("maxRentTimes").getAsInt() + card.get("maxRentTimes").getAsInt());
        u.member.addProperty("expireTime", u.member.get("expireTime").getAsLong() + months * 30 * DAY);
        u.member.add("cardName", card.get("cardName"));
    }

    private static Object memberPage(ToyServer s, ToyServer.User u) {
        if (u == null || u.member == null) {
            return obj("isMember", false, "card", s.seed.get("cards"), "mrRight", s.seed.get("mrRight"));
        }
        JsonObject m = u.member;
        int remain = m.get("maxRentTimes").getAsInt() - m.get("usedTimes").getAsInt();
        boolean inRent = false, pending = false;
        List<JsonObject> orders = new ArrayList<>();
        for (JsonObject o : u.orders) {
            if (o.get("orderCategory").getAsInt() != 0) {
                orders.add(0, Shop.view(o));
                inRent |= o.get("status").getAsInt() == 3;
                pending |= o.get("status").getAsInt() == 1 || o.get("status").getAsInt() == 2;
            }
        }
        boolean expired = m.get("expireTime").getAsLong() < System.currentTimeMillis();
        JsonObject city = ToyServer.byKey(s.seedList("cities"), "cityCode", u.cityCode);
        return obj("isMember", true, "userName", u.nickname, "avatar", u.avatar, "descText", m.get("cardName"),
                "cityName", (city != null ? city : s.seedList("cities").get(0)).get("cityName"), "isActivated", true, "canChange", remain > 0 && !pending && !expired, "canExchange", inRent,
                "activateMsg", "", "expireTime", m.get("expireTime"), "isRunOut", remain <= 0, "remainNum", remain,
                "isExpire", expired, "tcSelectToyNum", 2, "isInRent", inRent, "usedTimes", m.get("usedTimes"),
                "btnText", inRent ? "换玩具" : "选玩具", "snippet", "每次可选2件玩具", "arId", 0, "arTitle", "",
                "orders", arr(orders));
    }

    private static JsonObject memberToys(ToyServer s, ToyServer.User u, String chosenJson) {
        List<String> chosen = new ArrayList<>();
        if (chosenJson.trim().startsWith("[")) {
            for (JsonElement e : new JsonParser().parse(chosenJson).getAsJsonArray()) {
                chosen.add(e.getAsJsonObject().get("toyId").getAsString());
            }
        }
        JsonArray rented = new JsonArray(), cart = new JsonArray();
        for (JsonObject o : u.orders) {
            if (o.get("orderCategory").getAsInt() != 0 && o.get("status").getAsInt() == 3) {
                for (JsonElement t : o.getAsJsonArray("toys")) {
                    JsonObject toy = t.getAsJsonObject().deepCopy();
                    toy.addProperty("isInRent", true);
                    toy.addProperty("isChecked", chosen.contains(toy.get("toyId").getAsString()));
                    toy.addProperty("canSelect", true);
                    rented.add(toy);
                }
            }
        }
        for (JsonObject c : u.cart) {
            JsonObject held = s.find("toys", "toyId", c.get("toyId").getAsString());
            if (held.get("member").getAsBoolean()) {
                JsonObject toy = Browse.toy(held);
                toy.addProperty("toyNum", 1);
                toy.addProperty("isChecked", chosen.contains(toy.get("toyId").getAsString()));
                toy.addProperty("canSelect", toy.get("stockNum").getAsInt() > 0 && (chosen.size() < 2 || toy.get("isChecked").getAsBoolean()));
                cart.add(toy);
            }
        }
        JsonArray lists = new JsonArray();
        lists.add(obj("toys", rented));
        lists.add(obj("toys", cart));
        return obj("toysList", lists);
    }

    private static Object memberSubmit(ToyServer s, ToyServer.Req r) {
        ToyServer.User u = r.need();
        JsonObject m = u.member;
        if (m == null || m.get("expireTime").getAsLong() < System.currentTimeMillis()
                || m.get("usedTimes").getAsInt() >= m.get("maxRentTimes").getAsInt()) {
            throw new ToyServer.Fail(113, "会员卡已过期或次数已用完");
        }
        JsonObject addr = ToyServer.byKey(u.addresses, "addressId", r.s("addressId"));
        if (addr == null) {
            throw new ToyServer.Fail(126, "请填写收货地址");
        }
        JsonArray toys = Shop.toys(s, r.s("toys"), false);
        // 114 answers the stock of every toy asked for: the app weighs each chosen toy against it.
        JsonArray stock = new JsonArray();
        boolean short_ = false;
        for (JsonElement e : toys) {
            JsonObject t = e.getAsJsonObject();
            short_ |= t.get("stockNum").getAsInt() < t.get("toyNum").getAsInt();
            stock.add(obj("toyId", t.get("toyId"), "toyStockNum", t.get("stockNum")));
        }
        if (short_) {
            throw new ToyServer.Fail(114, "部分玩具库存不足", stock);
        }
        for (JsonElement e : toys) {
            JsonObject held = Shop.addStock(s, e.getAsJsonObject().get("toyId"), -e.getAsJsonObject().get("toyNum").getAsInt());
            u.cart.remove(ToyServer.byKey(u.cart, "toyId", held.get("toyId").getAsString()));
        }
        JsonArray exchanged = new JsonArray();
        for (JsonObject o : u.orders) {
            if (o.get("orderCategory").getAsInt() != 0 && o.get("status").getAsInt() == 3) {
                o.addProperty("status", 4);
                exchanged.add(o.get("orderId"));
            }
        }
        m.addProperty("usedTimes", m.get("usedTimes").getAsInt() + 1);
        String id = "M" + (20000000 + (++s.seq));
        JsonObject first = toys.get(0).getAsJsonObject();
        u.orders.add(obj("orderId", id, "seqId", r.s("seqId"), "status", 1, "orderType", 1, "orderCategory", 1, "orderRole", 0,
                "img", first.get("image"), "suiteName", first.get("toyName"), "rentPeriodType", 1, "depotName", s.seed.get("depotName"),
                "createTime", System.currentTimeMillis(), "deliverTime", r.l("deliverTime", 0), "userName", addr.get("addressConsignee"),
                "phone", addr.get("consigneePhone"), "address", addr.get("showAddress"), "addressBean", addr, "toys", toys,
                "totalCount", toys.size(), "toyCount", toys.size(), "isRunOut", false, "isExpire", false,
                "deposit", 0, "payOrder", 0, "realPayMoney", 0, "exchanged", exchanged));
        return obj("orderId", id);
    }

    private static JsonObject groupOrder(ToyServer.User u, String id) {
        for (JsonObject g : u.groupOrders) {
            if (g.get("orderId").getAsString().equals(id) || g.get("mbOrderId").getAsString().equals(id)) {
                return g;
            }
        }
        throw new ToyServer.Fail(108, "团购订单不存在");
    }

    private static long due(ToyServer s, JsonObject go) {
        JsonObject g = s.find("groups", "groupId", go.get("groupId").getAsString());
        if (go.get("outputStatus").getAsInt() == 10) {
            return g.get("deposit").getAsLong();
        }
        return g.get("moneyNow").getAsLong() - g.get("deposit").getAsLong()
                - (go.get("captain").getAsBoolean() ? g.get("captainDiscount").getAsLong() : 0);
    }

    private static void groupPaid(ToyServer s, JsonObject go) {
        JsonObject g = s.find("groups", "groupId", go.get("groupId").getAsString());
        if (go.get("outputStatus").getAsInt() == 10) {
            g.addProperty("memberNow", g.get("memberNow").getAsInt() + 1);
            go.addProperty("outputStatus", g.get("memberNow").getAsInt() >= g.get("memberBase").getAsInt() ? 40 : 20);
        } else {
            go.addProperty("outputStatus", 60);
        }
    }

    private static JsonObject share(ToyServer s, JsonObject g, String orderId) {
        return obj("shareUrl", s.address() + "/group/share?groupId=" + g.get("groupId").getAsString() + "&orderId=" + orderId,
                "shareImage", g.get("imageList"), "shareContent", g.get("info"), "shareName", g.get("name"));
    }

    private static JsonObject groupView(ToyServer s, JsonObject go) {
        JsonObject g = s.find("groups", "groupId", go.get("groupId").getAsString()).deepCopy();
        for (java.util.Map.Entry<String, JsonElement> e : go.entrySet()) {
            g.add(e.getKey(), e.getValue());
        }
        int st = go.get("outputStatus").getAsInt();
        String[][] b = st == 10 ? new String[][]{{"联系客服", "0"}, {"支付定金", "1"}} : st == 20 ? new String[][]{{"联系客服", "0"}, {"邀请好友", "2"}}
                : st == 40 ? new String[][]{{"联系客服", "0"}, {"支付尾款", "4"}} : st == 60 ? new String[][]{{"联系客服", "0"}, {"去选玩具", "5"}}
                : new String[][]{{"联系客服", "0"}, {"重新开团", "3"}};
        JsonArray buttons = new JsonArray();
        for (int i = 0; i < b.length; i++) {
            buttons.add(obj("btnDesc", b[i][0], "btnType", Integer.parseInt(b[i][1]), "default", i == b.length - 1));
        }
        g.add("button", buttons);
        g.addProperty("statusName", st == 10 ? "待支付定金" : st == 20 ? "抱团中" : st == 40 ? "抱团成功" : st == 60 ? "团购成功" : "抱团失败");
        g.addProperty("groupStatus", st == 60 ? 20 : 10);
        g.addProperty("mbStatus", st == 10 ? 0 : st == 60 ? 20 : 10);
        for (java.util.Map.Entry<String, JsonElement> e : share(s, g, go.get("orderId").getAsString()).entrySet()) {
            g.add(e.getKey(), e.getValue());
        }
        return g;
    }

    private static void defaults(ToyServer.User u) {
        for (int i = 0; i < u.addresses.size(); i++) {
            u.addresses.get(i).addProperty("isDefault", i == 0);
        }
    }

    private static JsonObject addrInfo(ToyServer s, JsonObject a) {
        JsonElement money = s.seed.getAsJsonArray("deliveryMethods").get(0).getAsJsonObject().get("money");
        return obj("addressConsignee", a.get("addressConsignee"), "consigneePhone", a.get("consigneePhone"),
                "addressId", a.get("addressId"), "addressTotal", a.get("showAddress"), "unitDeliveryMoney", money,
                "deliverMoney", money, "deliveryMoneyCount", 1, "freeDeliverMoneyLimit", Shop.FREE_DELIVERY);
    }
}
