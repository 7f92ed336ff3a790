/*
 * Stand-in backend (not the real service): the cart, order, payment, wallet and coupon actions of the app's .asmx
 * services (ShoppingCartWebService, the wallet and coupon actions of UserWebService, ProudctWebService's
 * FirstPageNewOrder). Alipay and WeChat are billing stand-ins: their settings are handed out, but no payment ever
 * completes through them; paying from the cash account (Getpaymoney) is real.
 *
 * State (seed.json): cart [{Id, userId, ProductId, ProductSKU_Id, Amount, ProductSaleName, CreateTime}],
 * orders (one per shop; Status 1 待付款, 2 待发货, 3 已发货, 4 已完成, 5 已取消, 6 退货申请中; IsEvaluate is set by the
 * review action), payTypes [{Id, Name, IsDefault, Order, Recharge}], coupons (templates: DiscountType 0 money /
 * 1 percent, MinMoney, ChangePoint > 0 = can be bought with points), userCoupons [{Id, userId, CouponId, Status 0
 * unused / 1 used, UseOrderNum}], cashLedger [{userId, Amount (signed), Type PAY/RECHARGE/WITHDRAW/BONUSPAYMENT,
 * Remark, CreateTime, FromUserId}], bankCards, rechargeOrders, payConfig {Alipay, WeiXin, OrderEvent{FullMoney,
 * Discount}}, walletConfig {MinWithdraw, CommissionRate}.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Date;

import static mallserver.Store.arr;

/**
 * Every handler here works directly on the JSON rows that the Store holds. It changes cart rows,
 * orders, users, coupons and ledger entries in place instead of working on copies. The only state
 * the class keeps itself is the store reference and the counter used for order numbers.
 */
class CartActions {
    /**
     * C and U are path prefixes. register joins each one with an action name to form the full
     * route.
     */
    private static final String C = "/ShoppingCartWebService.asmx/", U = "/UserWebService.asmx/";
    /**
     * The status codes also serve as indexes into STATES. Any new status needs a matching STATES
     * entry, or orderView's STATES[status] lookup will throw.
     */
    static final int UNPAID = 1, PAID = 2, SHIPPED = 3, DONE = 4, CLOSED = 5, RETURNING = 6;
    /**
     * Index 0 is left empty because order statuses start at 1.
     */
    static final String[] STATES = {"", "待付款", "待发货", "已发货", "已完成", "已取消", "退货申请中"};
    /**
     * payByCash sends this text as an ordinary reply, not as a Fail. The wording must stay the
     * same, character for character.
     */
    static final String NO_CASH = "您的现金账户余额不足，请先充值后再进行支付！";
    /**
     * buttons() writes these keys in exactly this order, and always writes every one of them. It
     * sets true only on the keys that the order's status turns on.
     */
    private static final String[] BUTTONS = {"IsSalesReturn", "IsReturnGoods", "IsRefundMoney", "IsArefundDetails",
            "IsCinfirmReceipt", "IsSeeLogistics", "IsShowReject", "IsCancel", "IsPay", "IsShowEvaluate", "IsProductComment"};

    private final Store s;
    /**
     * This counter feeds newNumber. It rises by one for each number issued and is reduced modulo
     * 1000. Two numbers made in the same second therefore differ only through this suffix.
     */
    private int seq;

    /**
     * The constructor is private, so register is the only place that creates an instance. All
     * routes then share that one instance and its seq counter.
     */
    private CartActions(Store store) {
        s = store;
    }

    /**
     * Each route is bound to a handler. Routes that need no handler of their own are inline
     * lambdas that chain the helpers below.
     */
    static void register(MallServer server) {
        CartActions a = new CartActions(server.store);
        // ---------- 购物车 ----------
        server.on(C + "AddShoppingCart", a::addCart);
        // This route needs nothing from the request except the logged-in user. It returns the same
        // cart answer that the other cart actions return.
        server.on(C + "GetShoppingCartListByUserAccount", req -> a.cart(a.login(req)));
        server.on(C + "AddShoppingCartByUserAccount", a::mergeCart);
        server.on(C + "UpdateShoppingCartAmountById", a::updateCart);
        server.on(C + "DeleteShoppingCart", a::deleteCart);
        // ---------- 结算、下单 ----------
        server.on(C + "AddOrderInformation", a::orderInformation);
        server.on(C + "CheckUseCoupon", a::useCoupon);
        // The bill is computed without a coupon only to get the goods total. usableCoupons then
        // keeps the coupons whose MinMoney threshold that total meets.
        server.on(C + "GetShoppingCartCouponInfoVO", req -> {
            JSONObject user = a.login(req);
            return a.usableCoupons(user, a.bill(a.groups(a.selection(user, req)), null).goods);
        });
        server.on(C + "AddOrderDetail", a::addOrder);
        server.on(C + "GetPayType", req -> a.payTypes("Order"));
        server.on(C + "Getpaymoney", a::payByCash);
        // ---------- 订单 ----------
        server.on(C + "GetOrderByCreateTime", a::orderList);
        server.on(C + "GetOrderByOrderNum", req -> arr(a.orderView(a.order(req.str("orderNum")))));
        server.on(C + "UpdateOrdersbyOrderNum", a::receive);
        server.on(C + "CloseOrderByOrderNum", a::close);
        server.on("/ProudctWebService.asmx/FirstPageNewOrder", req -> a.newestOrder());
        // ---------- 第三方支付配置（替身：支付本身不会成功） ----------
        server.on(C + "GetWebWeiXinConfig", req -> arr(a.config("payConfig").getJSONObject("WeiXin")));
        // The Alipay object is copied by a toString round trip before ValidationCodeEffectionTime
        // is added. Without the copy, every call would write that field into the stored payConfig.
        server.on(C + "GetWebAlipayConfig", req -> arr(new JSONObject(a.config("payConfig").getJSONObject("Alipay").toString())
                .put("ValidationCodeEffectionTime", a.s.codeMinutes())));
        server.on(C + "GetWeiXinPrePayNum", a::prePay);
        // ---------- 钱包 ----------
        server.on(U + "UserInfoUserCashAccountByUsername", a::wallet);
        server.on(U + "SelectUserCashAccount", a::cashLedger);
        server.on(U + "GetUserAccountBankListByuserName", a::bankCards);
        server.on(U + "AddUserAccountBank", a::addBankCard);
        server.on(U + "ApplyToCash", a::withdraw);
        server.on(U + "PayTypeCurrentaccount", req -> a.payTypes("Recharge"));
        server.on(U + "AddUserCashAccountRechargeOrder", a::recharge);
        // ---------- 优惠券 ----------
        server.on(U + "SelectCouponItem", a::myCoupons);
        server.on(U + "SelectCouponCanPointChange", req -> a.exchangeableCoupons());
        server.on(U + "CouponBychangPoint", a::exchangeCoupon);
    }

    // ======================================== 购物车 ========================================

