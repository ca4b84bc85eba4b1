/*
 * Holds the constants the networking code shares: request paths, type and payment codes, and fixed
 * URLs. Paths have no leading slash, so Retrofit appends them to the base URL instead of replacing
 * its path. BASE_URL matches the base URL that createAPI and createAPINoCache in RetrofitService
 * use.
 */
package com.obrodex.fuhaozhuawawaji.http.common;

public final class CommonApi   {
    /**
     * Every member is a static constant, so this instance holds no state; the private constructor
     * keeps it the only one.
     */
    public static final CommonApi INSTANCE = new CommonApi();

    private CommonApi() {

    }

    /**
     * Int codes 1 and 2, while the login-type and payment codes below are strings, so the two
     * groups cannot be swapped.
     */
    public static final int TYPE_PHONE = 1;
    public static final int TYPE_EMAIL = 2;

    public static final String TYPE_WECHAT = "WX";
    public static final String TYPE_QQ = "QQ";

    public static final String PAY_ALI = "PAY_ALI_LB";
    public static final String PAY_WX = "PAY_WX_FH";

    public static final String BASE_URL = "http://203.0.113.10/zhuawawa/";
    public static final String downloadApk = "upload/zhuawawa.apk";
    /**
     * Same host as BASE_URL but on port 8000 and at the host root, so paths joined to it skip the
     * zhuawawa/ segment.
     */
    public static final String QI_NIU_BASE_URL = "http://203.0.113.10:8000/";

    public static final String getBanners = "cms/advertisements/bannerList2";
    /**
     * Entries sharing the core/common/dd/datadicts/ prefix differ only in their last segment, so a
     * new entry of this kind needs only a new final key.
     */
    public static final String getTopTag = "core/common/dd/datadicts/top_tag_zhuawawa11";
    public static final String getTopTagVivo = "core/common/dd/datadicts/top_tag_zhuawawa10";
    public static final String getWechat = "core/common/dd/datadicts/wechat";
    public static final String getKefuErweima = "core/common/dd/datadicts/pic_kefu_erweima_lb";
    public static final String getVersionInfo = "front/appVersion";
    public static final String getUpLoadToken = "core/pictures/qiniu/zhuawawa";
    public static final String getBannerLink = "core/common/dd/datadicts/banner_link_zhuawawa_lb";
    public static final String getVideoIP = "core/common/dd/datadicts/video_ip";
    public static final String getTuibiShuoming = "core/common/dd/datadicts/tuibiji_shuoming";
    public static final String getPop = "activity/pop";
    public static final String getPlayingNote = "core/common/dd/datadicts/playing_note";
    public static final String getPicOfflineMachine = "core/common/dd/datadicts/pic_offline_machine";
    public static final String getPicExchangeRole = "core/common/dd/datadicts/pic_exchange_role";
    public static final String getVivoOpenYinliu = "core/common/dd/datadicts/vivo_open_yinliu_lb";
    public static final String getTaokeList = "front/machine/taokeList";

    public static final String getBannerImg = "core/common/dd/datadicts/banner_img_zhuawawa_lb";

    /**
     * Carries its own query string, so dotid=588988 is always sent; parameters added later, such
     * as platformType, are appended after it.
     */
    public static final String tabdot = "front/member/tabdot?dotid=588988";

    public static final String getDollList = "front/machine/machineListBySetInMysqlFull_LB";
    public static final String getDollListhkoppo = "front/machine/machineListBySetInMysqlFullhkoppo";
    public static final String getDollSearchList = "front/machine/machineSearchListFull";

    public static final String getMysqlData = "getMysqlData.php";
    public static final String getMysqlDataOne = "getMysqlDataOne.php";
    public static final String updMysqlData = "updMysqlData.php";
    public static final String insMysqlData = "insMysqlData.php";

    public static final String getDefAddress = "front/memberAddress/getDefaultAddress";
    public static final String addressList = "front/memberAddress/userAddress";
    public static final String machineDetail = "front/machine/{id}";
    public static final String saveAddress= "front/memberAddress/addAddress";
    public static final String exchangeDoll = "front/memberAccount/exchangeDoll";
    public static final String catchRecord = "front/captureRecord/dollRecord";
    public static final String getPhoneCode = "core/common/sms/send";
    public static final String customerServer = "front/message/customerServer";
    public static final String updateHead = "front/member";
    public static final String broadcastDtl = "cms/advertisements/advertisemenDetail";
    public static final String updateAddress = "front/memberAddress/modifyAddress";
    public static final String successRecord = "front/memberDoll/successRecord";
    public static final String diamondDtl = "front/memberAccount/accountDetails";
    public static final String sendDoll = "front/sendRecord/dollSendRemark";
    public static final String deleteAddres = "front/memberAddress/deleteAddress";
    public static final String userSign = "front/memberSign/userSign";
    public static final String queryInviteMember = "front/memberSign/queryInviteMember";
    public static final String queryWechatMember = "front/memberSign/queryWechatMember";
    public static final String transmitAward = "front/memberSign/transmitAward";
    public static final String insertWechatMember = "front/memberSign/insertWechatMember";
    public static final String userAward = "front/memberSign/newUserAward";

    public static final String convertDiamon = "front/memberAccount/exchangeDiamonds";
    public static final String defualtAdress = "front/memberAddress/setDefaultAddress";
    public static final String cancelAdress= "front/memberAddress/cancelDefault";
    public static final String getAddressById = "front/memberAddress/getAddress";

    public static final String login = "ums/login";
    public static final String thirdLogin = "third/login";
    public static final String register = "ums/register";
    public static final String logout = "ums/logout";
    public static final String aboutUs = "front/message/officialNews";
    public static final String advice = "front/message/feedBack";
    public static final String rules = "front/message/getPolicy";
    public static final String personalInfo = "front/member/personalCenter";
    public static final String updateMsgTime = "front/member/updateMsgTime";
    public static final String prizeCount = "front/memberSign/diamondsNumber";
    public static final String myDoll = "front/memberDoll/myDoll";
    public static final String myOrders = "front/sendRecord/myOrder";
    public static final String getSystemBanners = "cms/advertisements/systemBulletin";
    public static final String getDiamonds = "front/memberAccount/payDetails";
    public static final String getSignDetail = "front/memberSign/querySignDetail";
    public static final String getAllAreas = "core/adminAreas/all";

    /**
     * A single word with no slash, unlike the request paths above.
     */
    public static final String USERINFO = "userInfo";
}
