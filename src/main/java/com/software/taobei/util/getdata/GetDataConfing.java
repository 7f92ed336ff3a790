/*
 * Holds string literals for the app's web-service calls. Key_ constants hold field names, Action_
 * constants hold service paths of the form /Service.asmx/Method, and WebView_ constants hold page
 * paths that end in a query parameter awaiting its value. ip and ipH5 are the host bases. Many
 * Key_ values repeat, such as "data" and "userInfo", and several Action_ constants share one path,
 * so editing one constant leaves its twin unchanged. Most members are static final; a few are
 * plain static and can be reassigned at run time.
 */
package com.software.taobei.util.getdata;

/**
 * No constructor is declared and every member is static, so it is read only through the class
 * name, e.g. GetDataConfing.ip.
 */
public class GetDataConfing {
    /**
     * Action_Basic is just the leading slash that every Action_ path below also begins with.
     */
    public static final String Action_Basic="/";

    /**
     * Key_data holds "data", the most repeated Key_ value, so a key's value alone does not tell
     * which call it belongs to.
     */
    public final static String Key_data = "data";
    /**
     * Key_mainContentByPlateInfoIdList matches its path constant only in part; the path is in
     * Action_mainContentByPlateInfoId.
     */
    public final static String Key_mainContentByPlateInfoIdList = "data";
    public final static String Key_mainGetAdContentByplateinfo = "PlateKey";
    public final static String Key_proudctList = "conditions";
    /**
     * "productId" is shared by Key_proudctCommentList, Key_proudctCommentByProId and
     * Key_proudctInfoById.
     */
    public final static String Key_proudctCommentList = "productId";
    /**
     * Key_cashAccount and Key_userIntegralDetails both hold "selectMemberInfo".
     */
    public final static String Key_cashAccount = "selectMemberInfo";
    public final static String Key_shoppingUpdateShoppingCartProductAmountById = "updateAmount";
    public final static String Key_proudctAddCommentByProId = "addproComment";
    public final static String Key_proudctCommentByProId = "productId";
    public final static String Key_shoppingDeleteShoppingCartProduct = "shoppingId";
    public final static String Key_proudctInfoById = "productId";
    public final static String Key_shoppingAddShoppingCart = "addShopping";
    /**
     * Key_userid has no same-named Action_ partner in this class.
     */
    public final static String Key_userid = "userid";
    /**
     * "userInfo" recurs across the login, register, profile, password, message and recharge keys,
     * while the account lookups further down use "UserName", which differs in spelling and case.
     */
    public final static String Key_userLogin = "userInfo";
    public final static String Key_userReg = "userInfo";
    /**
     * Key_productconfing and Key_shoppingGetOrderByOrderNum both hold "OrderNum" with a capital O,
     * unlike "orderCreateTime".
     */
    public final static String Key_productconfing = "OrderNum";
    /**
     * Key_ShoppingUserCoupon, Key_concelShoppingUsedCoupon and Key_shoppingUsedCoupon all hold
     * "addorder", matching the three coupon paths in the shopping-cart block.
     */
    public final static String Key_ShoppingUserCoupon = "addorder";
    public final static String Key_concelShoppingUsedCoupon = "addorder";
    public final static String Key_shoppingUsedCoupon = "addorder";
    public final static String Key_shoppingGetOrderByOrderNum = "OrderNum";
    /**
     * "couponItem" is shared by Key_userSelectCouponItem, Key_userPointsforCpupons and
     * Key_userCouponBychangPoint.
     */
    public final static String Key_userSelectCouponItem = "couponItem";
    /**
     * Key_shoppingGetpaymoney holds this same "orderCreateTime" value.
     */
    public final static String Key_shoppingGetOrderByCreateTime = "orderCreateTime";
    /**
     * The cart-on-login key is "userShoppingCartList", which pairs by name with
     * Action_shoppingShoppingCartListByUserAccountOnLogin.
     */
    public final static String Key_shoppingShoppingCartListByUserAccountOnLogin = "userShoppingCartList";
    public final static String Key_proudctInfoByByproidandSpec = "data";
    public final static String Key_userIntegralDetails = "selectMemberInfo";
    public final static String Key_userGetUserInfoByuserName = "userInfo";
    public final static String Key_userUpdateHeaderPic = "userHeaderPic";
    public final static String Key_userAddressById = "addressbyid";
    public final static String Key_productAddUserAttention = "userInfo";
    public final static String Key_userGetUserAttentionByUsername = "data";
    public final static String Key_userProductCommentByusername = "productcomment";
    public final static String Key_userPointsforCpupons = "couponItem";
    public final static String Key_userUpdateUserInfo = "userInfo";
    public final static String Key_userUpdateUserPassword = "userInfo";
    /**
     * Key_userUserInfoPointTotalCashrealName and Key_userCashAccountByUsername both hold
     * "UserName".
     */
    public final static String Key_userUserInfoPointTotalCashrealName = "UserName";
    public final static String Key_userDeleteAddressById = "addressId";
    public final static String Key_userSendMessagePhone = "userInfo";
    public final static String Key_userYanzhengCode = "userInfo";
    public final static String Key_userSendMessage = "userInfo";
    public final static String Key_userUpdatepasswordByphotoanduserName = "data";
    public final static String Key_userUppasswordsendphone = "data";
    public final static String Key_userUpdatapwdphone = "userInfo";
    public final static String Key_userUpdateAddressById = "updateadresbyid";
    public final static String Key_userInserAddress = "inseradres";
    public final static String Key_userDeleteUserAttentionById = "data";
    public final static String Key_getBankCardList = "data";
    public final static String Key_goBandingBankCard = "data";
    public final static String Key_userSumitForgetphone = "userInfo";
    public final static String Key_userAddresslistByUsername = "addressbyuserid";
    public final static String Key_userCashAccountByUsername = "UserName";
    public final static String Key_userFeedBack = "userOpinion";
    public final static String Key_cashGetGoPay = "userInfo";
    /**
     * The two region keys use "ProvinceID" and "CityID" with a capital ID, while
     * Key_SubDistrictByDistrictId holds "DistrictId".
     */
    public final static String Key_userGetCityByProvinceID = "ProvinceID";
    public final static String Key_userGetDistrictByCityID = "CityID";
    public final static String Key_userCouponBychangPoint = "couponItem";
    public final static String Key_shoppingGetpaymoney = "orderCreateTime";
    public final static String Key_ReceiveGoods = "data";
    public final static String Key_CancelOrder = "data";
    public final static String Key_AllCoupon = "data";
    public final static String Key_ShopLikeList = "data";
    public final static String Key_CancelShopLike = "data";
    public final static String Key_ShopLike = "data";
    public final static String Key_CheckAppRegister = "data";
    /**
     * Key_ResultRegistView holds "Phone", one of the few capitalised key values.
     */
    public final static String Key_ResultRegistView = "Phone";
    public final static String Key_SumitForgetRegistPhone = "data";
    /**
     * Key_GetUserInfoByBasePeriods and Key_GetUserInfoByBaseCourse both hold "BaseCourse",
     * although their Action_ paths differ.
     */
    public final static String Key_GetUserInfoByBasePeriods = "BaseCourse";
    public final static String Key_GetUserInfoByBaseCourse = "BaseCourse";
    /**
     * Key_GetAddressIsDefault holds "addressDefault", and its Action_ partner points at the
     * SetAddressDefault method.
     */
    public final static String Key_GetAddressIsDefault = "addressDefault";
    public final static String Key_SubDistrictByDistrictId = "DistrictId";
    /**
     * Both shop keys hold "ShopVendorID", so they do not distinguish the ShopTypeContents and
     * ShopTypeSearchProduct calls.
     */
    public final static String Key_ShopTypeContents = "ShopVendorID";
    public final static String Key_ShopTypeSearchProduct = "ShopVendorID";
    public final static String Key_ShopHomeTemplate = "data";
    /**
     * Both student keys hold "User".
     */
    public final static String Key_ApplyStuduct = "User";
    public final static String Key_AreApplyStuduct = "User";

