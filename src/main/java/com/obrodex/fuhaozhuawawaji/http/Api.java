/*
 * Declares, as a Retrofit service interface, the HTTP endpoints the app calls on its backend:
 * login and registration, the member profile, claw machine room lists and searches, diamond
 * balances and top-up orders, delivery addresses and shipping, sign-in and invitation rewards, and
 * a set of data dictionary lookups under core/common/dd/datadicts. It holds no state and has no
 * call order of its own; each method only describes one request, meaning its verb, relative path,
 * how its arguments map to query, form, path or body parts, and the type its response is parsed
 * into. Most methods return Call<HttpResult<T>>, where T alone picks the bean the response data is
 * parsed into, so two methods on one path can yield different beans. Two methods return
 * Observable, and four exchange raw JSONObject values instead of the HttpResult wrapper. Each
 * request runs only when the caller executes or enqueues the returned Call, or subscribes to the
 * Observable.
 */
package com.obrodex.fuhaozhuawawaji.http;

import com.meldatia.prizeclaw.resp.bean.ProvinceBean;
import com.obrodex.fuhaozhuawawaji.bean.DollRoomBean;
import com.obrodex.fuhaozhuawawaji.bean.MyDollBean;
import com.obrodex.fuhaozhuawawaji.bean.TaokeRoomBean;
import com.obrodex.fuhaozhuawawaji.hpage.bean.BannerPage;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonAddress;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PersonalBean;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PopBean;
import com.obrodex.fuhaozhuawawaji.hpage.bean.PrizeCountBean;
import com.obrodex.fuhaozhuawawaji.hpage.bean.SystemBulletin;
import com.obrodex.fuhaozhuawawaji.hpage.bean.VersionInfoBean;
import com.obrodex.fuhaozhuawawaji.http.response.HttpResult;
import com.obrodex.fuhaozhuawawaji.login.bean.AddressInfoPage;
import com.obrodex.fuhaozhuawawaji.me.bean.AppInfo;
import com.obrodex.fuhaozhuawawaji.me.bean.BroadCastDtl;
import com.obrodex.fuhaozhuawawaji.me.bean.CatchRecordPage;
import com.obrodex.fuhaozhuawawaji.me.bean.ChatDtlPageBean;
import com.obrodex.fuhaozhuawawaji.me.bean.CustomerBean;
import com.obrodex.fuhaozhuawawaji.me.bean.DiamondDtlPageBean;
import com.obrodex.fuhaozhuawawaji.me.bean.DiamondsPageBean;
import com.obrodex.fuhaozhuawawaji.me.bean.Empty;
import com.obrodex.fuhaozhuawawaji.me.bean.InvitationMsgBean;
import com.obrodex.fuhaozhuawawaji.me.bean.KefuBean;
import com.obrodex.fuhaozhuawawaji.me.bean.MyInvitationInfoBean;
import com.obrodex.fuhaozhuawawaji.me.bean.MyOrderBean;
import com.obrodex.fuhaozhuawawaji.me.bean.OrderResultBean;
import com.obrodex.fuhaozhuawawaji.me.bean.PicExchangeRoleBean;
import com.obrodex.fuhaozhuawawaji.me.bean.PicOfflineMachineBean;
import com.obrodex.fuhaozhuawawaji.me.bean.PlayingNoteBean;
import com.obrodex.fuhaozhuawawaji.me.bean.RulesBean;
import com.obrodex.fuhaozhuawawaji.me.bean.SignDtlBean;
import com.obrodex.fuhaozhuawawaji.me.bean.ToptagBean;
import com.obrodex.fuhaozhuawawaji.me.bean.TuibiShuomingBean;
import com.obrodex.fuhaozhuawawaji.me.bean.VideoIPBean;
import com.obrodex.fuhaozhuawawaji.me.bean.WechatBean;
import com.obrodex.fuhaozhuawawaji.pay.bean.AliPayBean;
import com.obrodex.fuhaozhuawawaji.pay.bean.WXpayBean;
import com.obrodex.fuhaozhuawawaji.pay.bean.XcxPayBean;
import com.obrodex.fuhaozhuawawaji.play.bean.MachineDetailBean;
import com.obrodex.fuhaozhuawawaji.play.bean.SuccessRecord;
import com.obrodex.fuhaozhuawawaji.play.bean.UserInfoBean;

