/*
 * Wraps a set of remote SOAP 1.1 operations. Each one becomes a static call that returns a flat
 * string map. Every public request method packs its arguments into an ordered name-to-value map
 * and passes it to handleSoap. handleSoap retries up to three times on network errors and tags the
 * result with a "network_state" entry. doGetSoap does the actual exchange: it builds the request
 * object and envelope, adds an optional credential header, posts it, and copies the primitive
 * result and any requested out parameters into the map. traceVersion and recordDownloadInfo skip
 * that path, send a one-way request and return nothing.
 */
package com.cybefen.web;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no instance state. Every call builds its own request, envelope and transport, so
 * concurrent calls share only the constants below.
 */
public class GetDataBySoap {

    /**
     * 联网失败重连前延时1秒
     */
    private static final int TIMEOUT_DELAY = 1 * 1000;

    /**
     * webservice 地址
     */
    private static final String WEBSERVICE_URL_APPS = "http://ws.cybefen.com/starandroidapi/service.asmx";
    /**
     * Namespace of each request element. doGetSoap writes the same value as a literal for the
     * header elements, so changing it here does not change the header.
     */
    private static final String NAMESPACE = "http://www.cybefen.com";
    /**
     * Prefix of every SOAPAction. The operation name is appended directly, so the trailing slash
     * is what separates the two.
     */
    private static final String SOAP_ACTION = "http://www.cybefen.com/";

    /**
     * These strings must match the server's operation names exactly. Each is used both as the
     * request element name and as the suffix of the SOAPAction.
     */
    private static final String METHOD_GET_CATEGORY_LIST = "GetPopMenus";
    private static final String METHOD_GET_ESSENTIAL_LIST = "GetEssentialTypeList";
    private static final String METHOD_LOGIN = "Login";
    private static final String METHOD_GET_REVIEW_LIST = "GetProductReviews";
    private static final String METHOD_GET_PRODUCT_DETAIL = "GetProductDetail";
    private static final String METHOD_RECORD_COMMENT = "RecordComment";
    private static final String METHOD_RECORD_REVIEW = "RecordReview";
    private static final String METHOD_SIGNUP = "Signup";
    private static final String METHOD_TRACE_VERSION = "AnalyticsClientApkVersion_V3";
    private static final String METHOD_RECORD_FEEDBACK = "RecordFeedback";
    private static final String METHOD_GET_THEMELIST = "GetThemeList";
    private static final String METHOD_ADD_APP_SHARING = "AddAppSharing";
    private static final String METHOD_GET_PUBLICSHARING_LIST = "GetPublishSharingList";
    private static final String METHOD_REMOVE_APP_FROM_FAV_LIST = "RemoveAppFromFavList";
    private static final String METHOD_GET_USER_SHARING_LIST = "GetUserSharingList";
    private static final String METHOD_GET_USER_UNSHARING_LIST = "GetUserUnsharingList";
    private static final String METHOD_WRITE_DOWNLOAD_INFO = "WriteDownloadInfo_V2";
    private static final String METHOD_MODIFY_USER_SIGNATURE = "ModifyUserSignature";
    private static final String METHOD_GET_SHARING_USER_INOF = "GetSharingUserInfo";
    private static final String METHOD_ADD_TO_USER_FOCUS = "AddToUserFocus";
    private static final String METHOD_REMOVE_FROM_USER_FOCUS = "RemoveFromUserFocus";
    private static final String METHOD_GET_USER_FOCUS_SHARING_LIST = "GetUserFocusSharingList";
    private static final String METHOD_GET_USER_FOCUS_LIST = "GetUserFocusList";
    private static final String METHOD_GET_USER_FOCUS_NAME_LIST = "GetUserFocusNameList";
    private static final String METHOD_GET_PRODUCT_ENTITY_LIST = "GetProductEntityList";
    private static final String METHOD_GET_HOT_SEARCH_WORD = "GetHotSearchWord";
    private static final String METHOD_GET_UPGRADE_INFO = "CheckUpgradeClientAPK";
    private static final String METHOD_WEIBO_SIGN_UP = "WeiboUserSignUp";
    private static final String METHOD_ADD_APP_TO_FAV_List = "AddAppToFavList";
    private static final String METHOD_GET_USER_FAV_PID_LIST = "GetUserFavNameList";

    /**
     * Root element of the credential header that doGetSoap attaches only when both a username and
     * a password are given.
     */
    private static final String SOAP_HEADER_SECURITY = "UserHeader";
    private static final String SOAP_HEADER_SEED = "Seed";
    private static final String SOAP_HEADER_CHECK_CODE = "CheckCode";
    private static final String SOAP_HEADER_SID = "SID";
    private static final String SOAP_HEADER_ACCOUNT = "ZiiAuthHeader";
    private static final String SOAP_HEADER_ACCOUNT_ELEMENT = "Account";

