/*
 * Stand-in backend (not the real service): the Product actions of the app's .asmx services — home-page ad slots,
 * category tree, product lists, search, detail with specs and SKUs, comments, hot words and product favourites.
 * The list helpers (filter, sort, product page, product row) are shared with ShopActions.
 */
package mallserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class ProductActions {
    static final String P = "/ProudctWebService.asmx/";

    /** Sort orders of GetProductList's OrderType (Sequence true = ascending, false = descending). */
    static final int ORDER_SALES = 1, ORDER_NEWEST = 2, ORDER_PRICE = 3;

    static void register(MallServer server) {
        Store store = server.store;

        // 首页: one object carrying HomePage's keys, built from the ad slots
        server.on(P + "GetHomePageAdContentList", req -> {
            JSONObject home = new JSONObject();
            JSONObject top = plateByKey(store, "TopBanner");
            home.put("AdTopBanner", new JSONObject().put("AdContentList", ads(top)));
            home.put("AdAppMenu", ads(plateByKey(store, "AppMenu")));
            for (int f = 3; f <= 8; f++) {
                JSONObject plate = plateByKey(store, "F" + f);
                JSONArray list = new JSONArray();
                for (JSONObject p : plateProducts(store, plate)) {
                    list.put(row(p).put("Type", "ProductDetail").put("ParamValue", p.optString("Id")));
                }
                home.put((f % 2 == 1 ? "AdProductGroupF" : "AdImageF") + f,
                        new JSONObject().put("Title", plate == null ? "" : plate.optString("Title")).put("ProductList", list));
            }
            return new JSONArray().put(home);
        });

        // 广告位(栏目)下的商品, 分页
        server.on(P + "GetAdContentByPlateInfoIdList", req -> {
            JSONObject plate = store.find("homeAds", "Id", req.str("PlateInfoId"));
            return productPage(plateProducts(store, plate), req);
        });

        // 广告位的轮播广告
        server.on(P + "GetShopInShopPageAdContentList", req -> ads(store.find("homeAds", "Id", req.str("plateInfoId"))));

        // 积分专区: 积分商品和可用积分抵扣的商品
        server.on(P + "AreaToPoint", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject p : store.rows("products")) {
                if (p.optInt("ProductType") == 3 || p.optInt("MaxDiscountNum") > 0) list.add(p);
            }
            return productPage(list, req);
        });

        // 商品列表: 分类(含下级)、关键字、排序、分页
        server.on(P + "GetProductList", req -> {
            List<JSONObject> list = products(store, "", req.str("StrCategoryIds"), "", req.str("KeyWords"));
            sort(list, req.num(ORDER_NEWEST, "OrderType"), req.bool("Sequence"));
            return productPage(list, req);
        });

        // 搜索: keys "2" 搜店铺, 其他搜商品
        server.on(P + "SearchProduct", req -> {
            String keyword = req.str("keywords");
            if (!keyword.isEmpty() && req.num(1, "pageIndex", "currentPage") <= 1) countHotWord(store, keyword);
            List<JSONObject> shops = new ArrayList<>();
            for (JSONObject shop : store.rows("shops")) {
                if (shop.optString("ShopName").toLowerCase().contains(keyword.toLowerCase())) shops.add(shop);
            }
            JSONObject result = new JSONObject();
            if ("2".equals(req.str("keys"))) {
                result.put("Vendors", ShopActions.shopRows(Store.page(shops, req)));
            } else {
                List<JSONObject> list = products(store, req.str("VendorId", "ShopId"), req.str("StrCategoryIds"), "", keyword);
                sort(list, req.num(ORDER_NEWEST, "OrderType"), req.bool("Sequence"));
                result.put("Products", productPage(list, req)).put("Vendors", ShopActions.shopRows(Store.page(shops, req)));
            }
            return new JSONArray().put(result);
        });

        // 热门搜索词
        server.on(P + "FireSearch", req -> {
            List<JSONObject> words = store.rows("hotWords");
            words.sort(Comparator.comparingInt((JSONObject w) -> -w.optInt("Count")));
            return new JSONArray(words);
        });

        // 商品详情
        server.on(P + "GetProductById", req -> {
            String id = req.str("proId", "ProductId");
            JSONObject p = store.find("products", "Id", id);
            if (p == null) throw new MallServer.Fail("该商品不存在或已下架");
            JSONObject info = new JSONObject(p.toString());
            info.remove("Skus");
            JSONObject shop = store.find("shops", "Id", p.optString("VendorId"));
            List<JSONObject> comments = comments(store, id);
            info.put("productPicList", new JSONArray().put(new JSONObject().put("Path", p.optString("ProductPic"))))
                    .put("totalSum", comments.size()).put("Score", score(p, comments))
                    .put("VendorPic", shop == null ? "" : shop.optString("LogoPath"))
                    .put("StoreName", shop == null ? "" : shop.optString("ShopName"));
            JSONObject user = store.user(req);
            info.put("userAttentionCount", user != null && favourite(store, user, id) != null ? 1 : 0);
            JSONObject sku = defaultSku(p);
            Set<String> checked = new HashSet<>();
            if (sku != null) {
                info.put("ProductSKU_Id", sku.optString("ProductSKU_Id")).put("Stock", sku.optInt("Stock"))
                        .put("ShowPrice", sku.opt("ShowPrice")).put("MarketPrice", sku.opt("MarketPrice"));
                for (String v : sku.optString("SpecValue").split(",")) checked.add(v);
            }
            JSONArray specs = info.optJSONArray("SpecLst");
            for (int i = 0; specs != null && i < specs.length(); i++) {
                JSONArray values = specs.getJSONObject(i).getJSONArray("svLst");
                for (int j = 0; j < values.length(); j++) {
                    JSONObject v = values.getJSONObject(j);
                    v.put("IsChecked", checked.contains(v.optString("Id")));
                }
            }
            if (specs == null) info.put("SpecLst", new JSONArray());
            return new JSONArray().put(info);
        });

        // 按选中的规格值取 SKU
        server.on(P + "PSkuSpec", req -> {
            JSONObject p = store.find("products", "Id", req.str("ProductId"));
            if (p == null) throw new MallServer.Fail("该商品不存在或已下架");
            JSONArray skus = p.optJSONArray("Skus");
            for (int i = 0; skus != null && i < skus.length(); i++) {
                JSONObject sku = skus.getJSONObject(i);
                if (sku.optString("SpecValue").equals(req.str("SpecValue"))) {
                    return new JSONArray().put(new JSONObject().put("ProductSKU_Id", sku.optString("ProductSKU_Id"))
                            .put("Stock", sku.optInt("Stock")).put("ProductPic", p.optString("ProductPic"))
                            .put("SalesName", p.optString("SalesName")).put("MarketPrice", sku.opt("MarketPrice"))
                            .put("ShowPrice", sku.opt("ShowPrice")).put("ProductType", p.optInt("ProductType"))
                            .put("MaxDiscountNum", p.optInt("MaxDiscountNum")));
                }
            }
            throw new MallServer.Fail("该规格暂无商品");
        });

        // 猜你喜欢: 同分类的其他商品
        server.on(P + "GetProductCategoryNotInId", req -> {
            JSONObject p = store.find("products", "Id", req.str("ProductId"));
            JSONArray out = new JSONArray();
            int top = req.num(9, "Top");
            for (JSONObject other : store.rows("products")) {
                if (p != null && out.length() < top && other.optString("CategoryId").equals(p.optString("CategoryId"))
                        && !other.optString("Id").equals(p.optString("Id"))) {
                    out.put(row(other));
                }
            }
            return out;
        });

        // 商品评论列表, 新的在前
        server.on(P + "GetProductCommentList", req -> new JSONArray(Store.page(comments(store, req.str("productId", "proId")), req)));

        // 订单评价: 为订单中的商品添加评论, 然后把订单标为已评价(IsEvaluate)
        server.on(P + "AddProductComment", req -> {
            JSONObject user = store.user(req);
            if (user == null) throw new MallServer.Fail("请先登录");
            JSONObject order = store.find("orders", "OrderNum", req.str("OrderNum"));
            if (order == null || !order.optString("userId").equals(user.optString("userId"))) {
                throw new MallServer.Fail("订单不存在");
            }
            if (order.optBoolean("IsEvaluate")) throw new MallServer.Fail("该订单已评价");
            JSONArray items = req.list("CommentList");
            if (items.length() == 0) items.put(req.params);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                store.list("comments").put(new JSONObject().put("Id", String.valueOf(store.nextId("comments")))
                        .put("ProductId", item.optString("ProductId")).put("OrderNum", order.optString("OrderNum"))
                        .put("userId", user.optString("userId")).put("UserName", user.optString("UserName"))
                        .put("NickName", user.optString("NickName")).put("Photo", user.optString("Photo"))
                        .put("Content", item.optString("Content")).put("Score", item.optInt("Score", 5))
                        .put("CreateTime", store.time()));
            }
            order.put("IsEvaluate", true);
            return new MallServer.Reply("评价成功", null);
        });

        // 三级分类
        server.on("/ProudctCategroyWebService.asmx/GetProudctCategroyList", req -> categoryTree(store, "0"));

        // 收藏商品: 同一调用添加或取消
        server.on("/UserWebService.asmx/AddUserAttention", req -> {
            JSONObject user = store.user(req);
            if (user == null) throw new MallServer.Fail("请先登录");
            String id = req.str("proId");
            if (store.find("products", "Id", id) == null) throw new MallServer.Fail("该商品不存在或已下架");
            JSONObject fav = favourite(store, user, id);
            if (fav != null) {
                store.remove("favourites", fav);
                return new MallServer.Reply("取消收藏成功", null);
            }
            store.list("favourites").put(new JSONObject().put("Id", String.valueOf(store.nextId("favourites")))
                    .put("userId", user.optString("userId")).put("ProductId", id).put("CreateTime", store.time()));
            return new MallServer.Reply("收藏成功", null);
        });

        // 我收藏的商品, 新的在前
        server.on("/UserWebService.asmx/GetUserAttention", req -> {
            JSONObject user = store.user(req);
            List<JSONObject> list = new ArrayList<>();
            JSONArray favs = store.list("favourites");
            for (int i = favs.length() - 1; user != null && i >= 0; i--) {
                JSONObject fav = favs.getJSONObject(i);
                JSONObject p = store.find("products", "Id", fav.optString("ProductId"));
                if (p != null && fav.optString("userId").equals(user.optString("userId"))) {
                    list.add(row(p).put("Id", fav.optString("Id")).put("price", p.opt("ShowPrice"))
                            .put("Path", server.image(p.optString("ProductPic"), "product" + p.optString("Id") + ".jpg"))
                            .put("ProductPoint", p.optInt("MaxDiscountNum")));
                }
            }
            return new JSONArray(Store.page(list, req));
        });

        server.on("/UserWebService.asmx/DeleteUserAttentionById", req -> {
            JSONObject fav = store.find("favourites", "Id", req.str("Id"));
            if (fav == null) throw new MallServer.Fail("该收藏不存在");
            store.remove("favourites", fav);
            return new MallServer.Reply("删除成功", null);
        });
    }

    // ---------------- shared helpers ----------------

    /** One page of products as list rows. */
    static JSONArray productPage(List<JSONObject> products, MallServer.Request req) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject p : Store.page(products, req)) out.put(row(p));
        return out;
    }

    /** The row every product list reads, under the names the different screens use. */
    static JSONObject row(JSONObject p) throws JSONException {
        Object price = p.opt("ShowPrice"), market = p.opt("MarketPrice");
        return new JSONObject().put("ProductId", p.optString("Id")).put("ProductName", p.optString("ProductName"))
                .put("SalesName", p.optString("SalesName")).put("Title", p.optString("SalesName"))
                .put("ProductPic", p.optString("ProductPic")).put("Path", p.optString("ProductPic"))
                .put("Price", price).put("ShowPrice", price)
                .put("MarketPrice", market).put("marketPice", market).put("MarketingPrice", market)
                .put("ProductType", p.optInt("ProductType")).put("MaxDiscountNum", p.optInt("MaxDiscountNum"))
                .put("DiscountRate", p.optInt("MaxDiscountNum")).put("Stock", p.optInt("Stock"))
                .put("Sales", p.optInt("Sales")).put("VendorId", p.optString("VendorId"));
    }

    /** Products of a shop (or all), in categories (with their descendants), shop categories and matching a keyword. */
    static List<JSONObject> products(Store store, String vendorId, String categoryIds, String shopTypeIds, String keyword)
            throws JSONException {
        Set<String> categories = descendants(store, categoryIds);
        Set<String> shopTypes = ids(shopTypeIds);
        String word = keyword.toLowerCase();
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : store.rows("products")) {
            if ((vendorId.isEmpty() || vendorId.equals(p.optString("VendorId")))
                    && (categories.isEmpty() || categories.contains(p.optString("CategoryId")))
                    && (shopTypes.isEmpty() || shopTypes.contains(p.optString("ShopTypeId")))
                    && (p.optString("ProductName").toLowerCase().contains(word)
                    || p.optString("SalesName").toLowerCase().contains(word))) {
                list.add(p);
            }
        }
        return list;
    }

    /** Sorts by newest / sales / price, ascending when asked; ties by id. */
    static void sort(List<JSONObject> list, int orderType, boolean ascending) {
        Comparator<JSONObject> by;
        if (orderType == ORDER_NEWEST) by = Comparator.comparing((JSONObject p) -> p.optString("CreateTime"));
        else if (orderType == ORDER_PRICE) by = Comparator.comparingDouble((JSONObject p) -> p.optDouble("ShowPrice", 0));
        else by = Comparator.comparingInt((JSONObject p) -> p.optInt("Sales"));
        if (!ascending) by = by.reversed();
        list.sort(by.thenComparingInt(p -> p.optInt("Id")));
    }

    static Set<String> ids(String text) {
        Set<String> set = new HashSet<>();
        for (String id : text.split(",")) if (!id.trim().isEmpty()) set.add(id.trim());
        return set;
    }

    static Set<String> descendants(Store store, String categoryIds) throws JSONException {
        Set<String> set = ids(categoryIds);
        for (int size = -1; size != set.size(); ) {
            size = set.size();
            for (JSONObject c : store.rows("categories")) {
                if (set.contains(c.optString("ParentId"))) set.add(c.optString("Id"));
            }
        }
        return set;
    }

    static JSONArray categoryTree(Store store, String parentId) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject c : store.rows("categories")) {
            if (c.optString("ParentId").equals(parentId)) {
                out.put(new JSONObject().put("id", c.optString("Id")).put("name", c.optString("Name"))
                        .put("CategotyMobilePic", c.optString("CategotyMobilePic"))
                        .put("SubCategoryList", categoryTree(store, c.optString("Id"))));
            }
        }
        return out;
    }

    static JSONObject plateByKey(Store store, String key) throws JSONException {
        return store.find("homeAds", "Key", key);
    }

    /** The stored products of an ad slot, in slot order. */
    static List<JSONObject> plateProducts(Store store, JSONObject plate) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray ids = plate == null ? null : plate.optJSONArray("ProductIds");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject p = store.find("products", "Id", ids.getString(i));
            if (p != null) list.add(p);
        }
        return list;
    }

    /** The ads of a slot, with the image and jump keys every banner and menu reads. */
    static JSONArray ads(JSONObject plate) throws JSONException {
        JSONArray out = new JSONArray();
        JSONArray ads = plate == null ? null : plate.optJSONArray("Ads");
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject a = ads.getJSONObject(i);
            out.put(new JSONObject().put("ImagePath", a.optString("ImagePath")).put("Path", a.optString("ImagePath"))
                    .put("Type", a.optString("Type")).put("RedirectKey", a.optString("Type"))
                    .put("ParamValue", a.optString("ParamValue")).put("Title", a.optString("Title")));
        }
        return out;
    }

    /** The SKU shown first: the first one in stock, else the first. */
    static JSONObject defaultSku(JSONObject p) throws JSONException {
        JSONArray skus = p.optJSONArray("Skus");
        if (skus == null || skus.length() == 0) return null;
        for (int i = 0; i < skus.length(); i++) if (skus.getJSONObject(i).optInt("Stock") > 0) return skus.getJSONObject(i);
        return skus.getJSONObject(0);
    }

    static List<JSONObject> comments(Store store, String productId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = store.list("comments");
        for (int i = all.length() - 1; i >= 0; i--) {
            if (all.getJSONObject(i).optString("ProductId").equals(productId)) list.add(all.getJSONObject(i));
        }
        return list;
    }

    /** The average comment score, or the product's own score while it has none. */
    static int score(JSONObject p, List<JSONObject> comments) {
        if (comments.isEmpty()) return p.optInt("Score");
        double sum = 0;
        for (JSONObject c : comments) sum += c.optInt("Score");
        return (int) Math.round(sum / comments.size());
    }

    static JSONObject favourite(Store store, JSONObject user, String productId) throws JSONException {
        for (JSONObject fav : store.rows("favourites")) {
            if (fav.optString("userId").equals(user.optString("userId")) && fav.optString("ProductId").equals(productId)) {
                return fav;
            }
        }
        return null;
    }

    static void countHotWord(Store store, String keyword) throws JSONException {
        JSONObject word = store.find("hotWords", "Name", keyword);
        if (word == null) {
            store.list("hotWords").put(new JSONObject().put("Id", String.valueOf(store.nextId("hotWords")))
                    .put("Name", keyword).put("Count", 1));
        } else {
            word.put("Count", word.optInt("Count") + 1);
        }
    }
}