import retrofit2.http.PUT;
import retrofit2.http.PATCH;
import retrofit2.http.QueryMap;

import java.util.ArrayList;
import java.util.HashMap;

import io.reactivex.Observable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit builds the implementation of this interface at runtime from the annotations, so a path
 * or parameter key is changed only by editing its annotation, and a wrong key fails on the server,
 * not at compile time. Relative paths, including the .php ones further down, resolve against the
 * base URL of whichever Retrofit instance creates this interface. A Retrofit Call can be executed
 * or enqueued only once, so a retry needs clone(). The two checkshenfenzheng methods share one
 * path and differ only in which query keys they send.
 */
public interface Api {

    /**
     * All three arguments are sent as URL query parameters, so this POST carries no request body.
     * Its data is parsed into PersonalBean, the same type getPersonalInfo and thirdLogin return,
     * so callers can handle the result of each in the same way. A null argument is left out of the
     * query by Retrofit, not sent as an empty value.
     */
    @POST("ums/login")
    public Call<HttpResult<PersonalBean>> login(@Query("account") String account, @Query("loginType") String loginType, @Query("voucher") String voucher);


    /**
     * Asks the server, at core/common/sms/send, to send a text message to phoneNumber, with
     * smsType passed through unchanged; the method does not return a number. The payload type is
     * Object, so no typed data comes back, and callers can only tell from the HttpResult wrapper
     * whether the send was accepted. The code the user then receives is what register's
     * dynamicCode and bindPhone's code take.
     */
    @POST("core/common/sms/send")
    public Call<HttpResult<Object>> getPhoneNum(@Query("phoneNumber") String phoneNumber, @Query("smsType") String smsType);

    /**
     * 第三方登录
     */
    @POST("third/login")
    public Call<HttpResult<PersonalBean>> thirdLogin(@Query("account") String openId,
                                                @Query("accountIdentity") String accountType,
                                                @Query("accountTypeEnum") String loginType,
                                                @Query("accountIcon") String header_url,
                                                @Query("accountName") String name);

    /**
     * 手机注册
     */
    @FormUrlEncoded
    @POST("ums/register")
    public Call<HttpResult<Object>> register(@Query("account") String phoneNum, @Query("dynamicCode") String verifyCode,
                              @Field("pwd") String passWord, @Query("regTypeEnum") String regTypeEnum );

    /**
     * 登出
     */
    @GET("ums/logout")
    public Call<HttpResult<Object>> logout();

    /**
     * 个人中心
     */
    @GET("front/member/personalCenter")
    public Call<HttpResult<PersonalBean>> getPersonalInfo();


    /**
     * This uses the same endpoint as getPersonalInfo, but the response is parsed into UserInfoBean
     * rather than PersonalBean. The result is also wrapped in Observable instead of Call.
     * Retrofit returns only Call on its own, so this method works only while a call adapter for
     * that type is registered on the client. machineDetail depends on the same adapter.
     */
    @GET("front/member/personalCenter")
    public Observable<HttpResult<UserInfoBean>>getUserInfo();

    /**
     * 机器详情
     */
    @GET("front/machine/{id}")
    public Observable<HttpResult<MachineDetailBean>>machineDetail(@Path("id") int id);

    // 我的钻石
    @GET("front/memberAccount/payDetails")
    public Call<HttpResult<DiamondsPageBean>> getDiamonds();

    /**
     * The dotid query parameter is fixed inside the relative path, and Retrofit keeps a query
     * string written there and sends it with the request, so callers pass no arguments and cannot
     * change that value. Its data is parsed into WechatBean, the same type getWechat and
     * getVivoOpenYinliu use, though all three call different paths.
     */
    @GET("front/member/tabdot?dotid=588988")
    public Call<HttpResult<WechatBean>> tabdot();

    // 获取版本信息
    @GET("front/appVersion")
    public Call<HttpResult<VersionInfoBean>> getVersionInfo();