     //用户名密码input参数
    private static final String PARAM_USERNAME_SIGNUP = "Username" ;
    /**
     * signUp sends credentials as body properties under these keys. login sends them only in the
     * header.
     */
    private static final String PARAM_PSWD = "Password" ;
    private static final String PARAM_EMIAL = "Email" ;

    //详情input参数
    private static final String PARAM_PRODUCT_ID = "productId";

    //获取app list
    private static final String PARAM_CATEGORYID = "categoryId" ;
    private static final String PARAM_PAGESIZE = "pageSize";
    private static final String PARAM_PAGEINDEX = "pageIndex" ;
    /**
     * Same text as PARAM_PRODUCT_ID, so the two are interchangeable as body keys.
     */
    private static final String PARAM_PRODUCTID = "productId" ;

    //Header用户名
    private static final String PARAM_USERNAME = "UserName";

    //input 参数评论
    private static final String PARAM_PRODUCTID_RECORDCOMMENT = "productID" ;
    /**
     * Lower-case "userName" is the body key that most user-scoped calls use. It is distinct from
     * the header's "UserName" element, and "productID" likewise differs in case from "productId";
     * XML names are case-sensitive, so the server sees these as different names.
     */
    private static final String PARAM_USERNAME_RECORDCOMMENT = "userName" ;
    private static final String PARAM_COMMENT = "comment" ;
    
    //input 参数点赞review
    private static final String PARAM_REVIEW = "review" ;
  
    //out参数
    public static final String PARAM_OUT_RESULT = "Result" ;
    /**
     * Same string as PARAM_OUT_REVIEWSCOUNT, so a lookup with either constant reads the same map
     * entry.
     */
    public static final String PARAM_OUT_RECORDCOUNT = "recordCount" ;
    public static final String PARAM_OUT_REVIEWSCOUNT = "recordCount" ;
    /**
     * The only out parameter any method here requests. A paging method gets a "pageCount" entry
     * only if it adds this name and the response body carries that property.
     */
    public static final String PARAM_OUT_PAGECOUNT = "pageCount" ;
    
    //上传版本号
    private static final String PARAM_DEVICE_ID = "deviceIdentity" ;
    /**
     * traceVersion reports the version under this key. addAppToFavList uses "versionCode", and the
     * upgrade and category calls use "vc".
     */
    private static final String PARAM_CLIENT_VERSIONCODE = "clientApkVersionCode" ;
    private static final String PARAM_VERSION_CODE = "versionCode" ;
    private static final String PARAM_DEVICE_MODEL_NAME = "deviceModelName" ;
    private static final String PARAM_VENDER_TYPE = "venderType" ;

    //用户反馈input参数
    private static final String PARAM_FEEDBACK_CONTENT = "feedbackContent" ;
    private static final String PARAM_CONTACT_EMAIL = "contactEmail" ;
    private static final String PARAM_DEVICE_MODEL = "deviceModel" ;

    //App点赞和分享input 参数
    private static final String PARAM_PACKAGE_NAME = "packageName" ;
    /**
     * The sharing flags below are passed as strings, so the caller chooses the exact text the
     * server receives.
     */
    private static final String PARAM_SHARING_CONTENT = "shareContent" ;
    private static final String PARAM_IS_UNINSTALLED = "isUninstalled" ;
    private static final String PARAM_SHARING_TYPE = "sharedType" ;
    private static final String PARAM_IS_ON_WEBSIDE = "isExistOnWebsite" ;

    //ProductEntityList input参数
    private static final String PARAM_TYPE = "type" ;
    /**
     * Its meaning depends on PARAM_TYPE, which is sent before it in the same request.
     */
    private static final String PARAM_DYNAMIC_VALUE = "dynamicValue" ;

    //客户端版本号input参数
    private static final String PARAM_VC = "vc" ;

    //GetUserUnSharingList input参数
    private static final String PARAM_PACKAG_NAME_LIST = "packageStringList" ;

    //ModifyUserSignature input参数
    private static final String PARAM_SIGNATURE = "signature" ;

    //AddToUserFocus input参数
    private static final String PARAM_FROM_USER = "fromUser" ;
    private static final String PARAM_TARGET_USER = "targetUser" ;

     //Essential和Theme input 参数
    private static final String PARAM_ESSENTIAL_ID = "essId" ;
    private static final String PARAM_THEME_ID = "themeId" ;

    private static final String  PARAM_FEATURE = "feature";