    // 接口地址
    public final static String ip = "https://api.mall.example";
    /**
     * ip above has no trailing slash and every Action_ path starts with one, so joining them
     * leaves exactly one slash before, for example, /UserWebService.asmx/CheckLogin. ipH5, unlike
     * ip, ends with "/".
     */
    public final static String ipH5 = "http://h5.mall.example/";

    // H5地址
    public static final String WebView_AgreementNote = "/AgreementNote.aspx?Id=";
    /**
     * The WebView_ paths end with "=", so the value is appended directly: WebView_AgreementNote +
     * "5" gives "/AgreementNote.aspx?Id=5". Nothing here URL-encodes that value.
     */
    public static final String WebView_Luck = "/WeChatAreaUser/LuckDraw?UserId=";
    /**
     * Despite its Action_ prefix, this is an .aspx page path ending in "?orderNum=" and is filled
     * like the WebView_ entries: + "A1" gives "/InvoiceInfo/InvoiceInfo.aspx?orderNum=A1".
     */
    public static final String Action_InvoiceInfo = "/InvoiceInfo/InvoiceInfo.aspx?orderNum=";


    //商城接口
    public final static String Action_mainContentList = "/ProudctWebService.asmx/GetHomePageAdContentList";//商城首页
    /**
     * Key_mainGetAdContentByplateinfo ("PlateKey") pairs with this path by name.
     */
    public final static String Action_mainGetAdContentByplateinfo = "/ProudctWebService.asmx/GetAdContentByplateinfo";//商城首页内容列表
    public final static String Action_mainContentByPlateInfoId = "/ProudctWebService.asmx/GetAdContentByPlateInfoIdList";//商城首页菜单详情列表