    // 获取新roomlist
    @GET("front/machine/machineListBySetInMysqlFull_LB")
    public Call<HttpResult<DollRoomBean>> getRoomList(@Query("listType") int type,
                                                      @Query("machineNo") String machineNo,
                                                      @Query("type") String dollType,
                                                      @Query("pageNo") int pageNo,
                                                      @Query("pageSize") int pageSize);

    // 获取新roomlisthkoppo
    @GET("front/machine/machineListBySetInMysqlFullhkoppo")
    public Call<HttpResult<DollRoomBean>> getRoomListhkoppo(@Query("listType") int listType,
                                                            @Query("machineNo") String machineNo,
                                                            @Query("type") String type,
                                                            @Query("pageNo") int pageNo,
                                                            @Query("pageSize") int pageSize);

    // 挑戏房间
    @GET("front/machine/taokeList")
    public Call<HttpResult<TaokeRoomBean>> getTaokeList(@Query("filter") int type,
                                                        @Query("type") String dollType,
                                                        @Query("pageNo") int pageNo,
                                                        @Query("pageSize") int pageSize);

    // 查询玩偶信息
    @GET("front/machine/machineSearchListFull")
    public Call<HttpResult<DollRoomBean>> getSearchRoomList(@Query("filter") int filter,
                                                            @Query("Key") String searchKey,
                                                            @Query("pageNo") int pageNo,
                                                            @Query("pageSize") int pageSize);

    // 退出房间
    @PUT("front/machine")
    public Call<HttpResult<Empty>> exitOnLookers(@Query("id") String id);


    // 在线客服的二维码
    @GET("core/common/dd/datadicts/pic_kefu_erweima_lb")
    public Call<HttpResult<KefuBean>> getKefuerweima();

    // 视频ip的地址
    @GET("core/common/dd/datadicts/video_ip")
    public Call<HttpResult<VideoIPBean>> getVideoIP();

    // 获取roomTag
    @GET("core/common/dd/datadicts/top_tag_zhuawawa11")
    public Call<HttpResult<ToptagBean>> getTopTag();

    // 获取roomTagVivo
    @GET("core/common/dd/datadicts/top_tag_zhuawawa10")
    public Call<HttpResult<ToptagBean>> getTopTagVivo();

    // 获取roombanner图
    @GET("core/common/dd/datadicts/banner_img_zhuawawa_lb")
    public Call<HttpResult<ToptagBean>> getBannerImg();

    // 获取roombanner图link
    @GET("core/common/dd/datadicts/banner_link_zhuawawa_lb")
    public Call<HttpResult<ToptagBean>> getBannerLink();

    // 获取退币说明
    @GET("core/common/dd/datadicts/tuibiji_shuoming")
    public Call<HttpResult<TuibiShuomingBean>> getTuibiShuoming();
    // 获取游玩须知
    @GET("core/common/dd/datadicts/playing_note")
    public Call<HttpResult<PlayingNoteBean>> getPlayingNote();


    // 获取钻石账单信息
    @GET("front/memberAccount/accountDetails")
    public Call<HttpResult<DiamondDtlPageBean>> getDiamondDtl(@Query("pageNo") int pageNo,
                                                              @Query("pageSize") int pageSize);

    // 获取抓中记录
    @GET("front/captureRecord/dollRecord")
    public Call<HttpResult<CatchRecordPage>> getCatchRecord(@Query("pageNo") int pageNo,
                                                            @Query("pageSize") int pageSize,
                                                            @Query("flag") int flag);

    // 使用钻石兑换玩偶
    @POST("front/memberAccount/exchangeDoll")
    public Call<HttpResult<Object>> exchangeDoll(@Query("machineid") String machineId);

    // 获取服务器地址
    @GET("front/message/customerServer")
    public Call<HttpResult<CustomerBean>> getCustomerServer();



    // 钻石充值生成订单
    @PUT("front/memberAccount/recharge")
    public Call<HttpResult<OrderResultBean>> gererateOrder(@Query("rechargeType") String rechargeId,
                                                           @Query("payType") String payType);