    private static final String PARAM_KEYWORD = "keyword";
    private static final String PARAM_APK_LIST_INFO = "pkgInfoList";

    //sina weibo sign up input参数
    private static final String PARAM_WEIBO_ID = "weiboUserId";
    private static final String PARAM_WEIBO_TYPE = "weiboType";
    private static final String PARAM_TOKEN = "weiboToken";
    private static final String PARAM_TOKEN_SECRET = "weiboTokenSecret";
    private static final String PARAM_WEIBO_NAME = "weiboUserName";
    private static final String PARAM_WEIBO_AVATAR = "weiboAvatar";


    private static final String TAG = "GetDataBySoap";


    /**
     * 获取是否升级的接口
     *
     * @param versionCode 客户端版本号
     * @return MAP(网络状态,返回版本号, 是否需要升级0.不需要1.需要) <p /> 0.不需要升级 1.需要升级
     */
    public static Map<String, String> getUpgradeInfo(int versionCode) {
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        // The version is stored as an Integer, so ksoap2 serializes it as a number.
        // getCategoryList sends the same key as a String.
        param.put(PARAM_VC, versionCode);
        // No header and no out parameters. On success the map holds only "Result" and
        // "network_state".
        return handleSoap(METHOD_GET_UPGRADE_INFO, param,  null, null,  null);
    }

