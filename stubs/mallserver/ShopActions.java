/*
 * Stand-in backend (not the real service): the Shop actions of the app's .asmx services — shop home page and
 * details, the shop's own categories and products, activity shop lists, and following shops.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class ShopActions {
    static final String S = "/ShopWebService.asmx/";

    static void register(MallServer server) {
        Store store = server.store;

        // 店铺首页: 关注状态、轮播、新品/热销/积分三栏
        server.on(S + "ShopHomeTemplate", req -> {
            JSONObject shop = shop(store, req.str("StoreID"));
            List<JSONObject> all = ProductActions.products(store, shop.optString("Id"), "", "", "");
            List<JSONObject> points = new ArrayList<>();
            for (JSONObject p : all) if (p.optInt("ProductType") == 3 || p.optInt("MaxDiscountNum") > 0) points.add(p);
            JSONObject contents = new JSONObject();
            String[] titles = {"新品上架", "热销推荐", "积分兑换"};
            for (int f = 1; f <= 3; f++) {
                List<JSONObject> list = new ArrayList<>(f == 3 ? points : all);
                ProductActions.sort(list, f == 1 ? ProductActions.ORDER_NEWEST : ProductActions.ORDER_SALES, false);
                JSONArray items = new JSONArray();
                for (JSONObject p : list.subList(0, Math.min(4, list.size()))) {
                    items.put(new JSONObject().put("ProductContentID", p.optString("Id"))
                            .put("ProductName", p.optString("SalesName")).put("ImagePath", server.image(p.optString("ProductPic"), "product" + p.optString("Id") + ".jpg"))
                            .put("Price", p.opt("ShowPrice")).put("AuthType", p.optInt("ProductType"))
                            .put("MaxDiscontRate", p.optInt("MaxDiscountNum")));
                }
                contents.put("F" + f + "TitleType", titles[f - 1]).put("F" + f + "ProductContents", items);
            }
            return new JSONArray().put(new JSONObject().put("IsCollection", follow(store, req, shop) != null)
                    .put("AuthTypeID", shop.optInt("AuthTypeID")).put("StoreName", shop.optString("ShopName"))
                    .put("ShopFeature", shop.optString("ShopFeature")).put("ShopMainImage", server.image(shop.optString("ShopMainImage"), "shop" + shop.optString("Id") + ".png"))
                    .put("Score", shop.optInt("Score")).put("Banner", ProductActions.ads(shop))
                    .put("HomeContents", contents));
        });

        // 店铺详情
        server.on(S + "ShopInfo", req -> {
            JSONObject shop = shop(store, req.str("storeID"));
            List<JSONObject> all = ProductActions.products(store, shop.optString("Id"), "", "", "");
            int hot = 0, fresh = 0;
            for (JSONObject p : all) {
                if (p.optInt("Sales") >= 100) hot++;
                if (p.optBoolean("IsNew")) fresh++;
            }
            return new JSONArray().put(new JSONObject().put("IsAddVendor", follow(store, req, shop) != null)
                    .put("startNum", shop.optInt("Score")).put("VendorType", shop.optInt("VendorModelType"))
                    .put("allProductNum", all.size()).put("hotProductNum", hot).put("newProductNum", fresh)
                    .put("LegalAdress", shop.optString("LegalAdress")).put("BusinessTime", shop.optString("BusinessTime"))
                    .put("LegalNumber", shop.optString("LegalNumber")).put("VendorInfo", shop.optString("VendorInfo"))
                    .put("ShopFeatures", shop.optString("ShopFeature")).put("ShopName", shop.optString("ShopName"))
                    .put("WapLogoPath", shop.optString("LogoPath")));
        });

        // 店铺自己的商品分类
        server.on(S + "ShopTypeContents", req -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : store.rows("shopTypes")) {
                if (t.optString("VendorId").equals(req.str("storeID"))) {
                    out.put(new JSONObject().put("ShopTypeID", t.optString("ShopTypeID")).put("ShopTypeName", t.optString("ShopTypeName")));
                }
            }
            return out;
        });

        // 店铺商品: 按店铺分类、关键字, 排序同 GetProductList
        server.on(S + "ShopTypeSearchProduct", req -> {
            List<JSONObject> list = ProductActions.products(store, req.str("VendorId"), "", req.str("StrCategoryIds"), req.str("KeyWords"));
            ProductActions.sort(list, req.num(ProductActions.ORDER_SALES, "OrderType"), req.bool("Sequence"));
            return ProductActions.productPage(list, req);
        });

        // 活动(广告位)下的店铺
        server.on("/VendorWebService.asmx/GetActivityVendor", req -> {
            JSONObject plate = store.find("homeAds", "Id", req.str("Id"));
            return shopRows(Store.page(plateShops(store, plate), req));
        });

        // 店中店: 分组的店铺
        server.on("/VendorWebService.asmx/GetActivityVendorLestPage", req -> {
            List<JSONObject> groups = new ArrayList<>();
            for (JSONObject plate : store.rows("homeAds")) {
                if ("ShopGroup".equals(plate.optString("Key"))) groups.add(plate);
            }
            JSONArray out = new JSONArray();
            for (JSONObject plate : Store.page(groups, req)) {
                out.put(new JSONObject().put("Name", plate.optString("Title")).put("shopSeachLst", shopRows(plateShops(store, plate))));
            }
            return out;
        });

        // 关注店铺
        server.on("/UserWebService.asmx/Bookmark", req -> {
            JSONObject user = store.user(req);
            if (user == null) throw new MallServer.Fail("请先登录");
            JSONObject shop = shop(store, req.str("VendorId"));
            if (follow(store, req, shop) == null) {
                store.list("shopFollows").put(new JSONObject().put("Id", String.valueOf(store.nextId("shopFollows")))
                        .put("userId", user.optString("userId")).put("VendorId", shop.optString("Id")).put("CreateTime", store.time()));
            }
            return null;
        });

        // 取消关注
        server.on("/UserWebService.asmx/CancelStore", req -> {
            if (store.user(req) == null) throw new MallServer.Fail("请先登录");
            JSONObject row = follow(store, req, shop(store, req.str("VendorId")));
            if (row != null) store.remove("shopFollows", row);
            return null;
        });

        // 我关注的店铺, 新的在前
        server.on("/UserWebService.asmx/GetCollectVendor", req -> {
            JSONObject user = store.user(req);
            List<JSONObject> shops = new ArrayList<>();
            JSONArray follows = store.list("shopFollows");
            for (int i = follows.length() - 1; user != null && i >= 0; i--) {
                JSONObject row = follows.getJSONObject(i);
                JSONObject shop = store.find("shops", "Id", row.optString("VendorId"));
                if (shop != null && row.optString("userId").equals(user.optString("userId"))) shops.add(shop);
            }
            JSONArray rows = shopRows(Store.page(shops, req));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                row.put("VendorLogo", server.image(row.optString("VendorLogo"), "shop" + row.optString("VendorId") + ".png"));
            }
            return rows;
        });
    }

    static JSONObject shop(Store store, String id) throws Exception {
        JSONObject shop = store.find("shops", "Id", id);
        if (shop == null) throw new MallServer.Fail("该店铺不存在");
        return shop;
    }

    /** The request's user's follow of the shop; null for a guest or no follow. */
    static JSONObject follow(Store store, MallServer.Request req, JSONObject shop) throws JSONException {
        JSONObject user = store.user(req);
        for (JSONObject row : store.rows("shopFollows")) {
            if (user != null && row.optString("userId").equals(user.optString("userId"))
                    && row.optString("VendorId").equals(shop.optString("Id"))) {
                return row;
            }
        }
        return null;
    }

    static List<JSONObject> plateShops(Store store, JSONObject plate) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = plate == null ? null : plate.optJSONArray("ShopIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject shop = store.find("shops", "Id", ids.getString(i));
            if (shop != null) list.add(shop);
        }
        return list;
    }

    /** The row every shop list reads, under the names the different screens use. */
    static JSONArray shopRows(List<JSONObject> shops) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : shops) {
            out.put(new JSONObject().put("Id", s.optString("Id")).put("ShopId", s.optString("Id")).put("VendorId", s.optString("Id"))
                    .put("ShopName", s.optString("ShopName")).put("VendorName", s.optString("ShopName"))
                    .put("Logo", s.optString("LogoPath")).put("LogoPath", s.optString("LogoPath")).put("VendorLogo", s.optString("LogoPath"))
                    .put("VendorModelType", s.optInt("VendorModelType")).put("AuthTypeID", s.optInt("AuthTypeID"))
                    .put("Score", s.optInt("Score")).put("VendorCommon", s.optInt("Score")));
        }
        return out;
    }
}