    private Object addCart(MallServer.Request req) throws Exception {
        // login and product both throw Fail before anything changes, so a request with no user or
        // an unknown product leaves the cart untouched.
        JSONObject user = login(req);
        JSONObject p = product(req.str("proId", "ProductId"));
        String sku = req.str("SKU_Id", "ProductSKU_Id");
        // Amount defaults to 1 when the request omits it.
        int amount = req.num(1, "Amount");
        if (amount < 1) throw new MallServer.Fail("购买数量至少为1");
        // sku returns null when no SKU of the product matches. stock then falls back to the
        // product-level Stock.
        int stock = stock(p, sku(p, sku));
        if (stock <= 0) throw new MallServer.Fail("该商品已售罄");
        JSONObject row = cartRow(user, p.getString("Id"), sku);
        // The limit applies to the total of what is already in the cart plus the new amount. For
        // example, with stock 5, a row holding 3 and 3 more requested, total is 6 and the call
        // fails with "仅剩5件".
        int total = amount + (row == null ? 0 : row.getInt("Amount"));
        if (total > stock) throw new MallServer.Fail("库存不足，该商品仅剩" + stock + "件");
        // A new row is created only after every check has passed. A rejected request therefore
        // never leaves a half-built row behind.
        if (row == null) {
            row = new JSONObject().put("Id", String.valueOf(s.nextId("cart"))).put("userId", uid(user))
                    .put("ProductId", p.getString("Id")).put("ProductSKU_Id", sku)
                    .put("ProductSaleName", first(req.str("proName"), p.optString("SalesName"))).put("CreateTime", s.time());
            s.list("cart").put(row);
        }
        row.put("Amount", total);
        return cart(user);
    }

