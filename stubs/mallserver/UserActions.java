/*
 * Stand-in backend (not the real service): the account, profile, points, invitation, settings and address actions
 * of the app's .asmx services. Verification codes are "sent" by keeping them in the state (top-level "codes":
 * {Phone, Purpose, Code, Time (ms), Verified}) and printing them on the console.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Random;

import static mallserver.Store.arr;

class UserActions {
    private static final String U = "/UserWebService.asmx/";
    private static final Random RANDOM = new Random();

    static void register(MallServer server) {
        Store s = server.store;
        seedTimes(s);

        // ---------- 登录、注册、验证码 ----------
        server.on(U + "CheckLogin", req -> {
            JSONObject user = account(s, req.str("UserAccount", "UserName", "Phone"));
            if (user == null || !user.optString("Password").equals(req.str("Password"))) throw new MallServer.Fail("用户名或密码错误");
            return arr(login(user));
        });
        server.on(U + "WeiXinLogin", req -> {
            String idField = "1".equals(req.str("type")) ? "QQOpenId" : "WeiXinOpenId";
            String openId = req.str(idField);
            if (openId.isEmpty()) throw new MallServer.Fail("第三方登录信息不完整");
            JSONObject user = s.find("users", idField, openId);
            if (user == null) {
                String phone = req.str("phone");
                if (phone.isEmpty()) return new MallServer.Reply("电话号码不存在", new JSONArray());
                JSONObject code = checkCode(s, phone, "bind", req.str("code"));
                user = s.find("users", "Phone", phone);
                if (user == null) {
                    String sex = req.str("sex");
                    user = newUser(s, phone, req.str("password"), req.str("InviteCode"))
                            .put("NickName", req.str("userName")).put("Photo", req.str("userPhoto"))
                            .put("Sex", "1".equals(sex) || "男".equals(sex) ? 1 : "0".equals(sex) || "女".equals(sex) ? 0 : 2);
                }
                user.put(idField, openId);
                s.remove("codes", code);
            }
            return arr(login(user));
        });
        server.on(U + "SendCode", req -> {
            String phone = req.str("phone");
            sendCode(s, phone, "bind");
            return new MallServer.Reply(s.find("users", "Phone", phone) == null ? "0" : "1", null);
        });
        server.on(U + "SendRegisterCode", req -> {
            String phone = req.str("phone");
            if (s.find("users", "Phone", phone) != null) throw new MallServer.Fail("该手机号已注册");
            sendCode(s, phone, "register");
            return null;
        });
        server.on(U + "SumitForgetRegistPhone", req -> {
            checkCode(s, req.str("Phone"), "register", req.str("Code"));
            return null;
        });
        server.on(U + "CheckRegister", req -> {
            String phone = req.str("Phone");
            if (s.find("users", "Phone", phone) != null) throw new MallServer.Fail("该手机号已注册");
            JSONObject code = checkCode(s, phone, "register", req.str("Code"));
            JSONObject user = newUser(s, phone, req.str("Password"), req.str("InviteCode"));
            s.remove("codes", code);
            return new MallServer.Reply("注册成功", arr(login(user)));
        });
        server.on(U + "SendMessage", req -> {
            String phone = req.str("phone");
            if (s.find("users", "Phone", phone) == null) throw new MallServer.Fail("该手机号未注册");
            sendCode(s, phone, "password");
            return new MallServer.Reply("发送成功", null);
        });
        server.on(U + "YanzhengCode", req -> {
            checkCode(s, req.str("phone"), "password", req.str("code"));
            return null;
        });
        server.on(U + "SendMessagePasswrod", req -> {
            JSONObject user = user(s, req);
            String phone = req.str("phone");
            if (!phone.equals(user.optString("Phone"))) throw new MallServer.Fail("手机号与账号不符");
            sendCode(s, phone, "password");
            return null;
        });
        server.on(U + "SubmitPassWrod", req -> {
            checkCode(s, req.str("phone"), "password", req.str("code"));
            return null;
        });
        server.on(U + "UpdatepasswordByphotoanduserName", req -> {
            String phone = req.str("phone");
            JSONObject code = code(s, phone, "password");
            if (code == null || !code.optBoolean("Verified") || expired(s, code)) throw new MallServer.Fail("请先验证手机验证码");
            JSONObject user = s.find("users", "Phone", phone);
            if (user == null) throw new MallServer.Fail("该手机号未注册");
            user.put("Password", req.str("passWrod"));
            s.remove("codes", code);
            return new MallServer.Reply("密码修改成功", null);
        });
        server.on(U + "SendMessagePhone", req -> {
            user(s, req);
            String phone = req.str("phone");
            if (s.find("users", "Phone", phone) != null) throw new MallServer.Fail("该手机号已被使用");
            sendCode(s, phone, "phone");
            return null;
        });
        server.on(U + "SumitForgetphone", req -> {
            JSONObject user = user(s, req);
            String phone = req.str("phone");
            if (s.find("users", "Phone", phone) != null) throw new MallServer.Fail("该手机号已被使用");
            s.remove("codes", checkCode(s, phone, "phone", req.str("code")));
            user.put("Phone", phone);
            return null;
        });

        // ---------- 个人资料 ----------
        server.on(U + "GetUserInfoByuserName", req -> {
            JSONObject user = user(s, req);
            String birthday = "";
            if (!user.optString("StrBirthday").isEmpty())
                birthday = new SimpleDateFormat("yyyy/M/d H:mm:ss").format(new SimpleDateFormat("yyyy-M-d").parse(user.getString("StrBirthday")));
            return arr(new JSONObject().put("NickName", user.optString("NickName")).put("sex", user.optInt("Sex", 2))
                    .put("birthday", birthday).put("phone", user.optString("Phone")).put("realName", user.optString("realName"))
                    .put("email", user.optString("Email")).put("identityCardNo", user.optString("IdCard")));
        });
        server.on(U + "UpdateUserInfo", req -> {
            JSONObject user = user(s, req);
            String birthday = req.str("birthday");
            if (!birthday.isEmpty()) birthday = new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(birthday));
            user.put("NickName", req.str("NickName")).put("Sex", req.num(2, "sex")).put("StrBirthday", birthday)
                    .put("Email", req.str("email")).put("realName", req.str("realName")).put("IdCard", req.str("identityCardNo"));
            return new MallServer.Reply("修改成功", null);
        });
        server.on(U + "UpdateUserPic", req -> {
            user(s, req);
            byte[] image;
            try {
                image = Base64.getMimeDecoder().decode(req.str("headerPicContent"));
            } catch (IllegalArgumentException e) {
                throw new MallServer.Fail("图片内容无效");
            }
            if (image.length == 0) throw new MallServer.Fail("图片内容无效");
            StringBuilder name = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(image)) name.append(String.format("%02x", b));
            String type = req.str("headerPicType").isEmpty() ? "png" : req.str("headerPicType");
            return arr(new JSONObject().put("headerPicContent", "/files/upload/" + name.substring(0, 16) + "." + type));
        });

        // ---------- 积分 ----------
        server.on(U + "UserInfoPointTotalCashrealName", req -> {
            JSONObject user = user(s, req);
            JSONObject gongYun = s.find("gongYun", "Phone", user.optString("Phone"));
            return arr(new JSONObject().put("TotalPoint", user.optInt("Points")).put("TotalCash", user.optDouble("Cash", 0))
                    .put("realName", user.optString("realName")).put("LevelName", user.optString("LevelName")).put("Photo", user.optString("Photo"))
                    .put("GongYunUserId", gongYun == null ? "" : gongYun.optString("GongYunUserId")));
        });
        server.on(U + "SelectMemberInfoCredit", req -> {
            JSONObject user = user(s, req);
            String num = req.str("num");
            long since = "1".equals(num) ? days(s, 30) : "2".equals(num) ? days(s, 90) : 0;
            JSONArray ledger = s.list("pointLedger");
            List<JSONObject> rows = new ArrayList<>();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            for (int i = ledger.length() - 1; i >= 0; i--) {
                JSONObject row = ledger.getJSONObject(i);
                if (!row.optString("userId").equals(user.getString("userId"))) continue;
                if (format.parse(row.getString("CreateTime")).getTime() < since) continue;
                rows.add(new JSONObject().put("StrCreatetime", row.getString("CreateTime")).put("Reason", row.optString("Remark"))
                        .put("Type", row.optString("Remark")).put("IsAdd", row.optBoolean("IsAdd")).put("Point", row.optInt("Points")));
            }
            return new JSONArray(Store.page(rows, req));
        });
        server.on(U + "GetGongYunPoint", req -> {
            JSONObject gongYun = s.find("gongYun", "Phone", user(s, req).optString("Phone"));
            return arr(new JSONObject().put("canusePoint", gongYun == null ? "" : String.valueOf(gongYun.optInt("Point"))));
        });
        server.on(U + "ZhuanYiPoint", req -> {
            JSONObject user = user(s, req);
            JSONObject gongYun = s.find("gongYun", "Phone", user.optString("Phone"));
            if (gongYun == null) throw new MallServer.Fail("当前用户不可转移积分");
            int point = req.num(0, "Point");
            if (point <= 0 || point % 200 != 0) throw new MallServer.Fail("转入积分必须是200的倍数");
            if (point > gongYun.optInt("Point")) throw new MallServer.Fail("公允积分不足");
            gongYun.put("Point", gongYun.optInt("Point") - point);
            s.points(user, point, "公允积分转入");
            return new MallServer.Reply("转入成功", null);
        });
        server.on("/ProudctWebService.asmx/UserSignIn", req -> {
            JSONObject user = s.user(req);
            if (user == null) throw new MallServer.Fail("请先登录");
            if (s.today().equals(user.optString("SignDate"))) throw new MallServer.Fail("今日已签到");
            user.put("SignDate", s.today());
            s.points(user, s.data.getJSONObject("config").optInt("SignInPoints"), "每日签到");
            return null;
        });

        // ---------- 邀请 ----------
        server.on("/VendorWebService.asmx/GetFriendsEndorsement", req -> {
            JSONObject user = user(s, req);
            return new JSONObject().put("photo", user.optString("Photo")).put("userName", name(user))
                    .put("inviteCode", user.optString("InviteCode"))
                    .put("code", server.address() + "/files/qrcode" + user.optString("InviteCode") + ".png")
                    .put("bonusRules", s.data.getJSONObject("config").optString("BonusRules"));
        });
        server.on("/VendorWebService.asmx/GetMyFans", req -> {
            JSONObject user = user(s, req);
            List<JSONObject> one = s.rows("users", "Referrer", user.getString("userId")), two = new ArrayList<>();
            for (JSONObject invitee : one) two.addAll(s.rows("users", "Referrer", invitee.getString("userId")));
            JSONArray rows1 = new JSONArray(), rows2 = new JSONArray();
            if ("2".equals(req.str("type"))) rows2 = fans(s, user, Store.page(two, req));
            else rows1 = fans(s, user, Store.page(one, req));
            return arr(new JSONObject().put("relationOneCount", one.size()).put("relationTwoCount", two.size())
                    .put("relationOneList", rows1).put("relationTwoList", rows2));
        });

        // ---------- 设置 ----------
        server.on(U + "GetConfig", req -> new JSONObject().put("Value", s.data.getJSONObject("config").optString("ServicePhone")));
        server.on(U + "SelectAppAbout", req -> arr(new JSONObject().put("PicPath", s.data.getJSONObject("about").optString("PicPath"))));
        server.on(U + "SelectAppVersionInfo", req -> {
            JSONObject version = s.data.optJSONObject("appVersion");
            if (version == null) throw new MallServer.Fail("暂无版本信息");
            return version.optString("VersionNo").isEmpty() ? null : arr(new JSONObject(version.toString()));
        });
        server.on(U + "AddUserOpinion", req -> {
            JSONObject user = s.user(req);
            if (req.str("contentInfo").isEmpty()) throw new MallServer.Fail("请填写反馈内容");
            s.list("opinions").put(new JSONObject().put("Id", String.valueOf(s.nextId("opinions")))
                    .put("userId", user == null ? "" : user.getString("userId")).put("Content", req.str("contentInfo"))
                    .put("Contact", req.str("contactInfo")).put("Source", req.str("source")).put("CreateTime", s.time()));
            return new MallServer.Reply("提交成功，感谢您的反馈", null);
        });

        // ---------- 收货地址 ----------
        server.on(U + "GetAddresslistByUsername", req -> {
            JSONObject user = user(s, req);
            JSONArray all = s.list("addresses"), rows = new JSONArray();
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).optString("userId").equals(user.getString("userId"))) rows.put(address(all.getJSONObject(i)));
            return rows;
        });
        server.on(U + "GetAddressById", req -> arr(address(addressOf(s, req.str("Id", "AddressId")))));
        server.on(U + "DeleteAddressById", req -> {
            s.remove("addresses", addressOf(s, req.str("Id", "AddressId")));
            return new MallServer.Reply("删除成功", null);
        });
        server.on(U + "SetAddressDefault", req -> {
            setDefault(s, addressOf(s, req.str("AddressId", "Id")), req.bool("IsDefault"));
            return null;
        });
        server.on(U + "InserAddressById", req -> {
            JSONObject user = user(s, req);
            JSONObject row = new JSONObject().put("Id", String.valueOf(s.nextId("addresses"))).put("userId", user.getString("userId"));
            boolean first = true;
            for (int i = 0; i < s.list("addresses").length(); i++)
                if (s.list("addresses").getJSONObject(i).optString("userId").equals(user.getString("userId"))) first = false;
            s.list("addresses").put(fill(s, row, req));
            setDefault(s, row, first || req.bool("isDefault"));
            return new MallServer.Reply("添加成功", arr(address(row)));
        });
        server.on(U + "UpdateAddressById", req -> {
            JSONObject row = fill(s, addressOf(s, req.str("Id", "AddressId")), req);
            if (!req.str("isDefault").isEmpty()) setDefault(s, row, req.bool("isDefault"));
            return new MallServer.Reply("修改成功", arr(address(row)));
        });
        server.on(U + "GetProvince", req -> regions(s.data.getJSONArray("regions")));
        server.on(U + "GetCityByProvinceID", req -> regions(children(s, req.str("ProvinceID", "Id"))));
        server.on(U + "GetDistrictByCityID", req -> regions(children(s, req.str("CityID", "Id"))));
        server.on(U + "GetSubDistrictByDistrictId", req -> regions(children(s, req.str("DistrictId", "Id"))));
    }

    // ---------- 共用小工具 ----------

    /** 种子数据里带 DaysAgo 的积分流水，换算成相对今天的时间，使"一个月/三个月"的筛选不随日期失效。 */
    private static void seedTimes(Store s) {
        try {
            JSONArray ledger = s.list("pointLedger");
            for (int i = 0; i < ledger.length(); i++) {
                JSONObject row = ledger.getJSONObject(i);
                if (row.has("DaysAgo")) row.put("CreateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(days(s, row.getInt("DaysAgo"))))).remove("DaysAgo");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static long days(Store s, int days) {
        return s.now() - days * 24L * 3600 * 1000;
    }

    /** 请求所指的用户（userName / userId / UserInfoId …），找不到时拒绝。 */
    private static JSONObject user(Store s, MallServer.Request req) throws Exception {
        JSONObject user = s.user(req);
        if (user == null) throw new MallServer.Fail("用户不存在，请重新登录");
        return user;
    }

    /** 登录名：用户名或手机号。 */
    private static JSONObject account(Store s, String name) throws JSONException {
        if (name.isEmpty()) return null;
        JSONObject user = s.find("users", "UserName", name);
        return user != null ? user : s.find("users", "Phone", name);
    }

    private static String name(JSONObject user) {
        return user.optString("NickName").isEmpty() ? user.optString("UserName") : user.optString("NickName");
    }

    /** 登录、注册、第三方登录返回的用户记录。 */
    private static JSONObject login(JSONObject user) throws JSONException {
        JSONObject row = new JSONObject();
        for (String key : new String[]{"userId", "UserName", "Phone", "realName", "NickName", "Photo", "StrBirthday", "LevelId", "LevelName", "InviteCode"})
            row.put(key, user.optString(key));
        return row;
    }

    /** 新用户：用户名取手机号（已被占用时加上编号），生成自己的邀请码，邀请码所属的用户记为推荐人。 */
    private static JSONObject newUser(Store s, String phone, String password, String inviteCode) throws Exception {
        JSONObject referrer = inviteCode.isEmpty() ? null : s.find("users", "InviteCode", inviteCode);
        if (!inviteCode.isEmpty() && referrer == null) throw new MallServer.Fail("邀请码不存在");
        JSONArray users = s.list("users");
        int id = 0;
        for (int i = 0; i < users.length(); i++) id = Math.max(id, users.getJSONObject(i).optInt("userId"));
        id++;
        JSONObject user = new JSONObject().put("userId", String.valueOf(id))
                .put("UserName", s.find("users", "UserName", phone) == null ? phone : phone + "_" + id)
                .put("Phone", phone).put("Password", password).put("realName", "").put("NickName", "").put("Photo", "")
                .put("StrBirthday", "").put("Sex", 2).put("Email", "").put("IdCard", "").put("LevelId", "1").put("LevelName", "普通会员")
                .put("InviteCode", String.format("TB%04d", id)).put("Referrer", referrer == null ? "" : referrer.getString("userId"))
                .put("Points", 0).put("Cash", 0.0).put("LockedCash", 0.0).put("SignDate", "").put("RegistTime", s.time());
        users.put(user);
        return user;
    }

    // ---------- 验证码：每个 (手机号, 用途) 一条 ----------

    private static JSONObject code(Store s, String phone, String purpose) throws JSONException {
        JSONArray codes = s.list("codes");
        for (int i = 0; i < codes.length(); i++) {
            JSONObject row = codes.getJSONObject(i);
            if (row.optString("Phone").equals(phone) && row.optString("Purpose").equals(purpose)) return row;
        }
        return null;
    }

    private static void sendCode(Store s, String phone, String purpose) throws Exception {
        if (phone.isEmpty()) throw new MallServer.Fail("请输入手机号");
        JSONObject row = code(s, phone, purpose);
        if (row == null) s.list("codes").put(row = new JSONObject().put("Phone", phone).put("Purpose", purpose));
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        row.put("Code", code).put("Time", s.now()).put("Verified", false);
        System.out.println("[mallserver] 验证码 " + code + " → " + phone + " (" + purpose + ")");
    }

    /** 有效期见 Store.codeMinutes()。 */
    private static boolean expired(Store s, JSONObject code) throws JSONException {
        return s.now() - code.getLong("Time") > s.codeMinutes() * 60000L;
    }

    /** 核对验证码并记为已验证；用掉它的调用方在办成后把它移除。 */
    private static JSONObject checkCode(Store s, String phone, String purpose, String input) throws Exception {
        JSONObject code = code(s, phone, purpose);
        if (code == null || !code.optString("Code").equals(input)) throw new MallServer.Fail("验证码错误");
        if (expired(s, code)) throw new MallServer.Fail("验证码已过期，请重新获取");
        return code.put("Verified", true);
    }

    // ---------- 邀请关系 ----------

    /** 粉丝行；commission 是推荐人从该用户得到的佣金（cashLedger 中 Type "BONUSPAYMENT"、FromUserId 为该用户的行）。 */
    private static JSONArray fans(Store s, JSONObject me, List<JSONObject> users) throws JSONException {
        JSONArray cash = s.list("cashLedger"), out = new JSONArray();
        for (JSONObject user : users) {
            double commission = 0;
            for (int j = 0; j < cash.length(); j++) {
                JSONObject row = cash.getJSONObject(j);
                if (row.optString("userId").equals(me.getString("userId")) && "BONUSPAYMENT".equals(row.optString("Type"))
                        && row.optString("FromUserId").equals(user.getString("userId"))) commission += row.optDouble("Amount", 0);
            }
            out.put(new JSONObject().put("userId", user.getString("userId")).put("photo", user.optString("Photo"))
                    .put("userName", name(user)).put("registTime", user.optString("RegistTime")).put("commission", commission)
                    .put("grade", user.optString("LevelName")));
        }
        return out;
    }

    // ---------- 地址与地区 ----------

    private static JSONObject addressOf(Store s, String id) throws Exception {
        JSONObject row = s.find("addresses", "Id", id);
        if (row == null) throw new MallServer.Fail("地址不存在");
        return row;
    }

    /** 一个用户至多一个默认地址。 */
    private static void setDefault(Store s, JSONObject row, boolean isDefault) throws JSONException {
        JSONArray all = s.list("addresses");
        if (isDefault)
            for (int i = 0; i < all.length(); i++)
                if (all.getJSONObject(i).optString("userId").equals(row.optString("userId"))) all.getJSONObject(i).put("isDefault", false);
        row.put("isDefault", isDefault);
    }

    /** 写入请求里的地址字段，地区 id 换成名称拼出 consigneeAddress（以 detail 结尾）。 */
    private static JSONObject fill(Store s, JSONObject row, MallServer.Request req) throws JSONException {
        StringBuilder area = new StringBuilder();
        for (String key : new String[]{"province", "city", "district", "street"}) {
            row.put(key, req.str(key));
            area.append(s.regionName(req.str(key)));
        }
        return row.put("consignee", req.str("consignee")).put("phone", req.str("phone")).put("detail", req.str("detail"))
                .put("consigneeAddress", area + req.str("detail"));
    }

    private static JSONObject address(JSONObject row) throws JSONException {
        JSONObject out = new JSONObject(row.toString());
        out.put("id", row.getString("Id"));
        return out;
    }

    private static JSONArray children(Store s, String id) throws JSONException {
        JSONObject node = s.region(id);
        return node == null ? null : node.optJSONArray("Children");
    }

    private static JSONArray regions(JSONArray list) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; list != null && i < list.length(); i++)
            out.put(new JSONObject().put("Id", list.getJSONObject(i).getString("Id")).put("Name", list.getJSONObject(i).getString("Name")));
        return out;
    }
}
