// Stand-in server, account area: SMS code, sign-in, profile, notices, want list, wallet (balance,
// deposit, redeem), invitation, CDN upload. See ToyServer.
package toyserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Calendar;

import static toyserver.ToyServer.DAY;
import static toyserver.ToyServer.NO;
import static toyserver.ToyServer.newestFirst;
import static toyserver.ToyServer.obj;

class Users {
    static Object handle(ToyServer s, ToyServer.Req r) {
        ToyServer.User u = r.user;
        switch (r.path) {
            case "/user/code": {
                String phone = r.s("phone");
                if (!phone.matches("1\\d{10}")) {
                    throw new ToyServer.Fail(101, "手机号格式不正确");
                }
                String code = String.format("%06d", s.rnd.nextInt(1000000));
                s.codes.put(phone, code);
                // The code only goes to standard output. No SMS or voice call is made, whatever
                // channel the answer names.
                System.out.println("[toyserver] SMS code for " + phone + ": " + code);
                return obj("channel", r.s("channel").isEmpty() ? "sms" : "voice");
            }
            case "/user/lor": {
                String phone = r.s("phone");
                ToyServer.User found = s.users.get(phone);
                if (!r.s("code").isEmpty()) {
                    checkCode(s, phone, r.s("code"));
                    if (found == null) {
                        found = s.addUser(phone, r.s("pwd"));
                        found.cityCode = r.s("cityCode");
                    }
                } else if (found == null) {
                    throw new ToyServer.Fail(104, "该手机号尚未注册");
                }
                if (!found.pwd.equals(r.s("pwd"))) {
                    throw new ToyServer.Fail(105, "密码错误");
                }
                s.signIn(r, found);
                return obj("isComplete", found.complete);
            }
            case "/user/ral": {
                String phone = r.s("phone");
                checkCode(s, phone, r.s("code"));
                ToyServer.User found = s.users.get(phone);
                if (found == null) {
                    throw new ToyServer.Fail(104, "该手机号尚未注册");
                }
                found.pwd = r.s("pwd");
                s.signIn(r, found);
                return obj("isComplete", found.complete);
            }
            case "/user/profile":
                return profile(r.need());
            case "/user/profile/update": {
                u = r.need();
                if (r.s("name").trim().isEmpty()) {
                    throw new ToyServer.Fail(102, "昵称不能为空");
                }
                u.nickname = r.s("name").trim();
                if (!r.s("avatar").isEmpty()) {
                    u.avatar = r.s("avatar");
                }
                long babyId = r.l("babyId", 0);
                JsonObject baby = null;
                for (JsonElement b : u.babys) {
                    if (b.getAsJsonObject().get("babyId").getAsLong() == babyId) {
                        baby = b.getAsJsonObject();
                    }
                }
                if (baby == null && r.l("babyBD", 0) > 0) {
                    baby = obj("babyId", ++u.babyId);
                    u.babys.add(baby);
                }
                if (baby != null) {
                    baby.addProperty("birthDate", r.l("babyBD", 0));
                    baby.addProperty("babySex", r.i("babySex", 0));
                }
                u.complete = true;
                return null;
            }
            case "/user/update/cityCode":
                r.need().cityCode = r.s("cityCode");
                return null;
            case "/user/notice": {
                u = r.need();
                int unread = 0, soon = 0, fresh = 0;
                for (JsonObject m : u.msgs) {
                    unread += m.get("isRead").getAsBoolean() ? 0 : 1;
                }
                for (JsonObject c : u.coupons) {
                    long left = c.get("expireTime").getAsLong() - System.currentTimeMillis();
                    if (!c.get("isUsed").getAsBoolean() && left > 0) {
                        soon += left < 3 * DAY ? 1 : 0;
                        fresh += c.get("updateTime").getAsLong() > System.currentTimeMillis() - DAY ? 1 : 0;
                    }
                }
                return obj("countNewMsg", unread, "countWillExpiredCoupon", soon, "countNewCoupon", fresh, "willExpiredNum", soon);
            }
            case "/user/invitation": {
                JsonObject inv = s.seed.getAsJsonObject("invitation").deepCopy();
                inv.addProperty("invitationCode", "INV" + r.need().uid);
                inv.addProperty("shareUrl", s.address() + "/user/invitation/page?code=INV" + u.uid);
                return inv;
            }
            case "/user/order/show":
                u = r.need();
                return obj("orderListType", u.orders.isEmpty() && !u.groupOrders.isEmpty() ? 2 : 1);
            case "/user/want": {
                u = r.need();
                long sid = r.l("sid", -1), tid = r.l("tid", -1);
                for (JsonObject w : u.wants) {
                    if (w.get("toyId").getAsLong() == tid && w.get("suiteId").getAsLong() == sid) {
                        throw new ToyServer.Fail(141, "已在想要清单里");
                    }
                }
                s.find(tid != -1 ? "toys" : "suites", tid != -1 ? "toyId" : "suiteId", "" + (tid != -1 ? tid : sid));
                u.wants.add(obj("type", tid != -1 ? 1 : 2, "toyId", tid, "suiteId", sid, "sence", r.i("scene", 101)));
                return null;
            }
            case "/user/want/list":
                return wantList(s, r.need());
            case "/user/want/delete": {
                u = r.need();
                long sid = r.l("sid", -1), tid = r.l("tid", -1);
                for (int i = u.wants.size() - 1; i >= 0; i--) {
                    JsonObject w = u.wants.get(i);
                    if (r.i("type", 1) == 1 ? w.get("toyId").getAsLong() == tid : w.get("suiteId").getAsLong() == sid) {
                        u.wants.remove(i);
                    }
                }
                return null;
            }
            case "/user/charge/list":
                return obj("cards", s.seed.get("chargeCards"));
            case "/user/charge":
            case "/user/deposit/charge": {
                u = r.need();
                long money = r.l("money", 0);
                if (money <= 0) {
                    throw new ToyServer.Fail(150, "充值金额不正确");
                }
                boolean deposit = r.path.equals("/user/deposit/charge");
                return obj("payInfo", s.payInfo(u, r.i("channel", 0), deposit ? "deposit" : "charge", deposit ? "" : r.s("lt"), money, null));
            }
            case "/user/balance/detail":
                u = r.need();
                return obj("userBalance", u.balance, "details", newestFirst(u.balanceLog));
            case "/user/deposit/detail":
                return deposit(r.need());
            case "/user/deposit/withdraw": {
                u = r.need();
                long money = r.l("money", 0);
                if (r.s("account").trim().isEmpty()) {
                    throw new ToyServer.Fail(151, "请填写支付宝账号");
                }
                if (money <= 0 || money > u.deposit - u.depositLocked) {
                    throw new ToyServer.Fail(152, "可提现押金不足");
                }
                u.aliAccount = r.s("account").trim();
                u.deposit -= money;
                u.withdrawn += money;
                depositLog(u, 22, money, "");
                return null;
            }
            case "/user/redeem": {
                u = r.need();
                String code = r.s("code").replace(" ", "").toUpperCase();
                for (JsonObject c : s.seedList("redeemCodes")) {
                    if (c.get("code").getAsString().equals(code) && c.get("type").getAsInt() == r.i("type", 0)) {
                        if (s.usedCodes.contains(code)) {
                            throw new ToyServer.Fail(153, "兑换码已被使用");
                        }
                        s.usedCodes.add(code);
                        if (r.i("type", 0) == 2) {
                            u.balance += c.get("money").getAsLong();
                            balanceLog(u, 3, c.get("money").getAsLong(), 0);
                        } else {
                            More.giveCard(s, u, s.find("cards", "tcType", c.get("tcType").getAsString()));
                        }
                        return null;
                    }
                }
                throw new ToyServer.Fail(153, "兑换码无效");
            }
            case "/cdn/upt": {
                String policy = java.util.Base64.getEncoder().encodeToString(obj("bucket", "toy-img",
                        "save-key", "/" + r.i("from", 0) + "/" + s.nextId("F") + "." + (r.s("it").isEmpty() ? "jpg" : r.s("it")),
                        "expiration", System.currentTimeMillis() / 1000 + 1800).toString().getBytes());
                return obj("bucket", "toy-img", "policy", policy, "signature", ToyServer.md5(policy + "&toy-img-secret"));
            }
            default:
                return NO;
        }
    }