    //商品信息接口
    public final static String Action_proudctList = "/ProudctWebService.asmx/GetProductList";//商品列表
    public final static String Action_proudctCommentList = "/ProudctWebService.asmx/GetProductCommentList";//商品评论列表
    public final static String Action_proudctCommentByProId = "/ProudctWebService.asmx/GetProCommentByProId";//某一个商品评论信息
    public final static String Action_proudctAddCommentByProId = "/ProudctWebService.asmx/AddProductComment";//运行用户对某一个商品进行评论
    /**
     * Action_proudctInfoById and Action_proudctInfoByByproidandSpec are separate methods; the
     * first pairs with "productId" and the second with "data".
     */
    public final static String Action_proudctInfoById = "/ProudctWebService.asmx/GetProductById";//通过商品ID获取商品信息
    public final static String Action_proudctInfoByByproidandSpec = "/ProudctWebService.asmx/GetProductByproidandSpec";//【通过商品Id和规格获取商品信息】
    /**
     * This is the only path under ProudctCategroyWebService.asmx, and no Key_ constant shares its
     * name.
     */
    public final static String Action_proudctCategroyList = "/ProudctCategroyWebService.asmx/GetProudctCategroyList";//获取商品分类和商品列表
    /**
     * Its key counterpart is named Key_userProductCommentByusername ("productcomment"), so the
     * Action_ and Key_ names differ in their prefix.
     */
    public final static String Action_useProductCommentByusername = "/ProudctWebService.asmx/GetProductCommentByusername";//获取用户的商品评论信息