    /**
     * 获取详情页面接口
     * @param product_id 详情页id用于获取特定的app详情
     * @return MAP(返回详情页面内容)
     */
    public static Map<String, String> getDetailPage(String product_id) {
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_PRODUCT_ID, product_id);
        return handleSoap(METHOD_GET_PRODUCT_DETAIL, param,  null, null,  null);
    }

    /**
     * 获取分类列表CategoryList
     * @param vc 客户端版本号
     * @return MAP(网络状态,返回Category内容)
     */
    public static Map<String, String> getCategoryList(String vc) {
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        // Here "vc" goes out as text rather than a number, because the argument is a String.
        param.put(PARAM_VC, vc);
        Map<String, String> backMap = handleSoap(METHOD_GET_CATEGORY_LIST, param,  null, null,  null);
        return backMap;
    }

    /**
     * 获取Essential里的分类列表
     * @return MAP(网络状态,返回Essential内容)
     */
    public static Map<String, String> getEssentialList() {
      // A null parameter map makes doGetSoap add no properties, so the request element is empty.
      Map<String, String> backMap = handleSoap(METHOD_GET_ESSENTIAL_LIST, null, null, null, null);
      return backMap ;
    }

    /**
     *
     * @param username 用户名
     * @param pswd 密码
     * @return MAP(返回登录内容)
     */

    public static Map<String, String> login(String username, String pswd) {
        //  不需要传其他参数，UserName和Password通过Header传入
        Map<String, String> backMap = handleSoap(METHOD_LOGIN, null, null, username, pswd);
        // With no body parameters, the credentials travel only in the header. If either argument
        // is null, doGetSoap omits the header and sends an empty Login request.
        return backMap;
    }

    /**
     *
     * @param productId 产品id
     * @param pageSize 每页数量
     * @param pageIndex 获取多少页的数据
     * @return MAP(返回评论内容)
     */
    public static Map<String, String> GetProductReviews(String productId, int pageSize, int pageIndex) {

        // Properties are serialized in insertion order. This call sends productId, pageSize,
        // pageIndex, whereas the list calls below put pageIndex before pageSize.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_PRODUCTID, productId);
        param.put(PARAM_PAGESIZE, pageSize);
        param.put(PARAM_PAGEINDEX, pageIndex);
        // Requesting "pageCount" makes doGetSoap read it from the response body alongside the
        // primitive result.
        ArrayList<String> backParam = new ArrayList<String>();
        backParam.add(PARAM_OUT_PAGECOUNT);
        Map<String, String> backMap = handleSoap(METHOD_GET_REVIEW_LIST, param, backParam, null, null);
        return backMap;
    }
    /**
     *
     * @param userName 用户名
     * @param productId 产品id
     * @param comment 用户的评论内容
     * @return MAP(返回评论内容)
     */
    public static Map<String, String> recordComment(String userName, String productId, String comment){
        // Uses the upper-case "productID" key, unlike recordReview, which sends "productId".
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);
        param.put(PARAM_PRODUCTID_RECORDCOMMENT, productId);
        param.put(PARAM_COMMENT, comment);
        Map<String, String> backMap = handleSoap(METHOD_RECORD_COMMENT, param, null, null, null);
        return backMap;
    }
    /**
     *
     * @param userName 用户名
     * @param productId 用户点赞的产品id
     * @param review 用户点赞内容
     * @return MAP(返回评论内容)
     */
    public static Map<String, String> recordReview(String userName, String productId, String review){
        // Shares the "userName" key with recordComment but sends the product under "productId".
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);
        param.put(PARAM_PRODUCTID, productId);
        param.put(PARAM_REVIEW, review);
        Map<String, String> backMap = handleSoap(METHOD_RECORD_REVIEW, param, null, null, null);
        return backMap;
    }

    /**
     *
     * @param userName 用户名
     * @param pswd 密码
     * @param email 邮箱
     * @return MAP(返回注册内容)
     */
    public static Map<String, String> signUp(String userName, String pswd, String email){
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        // Unlike login, these values are body properties. No credential header is sent.
        param.put(PARAM_USERNAME_SIGNUP, userName);
        param.put(PARAM_PSWD, pswd);
        param.put(PARAM_EMIAL, email);
        Map<String, String> backMap = handleSoap(METHOD_SIGNUP, param, null, null, null);
        return backMap;
    }

    /**
     *
     * @param deviceIdentity imei
     * @param versionCode 版本号
     * @param username 用户名
     * @param deviceModelName 型号
     * @param venderType 运营商
     *
     */
    public static void traceVersion(String deviceIdentity, int versionCode, String username, String deviceModelName, String venderType){
        // Builds its own request instead of going through handleSoap. There is no retry, no header
        // and no returned map, and the response is never read.
        SoapObject rpc = new SoapObject(NAMESPACE, METHOD_TRACE_VERSION);

        rpc.addProperty(PARAM_DEVICE_ID, deviceIdentity);
        rpc.addProperty(PARAM_CLIENT_VERSIONCODE, versionCode);
        // The username goes out under the lower-case "userName" key shared with the comment calls.
        rpc.addProperty(PARAM_USERNAME_RECORDCOMMENT, username);
        rpc.addProperty(PARAM_DEVICE_MODEL_NAME, deviceModelName);
        rpc.addProperty(PARAM_VENDER_TYPE, venderType);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The ksoap2 .NET flag changes how elements are written to suit an ASP.NET-style service;
        // doGetSoap sets it the same way.
        envelope.dotNet = true;

        envelope.bodyOut = rpc;
        // These values, including the device identity, are printed to standard output before the
        // request is sent.
        System.out.println("deviceID:"+deviceIdentity);
        System.out.println("client version:"+versionCode);
        System.out.println("usename:"+username);
        System.out.println("model:"+deviceModelName);
        System.out.println("vender_type:"+venderType);
        // Each call creates a fresh transport; no connection object is reused between reports.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(WEBSERVICE_URL_APPS);
        try {
            // IOException and XmlPullParserException are caught and dropped, so the caller cannot
            // tell whether the report arrived. Runtime exceptions still propagate.
            androidHttpTransport.call(SOAP_ACTION + METHOD_TRACE_VERSION, envelope);
        } catch (IOException e) {
        } catch (XmlPullParserException e) {
        }
    }

    /**
     * 记录用户反馈 return Result 为null 则成功
     *
     * @param feedback 用户反馈
     * @param userEmail 用户邮箱
     * @param modelName 型号
     * @return MAP(网络状态,返回反馈结果)
     */
    public static Map<String, String> recordFeedback(String feedback, String userEmail, String modelName){
        // A null "Result" counts as success only when "network_state" is "network_ok". Every
        // failure map from handleSoap lacks "Result" too, so map.get returns null there as well.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_FEEDBACK_CONTENT, feedback);
        param.put(PARAM_CONTACT_EMAIL, userEmail);
        param.put(PARAM_DEVICE_MODEL, modelName);
        Map<String, String> backMap = handleSoap(METHOD_RECORD_FEEDBACK, param, null, null, null);
        return backMap;
    }

    /**
     * 获取 Theme List
     *
     * @return MAP(Theme List)
     */
    public static Map<String, String> getThemeList() {
        // Parameterless call, as in getEssentialList: the request element is empty and the map
        // holds only the result and network state.
        Map<String, String> backMap = handleSoap(METHOD_GET_THEMELIST, null, null, null, null);
        return backMap;
    }


    /**
     * 用户添加分享App
     *
     * @param userName 用户名
     * @param packageName 包名
     * @param shareContent 分享内容
     * @param deviceModel 型号
     * @param isUninstalled 是否卸载
     * @param sharedType 分享类型
     * @param isExistOnWeb 它是否应该在网络中存在
     * @return MAP(网络状态)
     */
    public static Map<String, String> addAppToSharing(String userName, String packageName, String shareContent, String deviceModel,
                                                      String isUninstalled, String sharedType, String isExistOnWeb, String pid) {
        // Eight body properties in this order. The trailing pid goes out under the "productId"
        // key, and every flag is sent as the caller's string.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);
        param.put(PARAM_PACKAGE_NAME, packageName);
        param.put(PARAM_SHARING_CONTENT, shareContent);
        param.put(PARAM_DEVICE_MODEL, deviceModel);
        param.put(PARAM_IS_UNINSTALLED, isUninstalled);
        param.put(PARAM_SHARING_TYPE, sharedType);
        param.put(PARAM_IS_ON_WEBSIDE, isExistOnWeb);
        param.put(PARAM_PRODUCT_ID, pid);
        Map<String, String> backMap = handleSoap(METHOD_ADD_APP_SHARING, param, null, null, null);
        return backMap;
    }


    /**
     * 获取公共分享列表
     *
     * @param pageSize 每页数量
     * @param pageIndex 获取多少页的数据
     * @return MAP(网络状态,分享列表,页数)
     */
    public static Map<String, String> getPublicSharingList(int pageSize, int pageIndex) {
        // Requests "pageCount" so the caller can tell how many pages exist for the given pageSize.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_PAGEINDEX, pageIndex);
        param.put(PARAM_PAGESIZE, pageSize);
        ArrayList<String> backParam = new ArrayList<String>();
        backParam.add(PARAM_OUT_PAGECOUNT);
        Map<String, String> backMap = handleSoap(METHOD_GET_PUBLICSHARING_LIST, param, backParam, null, null);
        return backMap;
    }

    /**
     * 获取我的分享列表
     *
     * @param userName 用户名
     * @param pageSize 每页数量
     * @param pageIndex 获取多少页的数据
     * @return MAP(网络状态,分享列表)
     */
    public static Map<String, String> getUserSharingList(String userName, int pageSize, int pageIndex) {
        // Same paging layout as getPublicSharingList, with the user's name sent first.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);
        param.put(PARAM_PAGEINDEX, pageIndex);
        param.put(PARAM_PAGESIZE, pageSize);
        ArrayList<String> backParam = new ArrayList<String>();
        backParam.add(PARAM_OUT_PAGECOUNT);
        Map<String, String> backMap = handleSoap(METHOD_GET_USER_SHARING_LIST, param, backParam, null, null);
        return backMap;
    }


    /**
     * 获取用户未分享的App列表
     *
     * @param userName 用户名
     * @return MAP(网络状态,分享列表)
     */
    public static Map<String, String> getUserUnSharingList(String userName, String packageList) {
        // The package list is one string argument. Any separator format is whatever the caller
        // builds, since it is passed through unchanged.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);
        param.put(PARAM_PACKAG_NAME_LIST, packageList);
        Map<String, String> backMap = handleSoap(METHOD_GET_USER_UNSHARING_LIST, param, null, null, null);
        return backMap;
    }

    /**
     * 记录下载信息
     *
     * @param userName 用户名
     * @param deviceIdentity 设备识别码:IMEI(设备序列号)
     * @param productId 产品id
     */
    public static void recordDownloadInfo(String userName, String deviceIdentity, String productId){
        // One-way report built like traceVersion: no retry, no header, response ignored, and
        // transport and parse exceptions swallowed.
        SoapObject rpc = new SoapObject(NAMESPACE, METHOD_WRITE_DOWNLOAD_INFO);

        rpc.addProperty(PARAM_USERNAME_RECORDCOMMENT, userName);
        rpc.addProperty(PARAM_DEVICE_ID, deviceIdentity);
        rpc.addProperty(PARAM_PRODUCT_ID, productId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Same .NET envelope setting that doGetSoap uses for the regular calls.
        envelope.dotNet = true;

        envelope.bodyOut = rpc;

        HttpTransportSE androidHttpTransport = new HttpTransportSE(WEBSERVICE_URL_APPS);
        try {
            androidHttpTransport.call(SOAP_ACTION + METHOD_WRITE_DOWNLOAD_INFO, envelope);
        } catch (IOException e) {
        } catch (XmlPullParserException e) {
        }
    }


    /**
     *修改用户签名
     *
     * @param userName 用户名
     * @param signature 签名
     * @return MAP(网络状态)
     */
    public static Map<String, String> modigyUserSignature(String userName, String signature) {
        // The method name is kept as it stands. It sends two body properties and returns the usual
        // result map.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);
        param.put(PARAM_SIGNATURE, signature);

        Map<String, String> backMap = handleSoap(METHOD_MODIFY_USER_SIGNATURE, param, null, null, null);
        return backMap;
    }

    /**
     * 获取用户信息
     *
     * @param userName 用户名
     * @return MAP(网络状态,<p />(Id,<p /> userName:用户昵称,<p /> signature:个人信息
     * <p />favoriteCount:收藏,<p /> recommendationCount:总推荐,<p /> focusCount:关注,<p /> followingCount:粉丝)
     */
    public static Map<String, String> getSharingUserInfo(String userName) {
        // Fields such as counts come back inside the single "Result" string. The caller parses
        // them; this method copies no out parameters.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);

        Map<String, String> backMap = handleSoap(METHOD_GET_SHARING_USER_INOF, param, null, null, null);
        return backMap;
    }

    /**
     * 关注用户
     *
     * @param fromUser 关注方用户名
     * @param targetUser 被关注方用户名
     * @return MAP(网络状态,成功返回true)
     */
    public static Map<String, String> addToUserFocus(String fromUser, String targetUser){
        // Sends the same two keys as removeFromUserFocus; only the operation name differs.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_FROM_USER, fromUser);
        param.put(PARAM_TARGET_USER, targetUser);

        Map<String, String> backMap = handleSoap(METHOD_ADD_TO_USER_FOCUS, param, null, null, null);
        return backMap;
    }

    /**
     * 不再关注该用户
     *
     * @param fromUser 取消关注方用户名
     * @param targetUser 被取消关注方用户名
     * @return MAP(网络状态,成功返回true)
     */
    public static Map<String, String> removeFromUserFocus(String fromUser, String targetUser){
        // Same argument layout as addToUserFocus, sent to the removal operation.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_FROM_USER, fromUser);
        param.put(PARAM_TARGET_USER, targetUser);

        Map<String, String> backMap = handleSoap(METHOD_REMOVE_FROM_USER_FOCUS, param, null, null, null);
        return backMap;
    }

    /**
     * 获取我关注的列表
     *
     * @param userName 用户名
     * @param pageSize 每页数量
     * @param pageIndex 获取多少页的数据
     * @return MAP(网络状态,<p />Id,数量,哪个分享,用户名,头像,点赞,角色)
     */
    public static Map<String, String> getUserFocusSharingList(String userName, int pageSize, int pageIndex){
        // Requests "pageCount" in addition to the result string, as the other paged sharing lists
        // do.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);
        param.put(PARAM_PAGEINDEX, pageIndex);
        param.put(PARAM_PAGESIZE, pageSize);
        ArrayList<String> backParam = new ArrayList<String>();
        backParam.add(PARAM_OUT_PAGECOUNT);
        Map<String, String> backMap = handleSoap(METHOD_GET_USER_FOCUS_SHARING_LIST, param, backParam, null, null);
        return backMap;
    }

    /**
     * 获取我关注的列表(with picture)
     *
     * @param userName 用户名
     * @param pageSize 每页数量
     * @param pageIndex 获取多少页的数据
     * @return MAP(网络状态,<p />Id,用户名,application的数量,头像)
     */
    public static Map<String, String> getUserFocusList(String userName, int pageSize, int pageIndex){
        // Sends page arguments but requests no out parameters, so the map never carries a
        // "pageCount" entry for this call.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);
        param.put(PARAM_PAGEINDEX, pageIndex);
        param.put(PARAM_PAGESIZE, pageSize);
        Map<String, String> backMap = handleSoap(METHOD_GET_USER_FOCUS_LIST, param, null, null, null);
        return backMap;
    }
    /**
     * 获取我关注的人名
     *
     * @param userName 用户名
     * @return MAP(网络状态,关注的人名)
     */
    public static Map<String, String> getUserFocusNameList(String userName) {
        // Single-argument request; the list of names arrives inside "Result".
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);
        Map<String, String> backMap = handleSoap(METHOD_GET_USER_FOCUS_NAME_LIST, param, null, null, null);
        return backMap;
    }


    /**
     * 点击Essential或者Theme里面item调用
     *
     * @param type 列表类型(Recommend, Latest, Essential, Theme...)
     * @param dynamicValue 当type为essential传essential的id，theme时传theme的id
     * @param pageSize 每页数量
     * @param pageIndex 获取多少页的数据
     * @return  MAP(网络状态,List)
     */
    public static Map<String, String> getProductEntityList(String type, Object dynamicValue, int pageSize, int pageIndex) {
        // dynamicValue is typed Object, so ksoap2 serializes it by its runtime type. An Integer id
        // and a String id produce differently typed properties.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_TYPE, type);
        param.put(PARAM_DYNAMIC_VALUE, dynamicValue);
        param.put(PARAM_PAGEINDEX, pageIndex);
        param.put(PARAM_PAGESIZE, pageSize);
        ArrayList<String> backParam = new ArrayList<String>();
        backParam.add(PARAM_OUT_PAGECOUNT);
        Map<String, String> backMap = handleSoap(METHOD_GET_PRODUCT_ENTITY_LIST, param, backParam, null, null);
        return backMap;
    }
    /**
     * 获取热词
     *@return  MAP(网络状态,热词)
     */
    public static Map<String, String> getHotSearchWord() {
        // Parameterless, so the request element carries no properties.
        Map<String, String> backMap = handleSoap(METHOD_GET_HOT_SEARCH_WORD, null, null, null, null);
        return backMap;
    }

    /**
     * 添加App至清单
     *
     * @param userName 用户名
     * @param productId id
     * @param vc 版本号
     * @return MAP(网络状态)
     */
    public static Map<String, String> addAppToFavList(String userName, String productId, int vc){
        // The version is boxed to an Integer and serialized as a number under "versionCode".
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);
        param.put(PARAM_PRODUCT_ID, productId);
        param.put(PARAM_VERSION_CODE, vc);

        Map<String, String> backMap = handleSoap(METHOD_ADD_APP_TO_FAV_List, param, null, null, null);
        return backMap;
    }

    /**
     * 移除清单中的App
     *
     * @param userName 用户名
     * @param productId id
     * @return MAP(网络状态)
     */
    public static Map<String, String> removeAppFromFavList(String userName, String productId){
        // Same two keys as addAppToFavList, without the version code.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);
        param.put(PARAM_PRODUCT_ID, productId);

        Map<String, String> backMap = handleSoap(METHOD_REMOVE_APP_FROM_FAV_LIST, param, null, null, null);
        return backMap;
    }

    /**
     * 获取清单列表包名的列表
     *
     * @param userName 用户名
     * @return MAP(网络状态,pid的列表)
     */
    public static Map<String, String> getUserFavPidList(String userName){
        // The pid list comes back inside the "Result" string.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_USERNAME_RECORDCOMMENT, userName);

        Map<String, String> backMap = handleSoap(METHOD_GET_USER_FAV_PID_LIST, param, null, null, null);

        return backMap;
    }
    /**
     * 用新浪微博UUID注册
     * @param weibo_id 新浪微博的uuid
     * @param weibo_type 登录的微博类型
     * @param token 新浪微博的oauth token
     * @param token_secret 微博的oauth token secret
     * @param weibo_name 微博的用户名
     * @param weibo_profile_image 微博的头像
     *
     * @return MAP(微博网络状态,注册的用户名,是否已经注册)
     */

    public static Map<String, String> WeiboUserSignUp(String weibo_id, String weibo_type, String token, String token_secret, String weibo_name, String weibo_profile_image){
        // Six body properties, sent in this order, with no header. The result string is returned
        // as-is for the caller to parse.
        LinkedHashMap<String, Object> param = new LinkedHashMap<String, Object>();
        param.put(PARAM_WEIBO_ID, weibo_id);
        param.put(PARAM_WEIBO_TYPE, weibo_type);
        param.put(PARAM_TOKEN, token);
        param.put(PARAM_TOKEN_SECRET, token_secret);
        param.put(PARAM_WEIBO_NAME, weibo_name);
        param.put(PARAM_WEIBO_AVATAR, weibo_profile_image);
        Map<String, String> backMap = handleSoap(METHOD_WEIBO_SIGN_UP, param, null, null, null);
        return backMap;
    }


    /** 超时重连，设置3次
     * soap封装
     */
    private static Map<String, String> handleSoap(String methodname, LinkedHashMap<String, Object> param, ArrayList<String> backParamList,
                                                  String username, String pswd) {

        // Replaced by doGetSoap's map on success, or by a fresh single-entry map on each failure
        // return.
        Map<String, String> map = new HashMap<String, String>();

        // Allows at most three attempts. For example, timeouts on attempts 0 and 1 followed by
        // success on attempt 2 return the attempt-2 map with "network_ok".
        int maxTries = 3;
        boolean getDataSuccess = false;
        //尝试几次网络连接(连接超时)
        for (int i = 0; i < maxTries && !getDataSuccess; i++) {
            // Each attempt builds a fresh request, so a retry repeats the full call, including any
            // side effect the server already applied.
            try {
                //获取soap结果
                map = doGetSoap(methodname, param, backParamList, username, pswd);
                // Added after doGetSoap returns. A success map therefore holds "Result", any
                // requested out parameters and this state entry.
                map.put("network_state", "network_ok");
            } catch (IOException e) {
                // UnknownHostException is a subclass of IOException, so it is tested first and
                // waits TIMEOUT_DELAY before the next attempt.
                if (e instanceof UnknownHostException) {
                    try {
                        Thread.sleep(TIMEOUT_DELAY);
                    } catch (InterruptedException e1) {
                    }
                    // On the third attempt the sleep still happens before returning, so the caller
                    // waits one extra second for the "network_unknown" result.
                    if (i == maxTries - 1) {
                        map = new HashMap<String, String>();
                        map.put("network_state", "network_unknown");
                        return map;
                    }
                } else if (e instanceof SocketTimeoutException) {
                    // SocketTimeoutException retries with no delay, and only the last failed
                    // attempt produces "network_timeout".
                    if (i == maxTries - 1) {
                        map = new HashMap<String, String>();
                        map.put("network_state", "network_timeout");
                        return map;
                    }
                }
                // Any other IOException also lands here. It is retried without delay and without
                // its own state value.
                continue;
            } catch (XmlPullParserException e) {
                // A parse failure is not retried. The first one ends the call with
                // "network_xml_parser_error".
                map = new HashMap<String, String>();
                map.put("network_state", "network_xml_parser_error");
                return map;
            }
            // Reached only after a successful attempt, so the first good response ends the loop.
            return map;
        }
        // Reached only when the third attempt throws an IOException that is neither UnknownHost
        // nor SocketTimeout. For example, unknown host, then timeout, then a plain IOException
        // gives "network_unreachable".
        map = new HashMap<String, String>();
        map.put("network_state", "network_unreachable");
        return map;
    }

    /**
     * soap结果获取
     * @throws IOException
     * @throws XmlPullParserException
     */
    private static Map<String, String> doGetSoap(String methodname, LinkedHashMap<String, Object>  param, ArrayList<String> backParamList,
                                                 String username, String pswd) throws IOException, XmlPullParserException {
        // Fresh per call. HashMap accepts the null "Result" value written in the else branch.
        Map<String, String> map = new HashMap<String, String>();

        // 指定WebService的命名空间和调用的方法名
        SoapObject rpc = new SoapObject(NAMESPACE, methodname);
        // 设置需调用WebService接口需要传入的参数,参数名 值 类型
        if (param != null) {
            // LinkedHashMap iterates in insertion order, so properties appear in the request in
            // the order each public method put them.
            for (String paraName : param.keySet()) {
                rpc.addProperty(paraName, param.get(paraName));
            }
        }
        // SOAP 1.1 envelope, matching the SOAPAction header sent with the call below.
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.bodyOut = rpc;
        // Both values must be non-null; one null argument drops the whole header, not just that
        // field.
        if (username != null && pswd != null) {
            Element[] element = new Element[1];
            // The namespace is repeated as a literal with the same value as NAMESPACE. The child
            // element names are literals too, not the PARAM_ constants.
            element[0] = new Element().createElement("http://www.cybefen.com",
                    SOAP_HEADER_SECURITY);
            Element name = new Element().createElement("http://www.cybefen.com", "UserName");
            name.addChild(Node.TEXT, username);
            element[0].addChild(Node.ELEMENT, name);
            Element pwd = new Element().createElement("http://www.cybefen.com", "Password");
            pwd.addChild(Node.TEXT, pswd);
            element[0].addChild(Node.ELEMENT, pwd);
            // The header is a one-element array, with UserName and then Password as children of
            // the single root.
            envelope.headerOut = element;
        }

        HttpTransportSE androidHttpTransport = new HttpTransportSE(WEBSERVICE_URL_APPS);
        // Blocks until the response arrives or the transport fails. The two checked exception
        // types propagate to handleSoap, which classifies them.
        androidHttpTransport.call(SOAP_ACTION + methodname, envelope);

        // 获取返回的数据
        SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
        // getResponse is cast to SoapPrimitive. A structured response throws ClassCastException,
        // which neither this method nor handleSoap catches, so it reaches the public caller.
        if (response != null) {
            // 获取返回的结果
            map.put(PARAM_OUT_RESULT, response.toString());
            // Out parameters are read only when a primitive result was present. A null response
            // skips them even if the caller asked for them.
            if (backParamList != null) {
                // 获取返回的外出参数
                SoapObject result = (SoapObject) envelope.bodyIn;
                // Each requested name is copied only if the response body has that property. A
                // missing one simply leaves no entry in the map.
                for (String paramName : backParamList) {
                    if (result.getProperty(paramName) != null) {
                        map.put(paramName, result.getProperty(paramName).toString());
                    }
                }
            }

        } else {
            // The key is still written so containsKey("Result") is true. map.get cannot tell this
            // apart from a map that lacks the key.
            map.put(PARAM_OUT_RESULT, null);
        }
        // handleSoap adds "network_state" to this map after it returns.
        return map;
    }
}