    /** UpYun stand-in: POST multipart /upyun/<bucket> {policy, signature, file}; keeps the file. */
    static JsonObject upyun(ToyServer s, ToyServer.Req r) {
        String policy = r.s("policy");
        byte[] file = r.files.get("file");
        if (file == null || !ToyServer.md5(policy + "&toy-img-secret").equals(r.s("signature"))) {
            return obj("code", 401, "message", "bad signature or no file");
        }
        JsonObject pol = new com.google.gson.JsonParser().parse(new String(java.util.Base64.getDecoder().decode(policy))).getAsJsonObject();
        String path = "/files" + pol.get("save-key").getAsString();
        s.files.put(path, file);
        return obj("code", 200, "message", "ok", "url", s.address() + path);
    }

    private static void checkCode(ToyServer s, String phone, String code) {
        if (code.isEmpty() || !code.equals(s.codes.get(phone))) {
            throw new ToyServer.Fail(107, "验证码错误");
        }
        s.codes.remove(phone);
    }

    static JsonObject profile(ToyServer.User u) {
        JsonArray babys = new JsonArray();
        for (JsonElement e : u.babys) {
            JsonObject b = e.getAsJsonObject().deepCopy();
            long bd = b.has("birthDate") ? b.get("birthDate").getAsLong() : 0;
            Calendar now = Calendar.getInstance(), born = Calendar.getInstance();
            born.setTimeInMillis(bd);
            int months = (now.get(Calendar.YEAR) - born.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - born.get(Calendar.MONTH);
            b.addProperty("ageStr", bd == 0 ? "" : months / 12 + "岁" + (months % 12 == 0 ? "" : months % 12 + "个月"));
            b.addProperty("sexStr", b.has("babySex") && b.get("babySex").getAsInt() == 1 ? "女孩" : "男孩");
            babys.add(b);
        }
        int coupons = 0;
        for (JsonObject c : u.coupons) {
            coupons += !c.get("isUsed").getAsBoolean() && c.get("expireTime").getAsLong() > System.currentTimeMillis() ? 1 : 0;
        }
        long usable = u.deposit - u.depositLocked;
        return obj("aliAccount", u.aliAccount, "nickname", u.nickname, "avatar", u.avatar, "uid", u.uid, "babys", babys,
                "depositWithdrawDescription", "押金提现将在3个工作日内退回到您的支付宝账号",
                "balanceUsed", u.balanceUsed || !u.balanceLog.isEmpty(), "allDepositBalance", u.deposit,
                "userBalance", u.balance, "couponNum", coupons,
                "chargeBalance", u.balance, "chargeLocked", 0, "chargeUsable", u.balance,
                "presentBalance", 0, "presentLocked", 0, "presentUsable", 0, "redeemBalance", 0, "redeemLocked", 0,
                "redeemUsable", 0, "returnBalance", 0, "returnLocked", 0, "returnUsable", 0,
                "depositBalance", u.deposit, "depositLocked", u.depositLocked, "depositUsable", usable,
                "depositWithdraw", usable, "creditLimit", 0, "creditLocked", 0, "creditUsable", 0,
                "chargeDescription", "充值多少送多少，余额可用于支付租金", "redeemDescription", "输入兑换码即可兑换余额",
                "isComplete", u.complete, "phone", u.phone);
    }

    static JsonObject deposit(ToyServer.User u) {
        long usable = u.deposit - u.depositLocked;
        return obj("allDepositBalance", u.deposit, "creditLimit", 0, "depositBalance", u.deposit, "creditUsable", 0,
                "depositWithdraw", usable, "depositLocked", u.depositLocked, "depositUsable", usable, "creditLocked", 0,
                "allDepositUsable", usable, "creditDescription", "信用额度可抵扣押金", "depositDetailList", newestFirst(u.depositLog));
    }

    static JsonObject wantList(ToyServer s, ToyServer.User u) {
        JsonArray is = new JsonArray(), oos = new JsonArray();
        Calendar arrive = Calendar.getInstance();
        arrive.add(Calendar.DATE, 7);
        String arrival = String.format("%02d月%02d日到货", arrive.get(Calendar.MONTH) + 1, arrive.get(Calendar.DATE));
        for (JsonObject w : u.wants) {
            boolean toy = w.get("type").getAsInt() == 1;
            JsonObject src = toy ? s.find("toys", "toyId", w.get("toyId").getAsString())
                    : s.find("suites", "suiteId", w.get("suiteId").getAsString());
            JsonObject o = src.deepCopy();
            o.add("type", w.get("type"));
            o.add("toyId", w.get("toyId"));
            o.add("suiteId", w.get("suiteId"));
            o.add("sence", w.get("sence"));
            o.addProperty("arrivalDays", arrival);
            if (!toy) {
                o.addProperty("toyName", src.get("name").getAsString());
            }
            boolean inStock = toy ? src.get("stockNum").getAsInt() > 0 : src.get("sw").getAsInt() != 2;
            (inStock ? is : oos).add(o);
        }
        return obj("is", is, "oos", oos);
    }

    /** Pays money out of the balance, or code 161 when the balance is short. */
    static void payFromBalance(ToyServer.User u, long money) {
        if (u.balance < money) {
            throw new ToyServer.Fail(161, "余额不足，请充值或选择其他支付方式");
        }
        u.balance -= money;
        balanceLog(u, 1, 0, money);
    }

    static void balanceLog(ToyServer.User u, int type, long save, long draw) {
        if (type != 3 && type != 2) {
            u.balanceUsed = true;
        }
        String[] names = {"", "支付", "充值", "兑码"};
        u.balanceLog.add(obj("detailType", type, "detailTypeName", names[type], "recordTime", System.currentTimeMillis(),
                "userBalance", u.balance, "userSave", save, "userDraw", draw));
    }

    static void depositLog(ToyServer.User u, int type, long change, String orderId) {
        String name = type == 21 ? "押金充值" : type == 22 ? "押金提现" : type == 41 ? "押金信用锁定" : "押金信用退还";
        u.depositLog.add(obj("detailType", type, "changeMoney", change, "detailTypeName", name,
                "balanceMoney", u.deposit, "recordTime", System.currentTimeMillis(), "orderId", orderId));
    }
}