    /**
     * Unlike gererateOrder, which sends its two values under the keys rechargeType and payType,
     * this method sends the recharge id under rechargeTypeEnum and the pay type under payTypeEnum.
     * Swapping the two order methods therefore changes the keys the server receives as well as the
     * path. The data is parsed into WXpayBean.
     */
    @POST("front/memberAccount/payOrder")
    public Call<HttpResult<WXpayBean>> wxPayOrder(@Query("rechargeTypeEnum") String rechargeId,
                                                  @Query("payTypeEnum") String payType);

    /**
     * Takes the same two arguments under the same rechargeTypeEnum and payTypeEnum keys as
     * wxPayOrder, but posts to a different path and parses the data into XcxPayBean rather than
     * WXpayBean. A caller that switches between the two must read a different response type, not
     * only call another method.
     */
    @POST("front/memberAccount/payOrderxcxhuiju")
    public Call<HttpResult<XcxPayBean>> wxPayhuijuOrder(@Query("rechargeTypeEnum") String rechargeId,
                                                        @Query("payTypeEnum") String payType);

    /**
     * The "obrodex" path takes the same rechargeTypeEnum and payTypeEnum keys, and its data is
     * parsed into AliPayBean.
     */
    @POST("front/memberAccount/payOrderlingbao")
    public Call<HttpResult<AliPayBean>> aliPayOrder(@Query("rechargeTypeEnum") String rechargeId,
                                                    @Query("payTypeEnum") String payType);



    /**
     * Shares wxPayOrder's query keys and WXpayBean result type exactly, so the code that reads the
     * response stays the same; the only difference between the two is the server path. Which one a
     * caller uses decides which backend handler builds the order.
     */
    @POST("front/memberAccount/payOrderNLB")
    public Call<HttpResult<WXpayBean>> wxPayOrderNLB(@Query("rechargeTypeEnum") String rechargeId,
                                                     @Query("payTypeEnum") String payType);



    // 钻石兑换抵扣券
    @POST("front/memberAccount/exchangeDiamonds")
    public Call<HttpResult<Object>> convertDiamon(@Query("idArray") String recordId,
                                                  @Query("amt") String amt);


    // 查看我的玩偶信息
    @GET("front/memberDoll/myDoll")
    public Call<HttpResult<MyDollBean>> getMyDoll(@Query("pageNo") int pageNo,
                                                  @Query("pageSize") int pageSize);

    // 获取个人地址信息
    @GET("front/memberAddress/userAddress")
    public Call<HttpResult<AddressInfoPage>> getAddressList(@Query("pageNo") int pageNo,
                                                            @Query("pageSize") int pageSize);

    // 保存收货地址信息
    @POST("front/memberAddress/addAddress")
    public Call<HttpResult<Object>> saveAddress(@Query("address") String address, @Query("city.id") int cityId,
                                                @Query("consigneeName") String consigneeName, @Query("contactNO") String phone,
                                                @Query("district.id") int districtId, @Query("province.id") int provinceId,
                                                @Query("isDefault") String isDefault);


    // 获取轮播图
    @GET("cms/advertisements/bannerList2")
    public Call<HttpResult<BannerPage>> getBannerList();


    // 获取系统公告图
    @GET("cms/advertisements/systemBulletin")
    public Call<HttpResult<SystemBulletin>> getSystemBannerList();


    // 获取弹窗图片
    @GET("activity/pop")
    public Call<HttpResult<PopBean>> getPop();

    // 发货接口
    @POST("front/sendRecord/dollSendRemark")
    public Call<HttpResult<Object>> sendDoll(@Query("addressId") String addressId,
                                             @Query("idArray") String idArray,
                                             @Query("remark") String remark);

    // 获取单个地址信息
    @GET("front/memberAddress/getAddress")
    public Call<HttpResult<PersonAddress>> getAddressById(@Query("id") int id);


    // 获取默认地址信息
    @GET("front/memberAddress/getDefaultAddress")
    public Call<HttpResult<PersonAddress>> getDefAddress();


    // 设置为默认地址
    @POST("front/memberAddress/setDefaultAddress")
    public Call<HttpResult<Object>> setDefAddress(@Query("id") int addressId);