    //用户登录接口
    public final static String Action_userLogin = "/UserWebService.asmx/CheckLogin";//用户登录
    /**
     * Action_userReg and Action_CheckAppRegister further down hold the same CheckRegister path.
     */
    public final static String Action_userReg = "/UserWebService.asmx/CheckRegister";//用户注册
    /**
     * SendRegisterCode here and SendCode in Action_SendCode are different service methods.
     */
    public final static String Action_userRegSendCode = "/UserWebService.asmx/SendRegisterCode";//发送注册验证码
    public final static String Action_userYanzhengCode = "/UserWebService.asmx/YanzhengCode";//用户老版用户是否可以注册
    public final static String Action_userSendMessage = "/UserWebService.asmx/SendMessage";//用户发送信息验证码
    public final static String Action_userSendMessagePhone = "/UserWebService.asmx/SendMessagePhone";//手机发送验证码给客户添加充值的手机
    /**
     * Action_userUppasswordsendphone points at SendMessagePasswrod and Action_userUpdatapwdphone
     * at SubmitPassWrod; their Key_ values are "data" and "userInfo".
     */
    public final static String Action_userUppasswordsendphone = "/UserWebService.asmx/SendMessagePasswrod";//手机发送验证码给客户修改密码
    public final static String Action_userUpdatepasswordByphotoanduserName = "/UserWebService.asmx/UpdatepasswordByphotoanduserName";//通过手机号和用户账号修改登录密码
    public final static String Action_userUpdatapwdphone = "/UserWebService.asmx/SubmitPassWrod";//提交修改的密码
    public final static String Action_userGetUserInfoByuserName = "/UserWebService.asmx/GetUserInfoByuserName";//通过用户名获取用户信息
    public final static String Action_userUpdateHeaderPic = "/UserWebService.asmx/UpdateUserHeaderPic";//上传头像
    public final static String Action_userAddresslistByUsername = "/UserWebService.asmx/GetAddresslistByUsername";//通过用户名获取地址列表
    public final static String Action_userAddressById = "/UserWebService.asmx/GetAddressById";//通过地址ID获取地址信息
    /**
     * Both bank-card constants pair with Key_ values of "data".
     */
    public final static String Action_getBankCardList = "/UserWebService.asmx/GetUserAccountBankListByuserName";//获取银行卡列表数据
    public final static String Action_goBandingBankCard = "/UserWebService.asmx/AddUserAccountBank";//绑定银行卡
    /**
     * Action_userSelectCouponItem and Action_AllCoupon hold the same SelectCouponItem path.
     */
    public final static String Action_userSelectCouponItem = "/UserWebService.asmx/SelectCouponItem";//查看所有优惠券
    public final static String Action_userPointsforCpupons = "/UserWebService.asmx/SelectCouponCanPointChange";//可以用积分数量兑换的优惠券列表
    public final static String Action_userSumitForgetphone = "/UserWebService.asmx/SumitForgetphone";//忘记密码之后更换密码
    public final static String Action_userUpdateUserPassword = "/UserWebService.asmx/UpdateUserPassword";//修改用户密码
    public final static String Action_userUpdateUserInfo = "/UserWebService.asmx/UpdateUserInfo";//修改用户信息
    public final static String Action_userDeleteAddressById = "/UserWebService.asmx/DeleteAddressById";//删除地址
    /**
     * The attention calls span three paths: GetUserAttention here, DeleteUserAttentionById next,
     * and AddUserAttention in the account block.
     */
    public final static String Action_userGetUserAttentionByUsername = "/UserWebService.asmx/GetUserAttention";//获取收藏数据
    public final static String Action_userDeleteUserAttentionById = "/UserWebService.asmx/DeleteUserAttentionById";//通过商品id删除收藏
    public final static String Action_userUserInfoPointTotalCashrealName = "/UserWebService.asmx/UserInfoPointTotalCashrealName";//通过用户名查询等级，积分，真实名
    public final static String Action_userUpdateAddressById = "/UserWebService.asmx/UpdateAddressById";//修改地址
    public final static String Action_userInserAddress = "/UserWebService.asmx/InserAddressById";//通过用户名添加地址
    /**
     * Though it sits among the user paths, this one lives under ProudctWebService.asmx, and it has
     * no Key_ partner.
     */
    public final static String Action_FirstPageNewOrder = "/ProudctWebService.asmx/FirstPageNewOrder";//前几个新增的数据


    public final static String Action_userFeedBack = "/UserWebService.asmx/AddUserOpinion";//用户反馈信息


