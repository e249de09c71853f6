/*
 * Shared parameter-name constants for the request builders, so Api classes spell a key the same
 * way; each value is the exact string sent to the server.
 */
package com.ellania.toy.netapi;

public interface ApiKeys {
    String mac = "mac";
    String os = "os";
    String vendor = "vendor";
    String imei = "imei";
    String uuid = "uuid";
    String sign = "sign";
    String token = "token";
    String av = "av";
    String android = "android";
    String data = "data";
    String phones = "phones";
    String pwd = "pwd";
    String code = "code";
    String card = "card";
    String payMoney = "payMoney";
    String shareType = "shareType";
    String groupId = "groupId";
    String env = "env";
    String sid = "sid";
    String ptype = "ptype";
    String phone = "phone";
    /**
     * Here the Java names differ from the sent keys: groupOrderList sends orderList and
     * groupPayType sends payType, so trace a server field by its value, not the constant name.
     */
    String groupOrderList = "orderList";
    String groupPayType = "payType";
    String contacts = "contacts";
    String orderId = "orderId";
    String porderId = "porderId";
    String it = "it";
    String len = "len";
    String name = "name";
    String flag = "flag";
    String toys = "toys";
    String invCode = "invCode";
    /**
     * AddressApi.deleteAddr and AreaApi write aid, pid and cid as literals instead of using these
     * constants, so changing a value here leaves those calls unchanged.
     */
    String aid = "aid";
    String arId = "arId";
    String isEnd = "isEnd";
    String id = "id";
    String entryFlashCoupon = "entryFlashCoupon";
    String content = "content";
    String expireTime = "expireTime";
    String avatar = "avatar";
    String url = "url";
    String score = "score";
    String cv = "cv";
    String cityCode = "cityCode";
    String updateTime = "updateTime";
    String scene = "scene";
    String from = "from";
    String mbOrderId = "mbOrderId";
    String cid = "cid";
    String category = "category";
    String clientId = "clientId";
    String client = "client";
    String toyId = "toyId";
    String npwd = "npwd";
    String type = "type";
    String pid = "pid";
    String openId = "openId";
    String channel = "channel";
    String mrRight = "mrRight";
    String tid = "tid";
    String q="q";
}