    // 删除地址信息
    @POST("front/memberAddress/deleteAddress")
    public Call<HttpResult<Object>> delAddress(@Query("id") int addressId);


    // 取消默认地址信息
    @POST("front/memberAddress/cancelDefault")
    public Call<HttpResult<Object>> cancelAddress(@Query("id") int addressId);


    // 修改收货地址信息
    @POST("front/memberAddress/modifyAddress")
    public Call<HttpResult<Object>> updateAddress(@Query("address") String address, @Query("city.id") int cityId,
                                                  @Query("consigneeName") String consigneeName, @Query("contactNO") String phone,
                                                  @Query("district.id") int districtId, @Query("province.id") int provinceId,
                                                  @Query("id") int id);

    // 查看我的订单
    @GET("front/sendRecord/myOrder")
    public Call<HttpResult<MyOrderBean>> getMyOrders(@Query("pageNo") int pageNo,
                                                     @Query("pageSize") int pageSize);


    // 获取玩家成功抓取记录
    @GET("front/memberDoll/successRecord")
    public Call<HttpResult<SuccessRecord>> successRecord(@Query("machineId") int machineId,
                                                         @Query("pageNo") int pageNo,
                                                         @Query("pageSize") int pageSize);


    // 删除账号
    @GET("front/memberAccount/deleteMember")
    public Call<HttpResult<Object>> deleteMember();

    // 获取程序信息
    @GET("front/message/officialNews")
    public Call<HttpResult<AppInfo>> aboutUs(@Query("platformType") String type);

    // 用户反馈内容
    @POST("front/message/feedBack")
    public Call<HttpResult<Object>> advice(@Query("contact") String contact,
                                           @Query("content") String content,
                                           @Query("type") int type);

    //第三方手机绑定
    @POST("third/bindMobile")
    public Call<HttpResult<Object>> bindPhone(@Query("mobile") String contact,
                                              @Query("code") String content);



    //第三方手机是否绑定
    @GET("third/hasBindMobile")
    public Call<HttpResult<Object>> isBindPhone(@Query("accountIdentity") String accountIdentity,
                                                @Query("accountType") String content);

    // 获取全部地区
    @GET("core/adminAreas/all")
    public Call<HttpResult<ArrayList<ProvinceBean>>> getAllAreas();



    //mysql排行榜获取消息
    @GET("getMysqlData.php")
    public Call<HttpResult<ChatDtlPageBean>> getMysqlData(@Query("pageNo") int pageNo,
                                                          @Query("pageSize") int pageSize,
                                                          @Query("memberid") int memberid);

    //插入mysql聊天消息
    @GET("insMysqlData.php")
    public Call<HttpResult<ChatDtlPageBean>> insMysqlData(@Query("sendmemberid") int sendmemberid,
                                                          @Query("recvmemberid") int recvmemberid,
                                                          @Query("msg") String msg);

    //mysql排行榜获取id消息
    @GET("getMysqlDataOne.php")
    public Call<HttpResult<ChatDtlPageBean>> getMysqlDataOne(@Query("pageNo") int pageNo,
                                                             @Query("pageSize") int pageSize,
                                                             @Query("memberid") int memberid);

    //检测身份证是否存在并且未实名
    @GET("checkshenfenzheng.php")
    public Call<HttpResult<Object>> checkshenfenzheng(@Query("sfzid") String sfzid,
                                                      @Query("sfzname") String sfzname,
                                                      @Query("memberid") String memberid);

    //检测身份证是否存在并且未实名
    @GET("checkshenfenzheng.php")
    public Call<HttpResult<Object>> checkshenfenzhengbymemberid(@Query("memberid") int memberid);

    //新获取广播信息
    @GET("cms/advertisements/advertisemenDetail")
    public Call<HttpResult<BroadCastDtl>> getBroadCastDtl(@Query("advertisementId") int id);


    //获取签到明细
    @GET("front/memberSign/querySignDetail")
    public Call<HttpResult<SignDtlBean>> getSignDetail();