    /**
     * Action_userGetProvince has no Key_ constant, while the city and district calls pair with
     * "ProvinceID" and "CityID".
     */
    public final static String Action_userGetProvince = "/UserWebService.asmx/GetProvince";//获取省信息
    public final static String Action_userGetCityByProvinceID = "/UserWebService.asmx/GetCityByProvinceID";//获得城市信息
    public final static String Action_userGetDistrictByCityID = "/UserWebService.asmx/GetDistrictByCityID";//获得区县信息
    public final static String Action_userCouponBychangPoint = "/UserWebService.asmx/CouponBychangPoint";//购买优惠券花费积分
    /**
     * Same SelectMemberInfoCredit path as Action_SelectMemberInfoCredit near the end of the class.
     */
    public final static String Action_userIntegralDetails = "/UserWebService.asmx/SelectMemberInfoCredit";//查看积分明细
    public final static String Action_SendCode = "/UserWebService.asmx/SendCode";//发送验证码
    public final static String Action_ResultRegistView = "/UserWebService.asmx/ResultRegistView";//判断是否注册过
    public final static String Action_SumitForgetRegistPhone = "/UserWebService.asmx/SumitForgetRegistPhone";//发送验证码验证
    /**
     * Plain static, not final. It is not a compile-time constant, so it is read at run time and
     * any code may reassign it. Action_userSelectAppAbout next holds the same path as a final
     * constant.
     */
    public static String Action_SelectAppAbout = "/UserWebService.asmx/SelectAppAbout";//获取app信息
    public final static String Action_userSelectAppAbout = "/UserWebService.asmx/SelectAppAbout";//获取app信息
    public final static String Action_selectAppVersionInfo = "/UserWebService.asmx/SelectAppVersionInfo";//获取app版本信息
    public final static String Action_GetConfig = "/UserWebService.asmx/GetConfig";// 功能配置
    public final static String Action_GetGongYunPoint = "/UserWebService.asmx/GetGongYunPoint";// 功耘分享
    public final static String Action_ZhuanYiPoint = "/UserWebService.asmx/ZhuanYiPoint";// 功耘转移
    public final static String Action_ApplyCash = "/UserWebService.asmx/ApplyToCash";// 分享提现
    /**
     * The BasePeriods and BaseCourse paths both pair with the single Key_ value "BaseCourse".
     */
    public final static String Action_GetUserInfoByBasePeriods = "/UserWebService.asmx/GetUserInfoByBasePeriods";// 分期订单---购买资格验证新接口
    public final static String Action_GetUserInfoByBaseCourse = "/UserWebService.asmx/GetUserInfoByBaseCourse";// 分期订单
    public final static String Action_GetAddressIsDefault = "/UserWebService.asmx/SetAddressDefault";// 设置默认地址
    /**
     * Also plain static, and it lives under ProudctWebService.asmx despite sitting in the user
     * block.
     */
    public static String Action_GetHotSearchProductList = "/ProudctWebService.asmx/FireSearch";//热点搜索列表
    public final static String Action_SubDistrictByDistrictId = "/UserWebService.asmx/GetSubDistrictByDistrictId";//获取街道办事处信息
    public static final String Action_OtherLogin = "/UserWebService.asmx/WeiXinLogin";  // 第三方登录
    /**
     * Plain static; the GetPointChangeCoupon path has no Key_ partner.
     */
    public static String Action_GetPointChangeCoupon = "/UserWebService.asmx/GetPointChangeCoupon";//积分兑换优惠卷
    /**
     * Plain static copy of the CouponBychangPoint path already held by
     * Action_userCouponBychangPoint.
     */
    public static String Action_CouponBychangPoint = "/UserWebService.asmx/CouponBychangPoint";//积分兑换优惠卷

