// Stand-in server, browsing area: home feed, start-up config, toys, suites, search filters,
// cities and areas. See ToyServer.
package toyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static toyserver.ToyServer.NO;
import static toyserver.ToyServer.arr;
import static toyserver.ToyServer.obj;

class Browse {
    static final int PAGE = 6;

    static Object handle(ToyServer s, ToyServer.Req r) {
        switch (r.path) {
            case "/home/list/v4":
                return feed(s, r.user);
            case "/home/ad": {
                // The seed gives its showing period in days from today.
                JsonObject ad = s.seed.getAsJsonObject("ad").deepCopy();
                ad.addProperty("startTime", System.currentTimeMillis() + ad.remove("startInDays").getAsLong() * ToyServer.DAY);
                ad.addProperty("endTime", System.currentTimeMillis() + ad.remove("endInDays").getAsLong() * ToyServer.DAY);
                return ad;
            }
            case "/home/cities":
                return s.seed.get("cities");
            case "/on/start":
                return obj("isMember", r.user != null && r.user.member != null, "hotSearchWords", s.seed.get("hotSearchWords"),
                        "recommSearchWords", s.seed.get("recommSearchWords"),
                        "invitationCouponTip", "邀请好友得优惠券", "shareImage", s.seed.get("shareImage"));
            case "/on/resume":
                return null;
            case "/search/filter/list":
                return s.seed.get("filter");
            case "/age/name/list":
                return s.seed.getAsJsonObject("filter").get("ageRange");
            case "/age/detail":
                for (JsonElement a : s.seed.getAsJsonObject("filter").getAsJsonArray("ageRange")) {
                    if (a.getAsJsonObject().get("ageRangeId").getAsString().equals(r.s("arId"))) {
                        return a;
                    }
                }
                throw new ToyServer.Fail(108, "找不到年龄段");
            case "/toy/list":
            case "/toy/member/list":
                return toyList(s, r);
            case "/toy/special/money/list": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject t : s.seedList("toys")) {
                    if (t.get("isSpecialMoney").getAsBoolean()) {
                        l.add(toy(t));
                    }
                }
                return obj("toys", arr(l));
            }
            case "/toy/inrent/list": {
                List<JsonObject> l = new ArrayList<>();
                for (JsonObject o : r.need().orders) {
                    if (Shop.inRent(o)) {
                        for (JsonElement t : o.getAsJsonArray("toys")) {
                            l.add(t.getAsJsonObject());
                        }
                    }
                }
                return obj("toys", arr(l));
            }
            case "/toy/summary": {
                JsonObject t = toy(s.find("toys", "toyId", r.s("tid")));
                JsonArray headers = new JsonArray();
                if (t.has("video")) {
                    headers.add(obj("type", 3, "image", t.get("image"), "video", t.get("video")));
                }
                for (JsonElement img : t.getAsJsonArray("images")) {
                    headers.add(obj("type", 1, "image", img, "video", ""));
                }
                t.add("headers", headers);
                t.addProperty("title", t.get("toyName").getAsString());
                t.addProperty("url", s.address() + "/toy/page?tid=" + t.get("toyId").getAsLong());
                return t;
            }
            case "/suite/list": {
                JsonArray groups = new JsonArray();
                for (JsonObject g : s.seedList("suiteGroups")) {
                    JsonArray suites = new JsonArray();
                    for (JsonElement id : g.getAsJsonArray("suiteIds")) {
                        suites.add(s.find("suites", "suiteId", id.getAsString()).deepCopy());
                    }
                    groups.add(obj("date", g.get("date"), "isRecommend", g.get("isRecommend"), "suites", suites));
                }
                return obj("data", groups);
            }
            case "/suite/summary":
                return suite(s, s.find("suites", "suiteId", r.s("sid")));
            case "/area/province/list":
                return s.seed.get("provinces");
            case "/area/city/list":
                return s.find("provinces", "provinceId", r.s("pid")).get("cities");
            case "/area/district/list":
                for (JsonObject p : s.seedList("provinces")) {
                    for (JsonElement c : p.getAsJsonArray("cities")) {
                        if (c.getAsJsonObject().get("cityId").getAsString().equals(r.s("cid"))) {
                            return c.getAsJsonObject().get("districts");
                        }
                    }
                }
                throw new ToyServer.Fail(108, "找不到城市");
            default:
                return NO;
        }
    }

    /** A toy as the app reads it (a copy of the held toy). */
    static JsonObject toy(JsonObject held) {
        JsonObject t = held.deepCopy();
        int stock = t.get("stockNum").getAsInt();
        t.addProperty("sw", stock > 0 && stock < 3);
        t.addProperty("stockText", stock > 0 ? "仅剩" + stock + "件" : "已租完");
        return t;
    }

    static JsonObject suite(ToyServer s, JsonObject held) {
        JsonObject o = held.deepCopy();
        JsonArray toys = new JsonArray();
        int stock = Integer.MAX_VALUE;
        for (JsonElement id : held.getAsJsonArray("toyIds")) {
            JsonObject t = s.find("toys", "toyId", id.getAsString());
            stock = Math.min(stock, t.get("stockNum").getAsInt());
            toys.add(toy(t));
        }
        o.remove("toyIds");
        o.add("toys", toys);
        o.addProperty("toyCount", toys.size());
        o.addProperty("stockNum", stock);
        o.addProperty("sw", stock == 0 ? 2 : stock < 3 ? 1 : 0);
        o.addProperty("title", o.get("name").getAsString());
        o.addProperty("url", s.address() + "/suite/intro?sid=" + o.get("suiteId").getAsLong());
        o.addProperty("isReserved", 0);
        return o;
    }

    private static JsonArray feed(ToyServer s, ToyServer.User u) {
        boolean newUser = u == null || u.orders.isEmpty();
        boolean rerent = false;
        if (u != null) {
            for (JsonObject o : u.orders) {
                rerent |= Shop.inRent(o);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject row : s.seedList("feed")) {
            JsonObject f = row.deepCopy();
            if (f.has("toyIds")) {
                JsonArray toys = new JsonArray();
                for (JsonElement id : f.getAsJsonArray("toyIds")) {
                    toys.add(toy(s.find("toys", "toyId", id.getAsString())));
                }
                f.remove("toyIds");
                f.add("toyList", toys);
            }
            if (f.has("groups")) {
                f.remove("groups");
                f.add("groupList", s.seed.getAsJsonArray("groups").deepCopy());
            }
            if (f.has("cards")) {
                f.remove("cards");
                f.add("card", s.seed.get("cards"));
            }
            f.addProperty("isNewUser", newUser ? 1 : 0);
            f.addProperty("hasRerentOrder", rerent);
            f.addProperty("isSetBabyAge", u != null && u.babys.size() > 0);
            out.add(f);
        }
        return out;
    }

    private static Object toyList(ToyServer s, ToyServer.Req r) {
        JsonObject q = new JsonObject();
        if (r.s("q").startsWith("{")) {
            q = new JsonParser().parse(r.s("q")).getAsJsonObject();
        }
        final long sort = q.has("toySort") ? q.get("toySort").getAsLong() : 1;
        String name = r.s("name").trim();
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : s.seedList("toys")) {
            if ((name.isEmpty() || t.get("toyName").getAsString().contains(name))
                    && any(q, "ageRange", t.get("ageIds")) && any(q, "brand", t.get("brandId")) && any(q, "ability", t.get("abilityIds"))
                    && any(q, "toyType", t.get("toyTypeId")) && any(q, "toySize", t.get("toySize"))
                    && (!q.has("rentType") || q.get("rentType").getAsInt() <= 0 || (t.get("rentType").getAsInt() & q.get("rentType").getAsInt()) != 0)
                    && (!r.s("rt").equals("1") || t.get("business").getAsBoolean())
                    && (!r.path.equals("/toy/member/list") || t.get("member").getAsBoolean())) {
                l.add(t);
            }
        }
        Collections.sort(l, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String k = sort == 2 ? "toyId" : sort == 3 || sort == 4 ? "rentMoney" : sort == 5 ? "rentNum" : null;
                int c = k == null ? 0 : Long.compare(a.get(k).getAsLong(), b.get(k).getAsLong());
                c = sort == 2 || sort == 4 || sort == 5 ? -c : c;
                return c != 0 ? c : Long.compare(a.get("toyId").getAsLong(), b.get("toyId").getAsLong());
            }
        });
        int from = 0;
        if (!r.s("tid").isEmpty()) {
            for (int i = 0; i < l.size(); i++) {
                if (l.get(i).get("toyId").getAsString().equals(r.s("tid"))) {
                    from = i + 1;
                }
            }
        }
        List<JsonObject> page = new ArrayList<>();
        for (int i = from; i < l.size() && page.size() < PAGE; i++) {
            page.add(toy(l.get(i)));
        }
        return obj("toys", arr(page), "isEnd", from + page.size() >= l.size());
    }

    /** Whether the toy's value (one or a list) matches any of the query's ";"-separated ids. */
    private static boolean any(JsonObject q, String key, JsonElement value) {
        if (!q.has(key) || q.get(key).isJsonNull() || q.get(key).getAsString().isEmpty()) {
            return true;
        }
        List<String> have = new ArrayList<>();
        if (value.isJsonArray()) {
            for (JsonElement e : value.getAsJsonArray()) {
                have.add(e.getAsString());
            }
        } else {
            have.add(value.getAsString());
        }
        for (String want : q.get(key).getAsString().split("[;,]")) {
            if (have.contains(want.trim())) {
                return true;
            }
        }
        return false;
    }
}