    /**
     * Posts signId as a query parameter to front/memberSign/userSign with no body. The same signId
     * key is sent by queryWechatMember, insertWechatMember and queryInviteMember, each to its own
     * path under front/memberSign. Here the data is read as Object, so only the wrapper tells the
     * caller whether the sign-in was accepted.
     */
    @POST("front/memberSign/userSign")
    public Call<HttpResult<Object>> userSign(@Query("signId") String signId);

    //新用户福利
    @GET("front/memberSign/newUserAward")
    public Call<HttpResult<Object>> userAward();

    //第三方钻石提现查询钻石数量
    @GET("front/memberSign/diamondsNumber")
    public Call<HttpResult<PrizeCountBean>> getPrizeCount();

    //第三方钻石提现发放钻石信息
    @GET("front/memberSign/transmitAward")
    public Call<HttpResult<Empty>> transmitAward();

    //更新上次弹窗日期
    @GET("front/member/updateMsgTime")
    public Call<HttpResult<Empty>> updateMsgTime();

    //微信服务弹窗
    @POST("front/memberSign/queryWechatMember")
    public Call<HttpResult<Empty>> queryWechatMember(@Query("signId") String signId);

    //微信服务弹窗添加用户
    @POST("front/memberSign/insertWechatMember")
    public Call<HttpResult<Empty>> insertWechatMember(@Query("signId") String signId);

    //获取玩偶周边二维码
    @GET("core/common/dd/datadicts/pic_exchange_role")
    public Call<HttpResult<PicExchangeRoleBean>> getPicExchangeRole();

    //获取下架机器玩偶部分
    @GET("core/common/dd/datadicts/pic_offline_machine")
    public Call<HttpResult<PicOfflineMachineBean>> getPicOfflineMachine();

    //获取qiniusdktoken
    @GET("core/pictures/qiniu/zhuawawa")
    public Call<HttpResult<String>> getQiNiuToken();

    //获取微信
    @GET("core/common/dd/datadicts/wechat")
    public Call<HttpResult<WechatBean>> getWechat();

    //获取官方信息
    @GET("core/common/dd/datadicts/vivo_open_yinliu_lb")
    public Call<HttpResult<WechatBean>> getVivoOpenYinliu();

    //三方弹窗绑定邀请码
    @POST("front/memberSign/queryInviteMember")
    public Call<HttpResult<Empty>> queryInviteMember(@Query("signId") String signId);

    //绑定邀请码
    @POST("front/invitation/bind")
    public Call<HttpResult<Empty>> invitationBind(@Query("invitationCode") int invitationCode);

    //获取邀请码消息
    @POST("front/invitation/list")
    public Call<HttpResult<InvitationMsgBean>> invitationMsg();

    //我的邀请
    @GET("front/invitation/myInvitationInfo")
    public Call<HttpResult<MyInvitationInfoBean>> myInvitationInfo();


    //新修用户昵称,头像
    @PATCH("front/member")
    public Call<HttpResult<Empty>> editUserInfo(@QueryMap HashMap<String,Object> map);

    //获取公告列表
    @GET("front/message/getPolicy")
    public Call<HttpResult<RulesBean>> getRules();

    /**
     * These three methods take their address as the first argument, and the JSONObject is sent as
     * the request body. The JSONObject responses can only be read if the client has a converter
     * that produces org.json objects.
     */
    @POST
    Call<JSONObject> dropout(@Url String url, @Body JSONObject body);
    @POST
    Call<JSONObject> findPwd(@Url String url, @Body JSONObject body);
    /**
     * Has the same signature as dropout and findPwd, so nothing but the url argument decides which
     * endpoint is hit. Passing the wrong address type-checks and compiles, and only fails at the
     * server or when the response is read.
     */
    @POST
    Call<JSONObject> updatePwd(@Url String url, @Body JSONObject body);
    /**
     * This method reuses the JSONObject request and response shape of the three methods above, but
     * it targets the fixed "app/getLastedApp" path, with POST, since a body can't go with GET.
     */
    @POST("app/getLastedApp")
    Call<JSONObject> wechatLogin(@Body JSONObject body);
}