    /** 登录后并入游客购物车：同一商品同一规格数量相加（不超过库存）。 */
    private Object mergeCart(MallServer.Request req) throws Exception {
        // Unlike addCart, merging never fails on stock. Amounts are cut down to the stock, and
        // unknown products are skipped.
        JSONObject user = login(req);
        JSONArray items = req.list("ShoppingCartList", "userShoppingCartList", "list");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // An item can name its product by ProductId or, when that is empty, by Id.
            JSONObject p = s.find("products", "Id", first(item.optString("ProductId"), item.optString("Id")));
            if (p == null) continue;
            String sku = item.optString("ProductSKU_Id");
            JSONObject row = cartRow(user, p.getString("Id"), sku);
            // Worked example: an item with Amount 4, an existing row of 2 and stock 5 gives min(6,
            // 5) = 5. When stock is 0, total becomes 0 and the item is skipped by the next line.
            // An existing row then keeps its old amount.
            int total = Math.min(item.optInt("Amount", 1) + (row == null ? 0 : row.getInt("Amount")), stock(p, sku(p, sku)));
            if (total < 1) continue;
            if (row == null) {
                row = new JSONObject().put("Id", String.valueOf(s.nextId("cart"))).put("userId", uid(user))
                        .put("ProductId", p.getString("Id")).put("ProductSKU_Id", sku)
                        .put("ProductSaleName", first(item.optString("ProductSaleName"), p.optString("SalesName")))
                        .put("CreateTime", s.time());
                s.list("cart").put(row);
            }
            row.put("Amount", total);
        }
        return cart(user);
    }

    private Object updateCart(MallServer.Request req) throws Exception {
        // The cart row is found by whichever of these id parameters the request sends. Its owner
        // is taken from the row's userId, not from a login.
        JSONObject row = s.find("cart", "Id", req.str("Id", "ShoppingCartId", "shoppingId", "CartId"));
        if (row == null) throw new MallServer.Fail("购物车中没有该商品");
        // Amount defaults to 0 here, so a request without Amount fails the next check. The new
        // amount replaces the old one instead of adding to it.
        int amount = req.num(0, "Amount");
        if (amount < 1) throw new MallServer.Fail("购买数量至少为1");
        JSONObject p = product(row.getString("ProductId"));
        int stock = stock(p, sku(p, row.optString("ProductSKU_Id")));
        if (amount > stock) throw new MallServer.Fail("库存不足，该商品仅剩" + stock + "件");
        row.put("Amount", amount);
        // The answer is built for the row's owner, looked up in users by the row's userId.
        return cart(s.find("users", "userId", row.getString("userId")));
    }

    /** 删除一条或多条（Id 以逗号分隔）购物车记录。 */
    private Object deleteCart(MallServer.Request req) throws Exception {
        // The id list is wrapped in commas after brackets, quotes and whitespace are stripped.
        // This lets both 3,5 and ["3","5"] work. Matching on ",id," keeps id 1 from matching row
        // 12.
        String ids = "," + req.str("Id", "Ids", "ShoppingCartId", "shoppingId", "CartId").replaceAll("[\\[\\]\"\\s]", "") + ",";
        JSONArray rows = s.list("cart");
        String owner = null;
        // The loop walks backwards so that remove(i) cannot shift rows that have not been checked
        // yet.
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (!ids.contains("," + rows.getJSONObject(i).getString("Id") + ",")) continue;
            // owner ends up as the userId of the matching row with the lowest index. The reply
            // shows that user's cart.
            owner = rows.getJSONObject(i).getString("userId");
            rows.remove(i);
        }
        // The call fails only when no id matched. Ids that match nothing are ignored when at least
        // one other id matched.
        if (owner == null) throw new MallServer.Fail("购物车中没有该商品");
        return new MallServer.Reply("删除成功", cart(s.find("users", "userId", owner)));
    }

    /** 购物车答复：{Total 件数, TotalPrice, Info{Total}, VendorShoppingCartItemsList[{Vendor, ShoppingCartList}]}。 */
    private JSONObject cart(JSONObject user) throws JSONException {
        List<JSONObject> lines = new ArrayList<>();
        int total = 0;
        double price = 0;
        // Cart rows whose product no longer exists are left out of the answer, but they are not
        // deleted.
        for (JSONObject row : s.rows("cart", "userId", uid(user))) {
            JSONObject p = s.find("products", "Id", row.getString("ProductId"));
            if (p == null) continue;
            JSONObject line = line(p, row.optString("ProductSKU_Id"), row.getInt("Amount"), row.getString("Id"), row.optString("ProductSaleName"));
            lines.add(line.put("UserAccount", user.optString("UserName")));
            total += line.getInt("Amount");
            // The price is added up unrounded and rounded once, through money, when the answer is
            // built.
            price += line.getDouble("ProductPrice") * line.getInt("Amount");
        }
        return new JSONObject().put("Total", total).put("TotalPrice", money(price)).put("Info", new JSONObject().put("Total", total))
                .put("VendorShoppingCartItemsList", groups(lines));
    }

    private JSONObject cartRow(JSONObject user, String productId, String sku) throws JSONException {
        // The SKU is compared with optString, so a row without ProductSKU_Id matches a request
        // whose SKU is the empty string.
        for (JSONObject row : s.rows("cart", "userId", uid(user)))
            if (row.getString("ProductId").equals(productId) && row.optString("ProductSKU_Id").equals(sku)) return row;
        return null;
    }

    /** 一行商品（购物车、结算共用的字段）。 */
    private JSONObject line(JSONObject p, String skuId, int amount, String cartId, String saleName) throws JSONException {
        // skuId can be empty or unmatched. In that case sku is null, and price, market price and
        // stock all come from the product itself.
        JSONObject sku = sku(p, skuId);
        String name = first(saleName, p.optString("SalesName"));
        String productName = p.optString("ProductName");
        // speStr is the part of the sale name that follows the product name. For example, product
        // "T恤" with sale name "T恤 红色 XL" gives "红色 XL". When the sale name does not start with the
        // product name, speStr is empty.
        return new JSONObject().put("Id", cartId).put("ProductId", p.getString("Id")).put("ProductSKU_Id", skuId)
                .put("ProductSaleName", name).put("ProductName", productName).put("SalesName", p.optString("SalesName"))
                .put("speStr", name.startsWith(productName) ? name.substring(productName.length()).trim() : "")
                .put("ProductPic", p.optString("ProductPic")).put("ProductPrice", unitPrice(p, sku))
                .put("ShowPrice", unitPrice(p, sku)).put("MarketPrice", sku != null && sku.has("MarketPrice") ? sku.optDouble("MarketPrice") : p.optDouble("MarketPrice", 0))
                .put("Amount", amount).put("Stock", stock(p, sku)).put("ProductType", p.optInt("ProductType", 2))
                .put("ProductPoint", p.optInt("MaxDiscountNum")).put("Fare", p.optDouble("Fare", 0))
                .put("VendorId", p.optString("VendorId")).put("ShopName", shopName(p.optString("VendorId")));
    }

    /** 按店铺分组：[{Vendor{Id, ShopName}, ShoppingCartList[…]}]，店铺按首次出现的顺序。 */
    private JSONArray groups(List<JSONObject> lines) throws JSONException {
        // A LinkedHashMap keeps shops in the order of their first line. bill's parts and
        // addOrder's orders are indexed by this same order.
        Map<String, JSONArray> byShop = new LinkedHashMap<>();
        for (JSONObject line : lines) byShop.computeIfAbsent(line.getString("VendorId"), k -> new JSONArray()).put(line);
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byShop.entrySet())
            out.put(new JSONObject().put("Vendor", new JSONObject().put("Id", e.getKey()).put("ShopName", shopName(e.getKey())))
                    .put("ShoppingCartList", e.getValue()));
        return out;
    }

    // ======================================== 结算、下单 ========================================

    /** 结算所选商品（Id 为购物车记录，"0" 为直接购买）。 */
    private List<JSONObject> selection(JSONObject user, MallServer.Request req) throws Exception {
        // Each item is either a cart row, given by its Id, or a direct purchase with Id "0" or
        // empty. For a direct purchase, all fields come from the item itself.
        JSONArray items = req.list("ShoppingCartList");
        List<JSONObject> lines = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String cartId = first(item.optString("Id"), "0");
            JSONObject row = "0".equals(cartId) ? null : s.find("cart", "Id", cartId);
            // A cart row owned by another user is treated as a direct purchase. Its cartId becomes
            // "0" in the line, so addOrder will not remove that row.
            if (row != null && !row.getString("userId").equals(uid(user))) row = null;
            JSONObject p = product(first(item.optString("ProductId"), row == null ? "" : row.getString("ProductId")));
            // Fields the item sends explicitly win over the stored row. Only fields the item
            // leaves out are taken from the cart row.
            String sku = item.has("ProductSKU_Id") || row == null ? item.optString("ProductSKU_Id") : row.optString("ProductSKU_Id");
            int amount = item.has("Amount") || row == null ? item.optInt("Amount", 1) : row.getInt("Amount");
            lines.add(line(p, sku, amount, row == null ? "0" : cartId,
                    first(item.optString("ProductSaleName"), row == null ? "" : row.optString("ProductSaleName"))));
        }
        // An empty or missing ShoppingCartList fails here. Later steps can therefore assume at
        // least one line and one group.
        if (lines.isEmpty()) throw new MallServer.Fail("请选择要结算的商品");
        return lines;
    }

    /** 一次结算的金额：每个店铺一单（parts 与 groups 一一对应），优惠券整单计算，记在金额最大的一单上。 */
    private static class Bill {
        /**
         * These are totals over all parts. pay is the sum of the parts' rounded payments, not a
         * figure computed again from the totals.
         */
        double goods, fare, event, coupon, pay;
        int points;
        /**
         * The array indexes are 0 goods, 1 fare, 2 event discount, 3 coupon discount, 4 amount to
         * pay, 5 points.
         */
        final List<double[]> parts = new ArrayList<>(); // {goods, fare, event, coupon, pay, points}
        JSONObject couponItem;
    }

    /**
     * With couponItem null, the result is the plain bill. Several callers run it this way first,
     * only to read goods.
     */
    private Bill bill(JSONArray groups, JSONObject couponItem) throws JSONException {
        Bill b = new Bill();
        JSONObject event = config("payConfig").optJSONObject("OrderEvent");
        int largest = 0;
        for (int g = 0; g < groups.length(); g++) {
            JSONArray lines = groups.getJSONObject(g).getJSONArray("ShoppingCartList");
            double[] part = new double[6];
            for (int i = 0; i < lines.length(); i++) {
                JSONObject line = lines.getJSONObject(i);
                part[0] += line.getDouble("ProductPrice") * line.getInt("Amount");
                // Within one shop, the freight is the highest Fare among its lines, not their sum.
                // Lines with fares 8 and 12 give 12.
                part[1] = Math.max(part[1], line.getDouble("Fare"));
                part[5] += line.getInt("ProductPoint") * line.getInt("Amount");
            }
            // The event discount applies to each shop on its own. For example, with FullMoney 100
            // and Discount 10, a shop with goods 120 gets 10 off and one with goods 80 gets
            // nothing. A missing FullMoney makes optDouble return NaN, and the comparison is then
            // false.
            if (event != null && part[0] > 0 && part[0] >= event.optDouble("FullMoney")) part[2] = event.optDouble("Discount");
            b.parts.add(part);
            b.goods += part[0];
            // largest ends up as the shop with the highest goods total. On a tie, the earlier shop
            // is kept.
            if (part[0] > b.parts.get(largest)[0]) largest = g;
        }
        if (couponItem != null) {
            JSONObject c = template(couponItem);
            // A money coupon takes off DiscountMoney. A percent coupon takes off a share of the
            // whole bill's goods. For example, goods 80 + 50 = 130 with DiscountPercent 90 gives
            // 130 × 10 / 100 = 13.
            double off = c.optInt("DiscountType") == 0 ? c.optDouble("DiscountMoney", 0)
                    : b.goods * (100 - c.optDouble("DiscountPercent", 100)) / 100;
            double[] part = b.parts.get(largest);
            // The discount is booked on the largest shop only. It is capped at that shop's goods
            // minus its event discount and never goes below 0.
            part[3] = money(Math.max(0, Math.min(off, part[0] - part[2])));
            b.couponItem = couponItem;
        }
        for (double[] part : b.parts) {
            // Each shop pays goods + fare − event − coupon, floored at 0 and rounded to cents. For
            // example, 120 + 8 − 10 − 13 = 105.
            part[4] = money(Math.max(0, part[0] + part[1] - part[2] - part[3]));
            b.fare += part[1];
            b.event += part[2];
            b.coupon += part[3];
            b.pay += part[4];
            // Points are summed from the parts. The result is the total that addOrder checks
            // against and deducts from the user.
            b.points += (int) part[5];
        }
        return b;
    }

    /**
     * TotalPoint and Point carry the same value. AvailablePoint is the user's current balance, for
     * the page to compare.
     */
    private JSONObject headerInfo(JSONObject user, Bill b) throws JSONException {
        return new JSONObject().put("TotalPrice", money(b.goods)).put("OrderEventDiscountMoney", money(b.event))
                .put("CouponDiscountMoney", money(b.coupon)).put("TotalPoint", b.points).put("FreightPrice", money(b.fare))
                .put("Point", b.points).put("ActualPayPrice", money(b.pay)).put("AvailablePoint", user.optInt("Points"));
    }

    /** 结算预览（不计优惠券：优惠券由 CheckUseCoupon 计入，"取消使用"即重新调用本接口）。Info 内再放一份自身于 "Info"。 */
    private Object orderInformation(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        JSONArray groups = groups(selection(user, req));
        Bill b = bill(groups, null);
        JSONObject address = address(user, req.str("addressId"));
        JSONObject payType = null;
        // The first pay type is taken, then replaced by each default one found. The last default
        // wins, and the first type is used when none is default.
        for (JSONObject t : s.rows("payTypes", "Order", "true")) if (payType == null || t.optBoolean("IsDefault")) payType = t;
        JSONObject info = new JSONObject().put("ShoppingCartHeaderInfo", headerInfo(user, b))
                .put("DeliveryAddress", address == null ? new JSONObject() : new JSONObject().put("id", address.getString("Id"))
                        .put("consignee", address.optString("consignee")).put("phone", address.optString("phone"))
                        .put("consigneeAddress", address.optString("consigneeAddress")))
                .put("GetpayType", payType == null ? new JSONObject() : new JSONObject().put("Id", payType.get("Id")).put("Name", payType.getString("Name")))
                .put("VendorShoppingCartItemsList", groups)
                .put("ShoppingCartCouponInfoList", usableCoupons(user, b.goods));
        // A copy of info is stored under "Info", made by a toString round trip. Putting info
        // inside itself would create a cycle that serialising could not finish.
        return info.put("Info", new JSONObject(info.toString()));
    }

    /** CheckUseCoupon：计入所选优惠券后的 [ShoppingCartHeaderInfo]。 */
    private Object useCoupon(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        JSONArray groups = groups(selection(user, req));
        // The coupon's usability is checked against the goods total without a coupon. The second
        // bill then applies the coupon to the same groups.
        JSONObject coupon = couponItem(user, req.str("couponItemId"), bill(groups, null).goods);
        return arr(headerInfo(user, bill(groups, coupon)));
    }

    /** 提交订单：每个店铺一单，扣库存、积分、优惠券，移出购物车；返回支付号（一单时即订单号）。 */
    private Object addOrder(MallServer.Request req) throws Exception {
        // Every check runs before the first write: stock, address, pay type, coupon and points. A
        // failed order therefore changes neither stock, cart, coupons nor points.
        JSONObject user = login(req);
        List<JSONObject> lines = selection(user, req);
        for (JSONObject line : lines) {
            if (line.getInt("Amount") < 1) throw new MallServer.Fail("购买数量至少为1");
            // Stock is the line's own Stock, taken from the SKU when one matched and from the
            // product otherwise.
            if (line.getInt("Amount") > line.getInt("Stock")) throw new MallServer.Fail(line.getString("ProductSaleName") + " 库存不足");
        }
        JSONObject address = address(user, req.str("addressId"));
        if (address == null) throw new MallServer.Fail("请选择收货地址");
        JSONObject payType = s.find("payTypes", "Id", req.str("payTypeId"));
        if (payType == null) throw new MallServer.Fail("请选择支付方式");
        JSONArray groups = groups(lines);
        // The coupon is validated against the goods total before any discount. couponItem throws
        // on an invalid id, so a bad coupon fails the order instead of being dropped.
        Bill b = bill(groups, couponItem(user, req.str("couponItemId"), bill(groups, null).goods));
        // The whole bill's points are checked at once against the user's balance.
        if (b.points > user.optInt("Points")) throw new MallServer.Fail("您的积分不足");
        Map<String, String> remarks = new LinkedHashMap<>();
        // Remarks are keyed by VendorId. A shop that the request does not mention gets an empty
        // Remark.
        JSONArray vendors = req.list("ShoppingCartVendorList");
        for (int i = 0; i < vendors.length(); i++)
            remarks.put(vendors.getJSONObject(i).optString("VendorId"), vendors.getJSONObject(i).optString("Remark"));

        List<JSONObject> orders = new ArrayList<>();
        for (int g = 0; g < groups.length(); g++) {
            JSONObject group = groups.getJSONObject(g);
            double[] part = b.parts.get(g);
            String vendorId = group.getJSONObject("Vendor").getString("Id");
            JSONArray items = new JSONArray();
            JSONArray glines = group.getJSONArray("ShoppingCartList");
            for (int i = 0; i < glines.length(); i++) {
                JSONObject line = glines.getJSONObject(i);
                items.put(new JSONObject().put("ProductId", line.getString("ProductId")).put("ProductSKU_Id", line.getString("ProductSKU_Id"))
                        .put("SalesName", line.getString("ProductSaleName")).put("ProductPic", line.getString("ProductPic"))
                        .put("Price", line.getDouble("ProductPrice")).put("Amount", line.getInt("Amount")).put("VendorId", vendorId)
                        .put("ProductType", line.getInt("ProductType")).put("ProductPoint", line.getInt("ProductPoint")));
                // Stock is lowered as each order is built. The cart row is removed only when the
                // line came from this user's cart, that is, when its Id is not "0".
                changeStock(line.getString("ProductId"), line.getString("ProductSKU_Id"), -line.getInt("Amount"));
                if (!"0".equals(line.getString("Id"))) s.remove("cart", s.find("cart", "Id", line.getString("Id")));
            }
            // An order with nothing to pay, such as points-only goods with no freight, is created
            // already PAID with a PayTime. All other orders start UNPAID.
            JSONObject order = new JSONObject().put("OrderNum", newNumber("")).put("userId", uid(user))
                    .put("UserName", user.optString("UserName")).put("VendorId", vendorId).put("VendorName", shopName(vendorId))
                    .put("CreateTime", s.time()).put("PayTime", part[4] > 0 ? "" : s.time()).put("Status", part[4] > 0 ? UNPAID : PAID)
                    .put("PayTypeId", payType.getInt("Id")).put("PayTypeName", payType.getString("Name")).put("ProductList", items)
                    .put("GoodsTotal", money(part[0])).put("Freight", money(part[1])).put("EventDiscount", money(part[2]))
                    .put("CouponDiscount", part[3]).put("TotalPoint", (int) part[5]).put("RealTotal", part[4])
                    .put("CouponItemId", part[3] > 0 ? b.couponItem.getString("Id") : "")
                    .put("Consignee", address.optString("consignee")).put("Tel", address.optString("phone"))
                    .put("Address", address.optString("consigneeAddress")).put("City", s.regionName(address.optString("city")))
                    .put("Remark", remarks.containsKey(vendorId) ? remarks.get(vendorId) : "").put("Invoice", req.str("invoiceTitle"))
                    .put("IsEvaluate", false);
            orders.add(order);
            s.list("orders").put(order);
        }
        // A single order pays under its own OrderNum. Several orders share a new "P" number, which
        // payByCash and prePay also accept.
        String payNum = orders.size() == 1 ? orders.get(0).getString("OrderNum") : newNumber("P");
        for (JSONObject order : orders) order.put("PayNum", payNum);
        // The user coupon is marked used with the pay number, not with any single OrderNum.
        if (b.couponItem != null) b.couponItem.put("Status", 1).put("UseOrderNum", payNum);
        // Points are deducted once for the whole bill. Each order keeps its own share in
        // TotalPoint for refunds.
        if (b.points > 0) s.points(user, -b.points, "积分购物 订单" + payNum);
        return new JSONObject().put("OrderNum", payNum).put("PayTypeName", payType.getString("Name"))
                .put("ActualPayPrice", money(b.pay)).put("PayStatus", b.pay > 0);
    }

    /** 现金账户支付：按订单号或支付号，余额不足时 Code 仍为 "0"，Msg 为页面比较的原文。 */
    private Object payByCash(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        String num = req.str("ordernum");
        List<JSONObject> orders = new ArrayList<>();
        double total = 0;
        // Only this user's UNPAID orders are matched, by OrderNum or PayNum. A pay number covering
        // orders of 105 and 42 gives a total of 147.
        for (JSONObject o : s.rows("orders", "userId", uid(user)))
            if ((o.getString("OrderNum").equals(num) || o.optString("PayNum").equals(num)) && o.getInt("Status") == UNPAID) {
                orders.add(o);
                total += o.getDouble("RealTotal");
            }
        if (orders.isEmpty()) throw new MallServer.Fail("订单不存在或已支付");
        total = money(total);
        // Insufficient cash returns a normal Reply with NO_CASH. Nothing has been changed at that
        // point.
        if (user.optDouble("Cash", 0) < total) return new MallServer.Reply(NO_CASH, null);
        user.put("Cash", money(user.optDouble("Cash", 0) - total));
        for (JSONObject o : orders) o.put("Status", PAID).put("PayTime", s.time());
        // The ledger entry is negative and its remark names the number that was paid, whether an
        // order number or a pay number.
        cash(user, -total, "PAY", "订单支付 " + num, "");
        JSONObject referrer = s.find("users", "userId", user.optString("Referrer"));
        // The commission is the paid total times CommissionRate, rounded to cents. For example,
        // 147 × 0.05 = 7.35. A missing rate gives 0, and no commission is paid.
        double commission = money(total * config("walletConfig").optDouble("CommissionRate", 0));
        if (referrer != null && commission > 0) {
            referrer.put("Cash", money(referrer.optDouble("Cash", 0) + commission));
            // The referrer's ledger entry carries the buyer as FromUserId. cashLedger uses that to
            // show who the commission came from.
            cash(referrer, commission, "BONUSPAYMENT", "好友购物佣金", uid(user));
        }
        return new MallServer.Reply("支付成功", null);
    }

    private JSONArray payTypes(String use) throws JSONException {
        JSONArray out = new JSONArray();
        // The rows are those that s.rows picks for the column named by use and the value "true",
        // so one table serves both order and recharge payment.
        for (JSONObject t : s.rows("payTypes", use, "true"))
            out.put(new JSONObject().put("Id", t.get("Id")).put("Name", t.getString("Name")).put("IsDefault", t.optBoolean("IsDefault")));
        return out;
    }

    /** 微信预支付号（替身）：商品订单或充值订单须存在且未支付。 */
    private Object prePay(MallServer.Request req) throws Exception {
        // Goods orders are searched across all users, by OrderNum or PayNum. A recharge number is
        // accepted while its Status is 0.
        String num = req.str("OrderNum");
        boolean unpaid = false;
        for (JSONObject o : s.rows("orders"))
            if ((o.getString("OrderNum").equals(num) || o.optString("PayNum").equals(num)) && o.getInt("Status") == UNPAID) unpaid = true;
        JSONObject recharge = s.find("rechargeOrders", "RechargeOrderNumber", num);
        if (recharge != null && recharge.optInt("Status") == 0) unpaid = true;
        if (!unpaid) throw new MallServer.Fail("订单不存在或已支付");
        // The prepay number is "wx" followed by the order number and s.now(). Nothing here stores
        // it.
        return arr(new JSONObject().put("WeiXinPrePayOrderNum", "wx" + num + s.now()));
    }

    // ======================================== 订单 ========================================

    private Object orderList(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        int type = req.num(1, "type");
        // type 2 maps to UNPAID, 3 to PAID, 4 to SHIPPED and 5 to RETURNING. Any other value,
        // including the default 1, maps to 0, which lists every order. DONE and CLOSED orders
        // appear only in that full list.
        int status = type == 2 ? UNPAID : type == 3 ? PAID : type == 4 ? SHIPPED : type == 5 ? RETURNING : 0;
        List<JSONObject> list = new ArrayList<>();
        // newestFirst sorts the list that s.rows returns. Store.page then slices the already
        // ordered views.
        for (JSONObject o : newestFirst(s.rows("orders", "userId", uid(user))))
            if (status == 0 || o.getInt("Status") == status) list.add(orderView(o));
        return new JSONArray(Store.page(list, req));
    }

    private JSONObject order(String num) throws Exception {
        // The order is looked up only by number. Callers that change the order rely on this to
        // throw Fail when the number is unknown.
        JSONObject o = s.find("orders", "OrderNum", num);
        if (o == null) throw new MallServer.Fail("订单不存在");
        return o;
    }

    /** 订单列表与详情共用的答复行。 */
    private JSONObject orderView(JSONObject o) throws JSONException {
        // The product list is rebuilt with the page's field names. The same array is returned
        // under both OrderdetailList and OrderDetailVOList.
        JSONArray items = new JSONArray(), list = o.getJSONArray("ProductList");
        for (int i = 0; i < list.length(); i++) {
            JSONObject p = list.getJSONObject(i);
            items.put(new JSONObject().put("ProductId", p.getString("ProductId")).put("ProductName", p.optString("SalesName"))
                    .put("Path", p.optString("ProductPic")).put("Amount", p.getInt("Amount")).put("FactPrice", p.getDouble("Price"))
                    .put("ProductType", p.optInt("ProductType", 2)).put("ProductPoint", p.optInt("ProductPoint")));
        }
        // Status is used directly as an index into STATES. A stored value outside 0–6 would throw
        // here.
        int status = o.getInt("Status");
        return new JSONObject().put("OrderNum", o.getString("OrderNum")).put("Status", status)
                .put("StrOrderStatus", STATES[status]).put("OrderStatus", STATES[status])
                .put("VendorId", o.optString("VendorId")).put("VendorName", o.optString("VendorName"))
                .put("VendorShopName", o.optString("VendorName")).put("CreateTime", o.optString("CreateTime"))
                .put("Consignee", o.optString("Consignee")).put("Tel", o.optString("Tel")).put("Address", o.optString("Address"))
                .put("Remark", o.optString("Remark")).put("Invoice", o.optString("Invoice"))
                .put("PayTypeId", o.optInt("PayTypeId")).put("PayTypeStr", o.optString("PayTypeName"))
                .put("PayStatus", o.optString("PayTime").isEmpty() ? "未支付" : "已支付")
                .put("ProTotalMoney", o.optDouble("GoodsTotal", 0)).put("CouponDiscount", o.optDouble("CouponDiscount", 0))
                .put("OrderTypeDiscount", o.optDouble("EventDiscount", 0)).put("TotalPoint", o.optInt("TotalPoint"))
                .put("Freight", o.optDouble("Freight", 0)).put("RealTotal", o.getDouble("RealTotal"))
                .put("ShowOrderButton", buttons(o)).put("OrderdetailList", items).put("OrderDetailVOList", items);
    }

    /** ShowOrderButton：紧凑的 {"IsPay":true,…} 文本（页面手工拆分），依状态给出按钮。 */
    private static String buttons(JSONObject o) {
        int status = o.optInt("Status");
        // Only UNPAID, SHIPPED, DONE and RETURNING turn buttons on. PAID and CLOSED orders get all
        // eleven keys set to false. A DONE order shows the evaluate button once IsEvaluate is
        // true, and the comment button before that.
        List<String> on = status == UNPAID ? Arrays.asList("IsCancel", "IsPay")
                : status == SHIPPED ? Arrays.asList("IsCinfirmReceipt", "IsSeeLogistics")
                : status == DONE ? Arrays.asList(o.optBoolean("IsEvaluate") ? "IsShowEvaluate" : "IsProductComment")
                : status == RETURNING ? Arrays.asList("IsArefundDetails") : new ArrayList<String>();
        StringBuilder sb = new StringBuilder("{");
        // The length check puts a comma before every key except the first, since sb holds just "{"
        // until then. An UNPAID order gives …,"IsCancel":true,"IsPay":true,….
        for (String key : BUTTONS) sb.append(sb.length() > 1 ? "," : "").append('"').append(key).append("\":").append(on.contains(key));
        return sb.append('}').toString();
    }

    /** 确认收货：已发货 → 已完成。 */
    private Object receive(MallServer.Request req) throws Exception {
        JSONObject o = order(req.str("orderNum"));
        // Only an order in SHIPPED moves to DONE. Any other status fails, and the order is left
        // unchanged.
        if (o.getInt("Status") != SHIPPED) throw new MallServer.Fail("该订单当前不能确认收货");
        o.put("Status", DONE).put("ReceiveTime", s.time());
        return new MallServer.Reply("确认收货成功", null);
    }

    /** 取消待付款订单：退回库存、优惠券、积分。 */
    private Object close(MallServer.Request req) throws Exception {
        JSONObject o = order(req.str("orderNum"));
        JSONObject user = s.find("users", "userId", o.getString("userId"));
        // The status is checked before any change, so a paid or closed order keeps its stock and
        // points.
        if (o.getInt("Status") != UNPAID) throw new MallServer.Fail("只有待付款的订单可以取消");
        o.put("Status", CLOSED);
        JSONArray items = o.getJSONArray("ProductList");
        for (int i = 0; i < items.length(); i++)
            changeStock(items.getJSONObject(i).getString("ProductId"), items.getJSONObject(i).optString("ProductSKU_Id"), items.getJSONObject(i).getInt("Amount"));
        JSONObject coupon = s.find("userCoupons", "Id", o.optString("CouponItemId"));
        // The coupon is freed only from the order that carried it. Orders without a coupon have an
        // empty CouponItemId.
        if (coupon != null) coupon.put("Status", 0).put("UseOrderNum", "");
        // Only this order's own TotalPoint is refunded, which matches its share of the points
        // deducted for the whole bill.
        if (o.optInt("TotalPoint") > 0 && user != null) s.points(user, o.getInt("TotalPoint"), "取消订单退回积分 订单" + o.getString("OrderNum"));
        return new MallServer.Reply("订单已取消", null);
    }

    /** 首页"最新订单"：所有用户里最新的一单（已取消的除外），StrCreateTime 为下单至今的秒数。 */
    private Object newestOrder() throws Exception {
        // The first non-closed order in newest-first order is the answer. When every order is
        // closed, or there are none, the method returns null.
        for (JSONObject o : newestFirst(s.rows("orders"))) {
            if (o.getInt("Status") == CLOSED) continue;
            JSONObject user = s.find("users", "userId", o.getString("userId"));
            // Only the first product of the order is shown. addOrder builds at least one item per
            // order.
            JSONObject p = o.getJSONArray("ProductList").getJSONObject(0);
            // CreateTime must match "yyyy-MM-dd HH:mm:ss", or parse throws ParseException. The
            // difference from s.now() in milliseconds is divided by 1000 to give seconds.
            long seconds = (s.now() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.getString("CreateTime")).getTime()) / 1000;
            return arr(new JSONObject().put("OrderNum", o.getString("OrderNum")).put("Address", o.optString("City"))
                    .put("NickName", user == null ? "" : user.optString("NickName")).put("Phone", user == null ? "" : user.optString("Phone"))
                    .put("StrCreateTime", (int) Math.max(0, Math.min(seconds, Integer.MAX_VALUE)))
                    .put("ProductList", arr(new JSONObject().put("ProductId", p.getString("ProductId"))
                            .put("SalesName", p.optString("SalesName")).put("ProductPic", p.optString("ProductPic")))));
        }
        return null;
    }

    // ======================================== 钱包 ========================================

    /** 钱包概要；isNew=true（我的佣金）时 TotalCash 为累计佣金。 */
    private Object wallet(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        // A missing MinWithdraw reads as 0. IsTiXian is then true for any cash balance of 0 or
        // more.
        int min = config("walletConfig").optInt("MinWithdraw");
        double total = user.optDouble("Cash", 0);
        if (req.bool("isNew")) {
            total = 0;
            // Total commission is the sum of this user's BONUSPAYMENT ledger amounts, whatever the
            // current balance is.
            for (JSONObject row : s.rows("cashLedger", "userId", uid(user)))
                if ("BONUSPAYMENT".equals(row.optString("Type"))) total += row.optDouble("Amount", 0);
        }
        return arr(new JSONObject().put("TotalCash", money(total)).put("HasLockedCash", money(user.optDouble("LockedCash", 0)))
                .put("IsTiXian", user.optDouble("Cash", 0) >= min).put("minimunAccount", min));
    }

    /** 现金流水，新的在前，分页；reason 按类型筛选（BONUSPAYMENT 为佣金）。 */
    private Object cashLedger(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        String reason = req.str("reason");
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : newestFirst(s.rows("cashLedger", "userId", uid(user)))) {
            // An empty reason lists every type.
            if (!reason.isEmpty() && !reason.equals(row.optString("Type"))) continue;
            JSONObject party = s.find("users", "userId", row.optString("FromUserId"));
            // Commission rows name the buyer through FromUserId. Every other row, or an unknown
            // user, falls back to the account owner.
            if (party == null) party = user;
            double amount = row.optDouble("Amount", 0);
            list.add(new JSONObject().put("StrCreatetime", row.optString("CreateTime")).put("Reason", row.optString("Remark"))
                    .put("strCashAmount", (amount < 0 ? "-" : "+") + fmt(Math.abs(amount))).put("Type", row.optString("Type"))
                    .put("userInfoName", party.optString("NickName")).put("userInfoPhone", party.optString("Phone")));
        }
        return new JSONArray(Store.page(list, req));
    }

    private Object bankCards(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        JSONArray out = new JSONArray();
        for (JSONObject card : s.rows("bankCards", "userId", uid(user))) {
            String no = card.optString("BankNo");
            out.put(new JSONObject().put("Id", card.getString("Id")).put("BankName", card.optString("BankName")).put("BankNo", no)
                    .put("UserAccount", card.optString("BankAccountName")).put("CreateTimeStr", card.optString("CreateTime"))
                    .put("UserStatus", card.optInt("UserStatus"))
                    .put("Str", card.optString("BankName") + " 尾号" + no.substring(Math.max(0, no.length() - 4))));
        }
        return out;
    }

    /** 绑定银行卡：替身没有人工审核，卡直接为"已通过"（UserStatus 1）。 */
    private Object addBankCard(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        // The card is stored with UserStatus 1, which is the value withdraw requires.
        s.list("bankCards").put(new JSONObject().put("Id", String.valueOf(s.nextId("bankCards"))).put("userId", uid(user))
                .put("BankName", req.str("BankName")).put("BankNo", req.str("BankNo")).put("BankAccountName", req.str("BankAccountName"))
                .put("UserStatus", 1).put("CreateTime", s.time()));
        return null;
    }

    /** 申请提现：金额从可用余额转入冻结。 */
    private Object withdraw(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        JSONObject card = s.find("bankCards", "Id", req.str("BankId"));
        // The card must exist and belong to the logged-in user. Either failure gives the same
        // message.
        if (card == null || !card.getString("userId").equals(uid(user))) throw new MallServer.Fail("请选择银行卡");
        if (card.optInt("UserStatus") != 1) throw new MallServer.Fail("该银行卡未通过审核");
        // The amount is rounded to cents before any check, so every comparison and the ledger use
        // the same value.
        double price = money(req.dbl(0, "Price"));
        int min = config("walletConfig").optInt("MinWithdraw");
        if (price <= 0) throw new MallServer.Fail("提现金额必须大于0");
        if (price < min) throw new MallServer.Fail("满" + min + "元才可以提现哟");
        if (price > user.optDouble("Cash", 0)) throw new MallServer.Fail("提现金额不能大于可用余额");
        // Withdrawing moves money from Cash to LockedCash. For example, Cash 200 and Price 150
        // give Cash 50 and LockedCash 150. The ledger records −150.
        user.put("Cash", money(user.optDouble("Cash", 0) - price)).put("LockedCash", money(user.optDouble("LockedCash", 0) + price));
        cash(user, -price, "WITHDRAW", "申请提现（" + card.optString("BankName") + "）", "");
        return null;
    }

    /** 充值订单：创建后待支付（第三方支付替身不会让它变为已支付）。 */
    private Object recharge(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        // The amount is rounded to cents and must be above 0 and below 10000000.
        double amount = money(req.dbl(0, "rechargeMoney"));
        if (amount <= 0) throw new MallServer.Fail("请输入充值金额");
        if (amount >= 10000000) throw new MallServer.Fail("充值金额不能大于一千万");
        JSONObject order = new JSONObject().put("RechargeOrderNumber", newNumber("R")).put("userId", uid(user))
                .put("RechargeAmount", amount).put("Status", 0).put("CreateTime", s.time());
        s.list("rechargeOrders").put(order);
        return arr(new JSONObject().put("RechargeOrderNumber", order.getString("RechargeOrderNumber")).put("RechargeAmount", amount));
    }

    // ======================================== 优惠券 ========================================

    /** 我的优惠券：num 1 未使用（未过期）、2 已使用、3 已过期（未使用且过了截止日）。 */
    private Object myCoupons(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        String num = req.str("num");
        JSONArray out = new JSONArray();
        for (JSONObject item : s.rows("userCoupons", "userId", uid(user))) {
            // Dates are compared as strings against s.today(). This works only if both use the
            // same fixed-width, year-first format.
            boolean used = item.optInt("Status") == 1, expired = template(item).optString("StrValidateEnd").compareTo(s.today()) < 0;
            // num "2" selects used coupons and "3" selects unused expired ones. Any other value,
            // such as "1" or empty, selects unused coupons that have not expired.
            if ("2".equals(num) ? used : "3".equals(num) ? !used && expired : !used && !expired) out.put(couponView(item));
        }
        return out;
    }

    /** 本次结算可用的券：未使用、在有效期内、商品金额达到门槛。 */
    private JSONArray usableCoupons(JSONObject user, double goods) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject item : s.rows("userCoupons", "userId", uid(user))) if (usable(item, goods)) out.put(couponView(item));
        return out;
    }

    private boolean usable(JSONObject item, double goods) throws JSONException {
        JSONObject c = template(item);
        // A coupon is usable when it is unused, start ≤ today ≤ end, and goods > 0 and goods ≥
        // MinMoney. For example, with MinMoney 100, goods of 99.5 fail.
        return item.optInt("Status") == 0 && c.optString("StrValidateStart").compareTo(s.today()) <= 0
                && c.optString("StrValidateEnd").compareTo(s.today()) >= 0 && goods > 0 && goods >= c.optDouble("MinMoney", 0);
    }

    /** couponItemId 为 "0"/空 时不用券；否则须是本人可用的券。 */
    private JSONObject couponItem(JSONObject user, String id, double goods) throws Exception {
        // An empty id or "0" means no coupon. Any other id must name this user's usable coupon, or
        // the call fails.
        if (id.isEmpty() || "0".equals(id)) return null;
        JSONObject item = s.find("userCoupons", "Id", id);
        if (item == null || !item.getString("userId").equals(uid(user)) || !usable(item, goods)) throw new MallServer.Fail("该优惠券不可用");
        return item;
    }

    private JSONObject template(JSONObject item) throws JSONException {
        // A missing template gives an empty object, so every opt read falls back to its default
        // value.
        JSONObject c = s.find("coupons", "Id", item.optString("CouponId"));
        return c == null ? new JSONObject() : c;
    }

    private JSONObject couponView(JSONObject item) throws JSONException {
        JSONObject c = template(item);
        int type = c.optInt("DiscountType");
        return new JSONObject().put("Id", item.getString("Id")).put("CouponId", c.optString("Id"))
                .put("CouponName", c.optString("CouponName")).put("DiscountTypeName", type == 0 ? "满减券" : "折扣券")
                .put("StrValidateStart", c.optString("StrValidateStart")).put("StrValidateEnd", c.optString("StrValidateEnd"))
                .put("CouponDesc", c.optString("CouponDesc")).put("DiscountType", type)
                .put("DiscountMoney", c.optDouble("DiscountMoney", 0)).put("DiscountPercent", c.optInt("DiscountPercent"));
    }

    private Object exchangeableCoupons() throws JSONException {
        JSONArray out = new JSONArray();
        // Only templates with ChangePoint above 0 and an end date not yet passed are offered. The
        // start date is not checked here.
        for (JSONObject c : s.rows("coupons"))
            if (c.optInt("ChangePoint") > 0 && c.optString("StrValidateEnd").compareTo(s.today()) >= 0)
                out.put(new JSONObject().put("Id", c.getString("Id")).put("Name", c.optString("CouponName"))
                        .put("DiscountMoney", c.optDouble("DiscountMoney", 0)).put("StrValidateStart", c.optString("StrValidateStart"))
                        .put("StrValidateEnd", c.optString("StrValidateEnd")).put("ChangePoint", c.getInt("ChangePoint")));
        return out;
    }

    /** 积分兑换优惠券：point 为 "积分/券模板Id"，所需积分以模板为准。 */
    private Object exchangeCoupon(MallServer.Request req) throws Exception {
        JSONObject user = login(req);
        String point = req.str("point");
        // The template id is the text after the first '/'. For example, "500/7" gives "7". Without
        // a '/', indexOf gives −1, so the whole string is used as the id.
        JSONObject c = s.find("coupons", "Id", point.substring(point.indexOf('/') + 1));
        if (c == null || c.optInt("ChangePoint") <= 0 || c.optString("StrValidateEnd").compareTo(s.today()) < 0)
            throw new MallServer.Fail("该优惠券不能兑换");
        // The cost comes from the template's ChangePoint. The number before '/' in the request is
        // ignored.
        int cost = c.getInt("ChangePoint");
        if (user.optInt("Points") < cost) throw new MallServer.Fail("您的积分不足");
        // Points are deducted before the user coupon row is added. Both steps happen only after
        // the balance check has passed.
        s.points(user, -cost, "积分兑换优惠券");
        s.list("userCoupons").put(new JSONObject().put("Id", String.valueOf(s.nextId("userCoupons"))).put("userId", uid(user))
                .put("CouponId", c.getString("Id")).put("Status", 0).put("UseOrderNum", "").put("CreateTime", s.time()));
        return new MallServer.Reply("兑换成功", null);
    }

    // ======================================== 共用小工具 ========================================

    private JSONObject login(MallServer.Request req) throws Exception {
        // Every handler that needs a user goes through here, so a missing user always fails with
        // "请先登录" before any change.
        JSONObject user = s.user(req);
        if (user == null) throw new MallServer.Fail("请先登录");
        return user;
    }

    private static String uid(JSONObject user) {
        // optString gives "" for a user without userId. Such a user would match only rows whose
        // userId is also empty.
        return user.optString("userId");
    }

    private JSONObject product(String id) throws Exception {
        JSONObject p = s.find("products", "Id", id);
        if (p == null) throw new MallServer.Fail("商品不存在");
        return p;
    }

    private static JSONObject sku(JSONObject p, String skuId) throws JSONException {
        // The result is null when the product has no Skus, when skuId is empty, or when no SKU id
        // matches.
        JSONArray skus = p.optJSONArray("Skus");
        for (int i = 0; skus != null && !skuId.isEmpty() && i < skus.length(); i++)
            if (skus.getJSONObject(i).optString("ProductSKU_Id").equals(skuId)) return skus.getJSONObject(i);
        return null;
    }

    private static int stock(JSONObject p, JSONObject sku) {
        // The SKU's Stock is used when a SKU matched, and the product's Stock otherwise. A missing
        // field reads as 0.
        return sku != null ? sku.optInt("Stock") : p.optInt("Stock");
    }

    /** 单价：积分商品（ProductType 3）不收现金，只计积分（MaxDiscountNum）与运费。 */
    private static double unitPrice(JSONObject p, JSONObject sku) {
        // ProductType defaults to 2. Only type 3 gets price 0.
        if (p.optInt("ProductType", 2) == 3) return 0;
        // The SKU's ShowPrice wins when present, and the price is rounded to cents.
        return money(sku != null && sku.has("ShowPrice") ? sku.optDouble("ShowPrice", 0) : p.optDouble("ShowPrice", 0));
    }

    /** 库存增减（规格与商品同时），销量反向变化。 */
    private void changeStock(String productId, String skuId, int delta) throws JSONException {
        JSONObject p = s.find("products", "Id", productId);
        if (p == null) return;
        JSONObject sku = sku(p, skuId);
        // The SKU and the product are adjusted by the same delta. Sales moves the opposite way,
        // floored at 0. For example, delta −2 takes Stock from 10 to 8 and Sales from 5 to 7.
        if (sku != null) sku.put("Stock", sku.optInt("Stock") + delta);
        p.put("Stock", p.optInt("Stock") + delta).put("Sales", Math.max(0, p.optInt("Sales") - delta));
    }

    private String shopName(String vendorId) throws JSONException {
        JSONObject shop = s.find("shops", "Id", vendorId);
        // An unknown vendor gives an empty shop name instead of failing.
        return shop == null ? "" : shop.optString("ShopName");
    }

    /** 收货地址：id 为 "0"/空 时取默认地址（没有默认时取第一条）。 */
    private JSONObject address(JSONObject user, String id) throws JSONException {
        JSONObject found = null;
        for (JSONObject a : s.rows("addresses", "userId", uid(user))) {
            // When an id is given, only an exact match is returned, and otherwise null. The
            // default fallback is used only when the id is empty or "0".
            if (!id.isEmpty() && !"0".equals(id)) {
                if (a.optString("Id").equals(id)) return a;
            } else if (found == null || a.optBoolean("isDefault") && !found.optBoolean("isDefault")) found = a;
        }
        return found;
    }

    private void cash(JSONObject user, double amount, String type, String remark, String fromUserId) throws JSONException {
        // The amount is rounded to cents and kept signed. Payments and withdrawals are negative,
        // while commissions are positive.
        s.list("cashLedger").put(new JSONObject().put("userId", uid(user)).put("Amount", money(amount)).put("Type", type)
                .put("Remark", remark).put("CreateTime", s.time()).put("FromUserId", fromUserId));
    }

    private String newNumber(String prefix) {
        // The number is the prefix, then the time as yyyyMMddHHmmss, then a three-digit counter.
        // seq 7 gives "007" and seq 1000 gives "000".
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(s.now())) + String.format("%03d", ++seq % 1000);
    }

    private JSONObject config(String name) {
        // A missing config section gives an empty object, so callers can chain opt reads without
        // null checks.
        JSONObject c = s.data.optJSONObject(name);
        return c == null ? new JSONObject() : c;
    }

    private static List<JSONObject> newestFirst(List<JSONObject> rows) {
        // The given list is sorted in place and also returned. The sort is descending by
        // CreateTime as a string, then by OrderNum. This orders correctly only if CreateTime
        // strings sort in time order.
        rows.sort(Comparator.comparing((JSONObject r) -> r.optString("CreateTime")).thenComparing(r -> r.optString("OrderNum")).reversed());
        return rows;
    }

    private static String first(String a, String b) {
        // Both null and empty count as missing, and the method then falls back to b.
        return a == null || a.isEmpty() ? b : a;
    }

    static double money(double v) {
        // Rounds half up to cents. For example, 118.456 becomes 11845.6, rounds to 11846, and
        // gives 118.46.
        return Math.round(v * 100) / 100.0;
    }

    static String fmt(double v) {
        // The amount is formatted with exactly two decimals, as the strCashAmount text in
        // cashLedger.
        return String.format("%.2f", v);
    }
}