    /**
     * Action_cashAccount and Action_SelectUserCashAccountselect hold the same
     * SelectUserCashAccount path; only this one has a Key_ partner ("selectMemberInfo").
     */
    public final static String Action_cashAccount = "/UserWebService.asmx/SelectUserCashAccount";//会员帐户信息
    public final static String Action_userCashAccountByUsername = "/UserWebService.asmx/UserInfoUserCashAccountByUsername";// 查询会员帐户信息
    public final static String Action_cashGetPayType = "/UserWebService.asmx/PayTypeCurrentaccount";//显示所有支付方式
    /**
     * Key_cashGetGoPay ("userInfo") pairs with this recharge-order path, while
     * Action_cashGetPayType has no Key_ partner.
     */
    public final static String Action_cashGetGoPay = "/UserWebService.asmx/AddUserCashAccountRechargeOrder";//生成充值订单
    public final static String Action_AllCoupon = "/UserWebService.asmx/SelectCouponItem";//全部优惠卷
    /**
     * The three shop-like paths all pair with Key_ values of "data".
     */
    public final static String Action_ShopLikeList = "/UserWebService.asmx/GetCollectVendor";// 获取喜欢店铺列表
    public final static String Action_CancelShopLike = "/UserWebService.asmx/CancelStore";// 取消喜欢
    public final static String Action_ShopLike = "/UserWebService.asmx/Bookmark";// 添加喜欢店铺
    /**
     * Same CheckRegister path as Action_userReg, but the Key_ partners differ: "data" here and
     * "userInfo" there.
     */
    public final static String Action_CheckAppRegister = "/UserWebService.asmx/CheckRegister";// 用户注册
    /**
     * UserSignIn lives under ProudctWebService.asmx and has no Key_ partner.
     */
    public final static String Action_UserSignIn = "/ProudctWebService.asmx/UserSignIn";// 签到
    public final static String Action_productAddUserAttention = "/UserWebService.asmx/AddUserAttention";//添加用户收藏商品
    // 商品详情接口
    public final static String Action_PSkuSpec = "/ProudctWebService.asmx/PSkuSpec";// 某一类的规格值
    // 店铺接口
    public final static String Action_ShopInfo = "/ShopWebService.asmx/ShopInfo";// 获取商铺基本信息
    /**
     * Shop paths use ShopWebService.asmx. ShopInfo has no Key_ partner, while this path and the
     * next share "ShopVendorID".
     */
    public final static String Action_ShopTypeContents = "/ShopWebService.asmx/ShopTypeContents";// 某一栏目所有广告
    public final static String Action_ShopTypeSearchProduct = "/ShopWebService.asmx/ShopTypeSearchProduct";// 分类商品查询
    public final static String Action_ShopHomeTemplate = "/ShopWebService.asmx/ShopHomeTemplate";// 获取商铺首页相应模块
    /**
     * ApplyStuduct and AreApplyStuduct are distinct methods that both pair with "User".
     */
    public final static String Action_ApplyStuduct = "/ShopWebService.asmx/ApplyStuduct";// 申请学生购货
    public final static String Action_AreApplyStuduct = "/ShopWebService.asmx/AreApplyStuduct";// 身份认证
    // 购物车接口
    public final static String Action_shoppingUpdateShoppingCartProductAmountById = "/ShoppingCartWebService.asmx/UpdateShoppingCartAmountById";//购物车数量修改
    /**
     * Key_shoppingDeleteShoppingCartProduct holds "shoppingId", and
     * Action_shoppingUpdateShoppingCartProductAmountById pairs with "updateAmount".
     */
    public final static String Action_shoppingDeleteShoppingCartProduct = "/ShoppingCartWebService.asmx/DeleteShoppingCart";//删除购物车ID
    public final static String Action_shoppingAddShoppingCart = "/ShoppingCartWebService.asmx/AddShoppingCart";//添加到购物车
    public final static String Action_shoppingShoppingCartListByUserAccount = "/ShoppingCartWebService.asmx/GetShoppingCartListByUserAccount";//通过用户名查询购物车信息
    public final static String Action_shoppingShoppingCartListByUserAccountOnLogin = "/ShoppingCartWebService.asmx/AddShoppingCartByUserAccount";//用户登录修改购物车信息
    /**
     * The confirm, cancel and fetch coupon paths here all pair with "addorder".
     */
    public final static String Action_shoppingUsedCoupon = "/ShoppingCartWebService.asmx/CheckUseCoupon";//确认并使用优惠卷
    public final static String Action_concelShoppingUsedCoupon = "/ShoppingCartWebService.asmx/CancelCheckUseCoupon";//取消使用优惠卷
    public final static String Action_ShoppingUserCoupon = "/ShoppingCartWebService.asmx/GetShoppingCartCouponInfoVO";//获取购物车优惠卷
    /**
     * By value, Action_shoppingAddOrderInformation calls AddOrderDetail and
     * Action_shoppingEditOrderInformation calls AddOrderInformation; neither has a Key_ partner.
     */
    public final static String Action_shoppingAddOrderInformation = "/ShoppingCartWebService.asmx/AddOrderDetail";//提交订单,生成订单基本信息
    public final static String Action_shoppingEditOrderInformation = "/ShoppingCartWebService.asmx/AddOrderInformation";//提交订单,订单确认提交订单信息
    /**
     * GetPayType here differs from the PayTypeCurrentaccount path in Action_cashGetPayType.
     */
    public final static String Action_shoppingGetPayType = "/ShoppingCartWebService.asmx/GetPayType";//获取支付方式
    /**
     * Action_productconfing and Action_ReceiveGoods hold the same UpdateOrdersbyOrderNum path but
     * pair with different keys, "OrderNum" and "data".
     */
    public final static String Action_productconfing = "/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum";//父订单确认收货和子订单确定收货退货
    public final static String Action_ReceiveGoods = "/ShoppingCartWebService.asmx/UpdateOrdersbyOrderNum";//确认收货和确认退货
    public final static String Action_CancelOrder = "/ShoppingCartWebService.asmx/CloseOrderByOrderNum";//关闭订单
    /**
     * GetOrderByCreateTime and Getpaymoney below both pair with "orderCreateTime".
     */
    public final static String Action_shoppingGetOrderByCreateTime = "/ShoppingCartWebService.asmx/GetOrderByCreateTime";//通过时间查询订单列表
    public final static String Action_shoppingGetOrderByOrderNum = "/ShoppingCartWebService.asmx/GetOrderByOrderNum";//通过orderNum查询订单信息
    public final static String Action_shoppingGetpaymoney = "/ShoppingCartWebService.asmx/Getpaymoney";//获取支付金额
    /**
     * Plain static. By value it holds the same path as Action_configGetWebAlipayConfig, not the
     * one in Action_NewGetWebWeiXinConfig.
     */
    public static String Action_GetWebWeiXinConfig = "/ShoppingCartWebService.asmx/GetWebAlipayConfig";
    public static final String Action_configGetWebAlipayConfig = "/ShoppingCartWebService.asmx/GetWebAlipayConfig";// 支付宝配置
    /**
     * Plain static like Action_GetWebWeiXinConfig, so it too may be reassigned at run time.
     */
    public static String Action_GetWeiXinPrePayNum = "/ShoppingCartWebService.asmx/GetWeiXinPrePayNum";  // 微信调起支付
    public static final String Action_NewGetWebWeiXinConfig = "/ShoppingCartWebService.asmx/GetWebWeiXinConfig";
    /**
     * From here on, most paths have no Key_ partner in this class.
     */
    public static final String Action_NewBag = "/ProudctWebService.asmx/NewBag";
    public static final String Action_EvaluateUploadPic = "/UserWebService.asmx/UpdateUserPic";
    /**
     * The VendorWebService.asmx paths appear only in these four constants.
     */
    public static final String Action_GetMyFans = "/VendorWebService.asmx/GetMyFans";
    public static final String Action_GetFriendsEndorsement = "/VendorWebService.asmx/GetFriendsEndorsement";
    public static final String Action_GetActivityVendor = "/VendorWebService.asmx/GetActivityVendor";
    public static final String Action_GetActivityVendorLestPage = "/VendorWebService.asmx/GetActivityVendorLestPage";
    public static final String Action_GetProductCategoryNotInId = "/ProudctWebService.asmx/GetProductCategoryNotInId";
    public static final String Action_SearchProduct = "/ProudctWebService.asmx/SearchProduct";
    /**
     * These two repeat the paths of Action_cashAccount and Action_userIntegralDetails
     * respectively.
     */
    public static final String Action_SelectUserCashAccountselect = "/UserWebService.asmx/SelectUserCashAccount";
    public static final String Action_SelectMemberInfoCredit = "/UserWebService.asmx/SelectMemberInfoCredit";
    public static final String Action_GetProductIdByPnCode = "/ProudctWebService.asmx/GetProductIdByPnCode";
    /**
     * Key_GetProductIdByPnCode sits beside its path rather than among the other keys, and holds
     * "pnCode".
     */
    public static final String Key_GetProductIdByPnCode = "pnCode";
    public static final String Action_GetShopInShopPageAdContentList = "/ProudctWebService.asmx/GetShopInShopPageAdContentList";
    /**
     * AreaToPoint is the last ProudctWebService.asmx path and has no Key_ partner.
     */
    public static final String Action_AreaToPoint = "/ProudctWebService.asmx/AreaToPoint";
}
