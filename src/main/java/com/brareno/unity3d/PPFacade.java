/*
 * Bridges a Unity game and the pp instance: Unity-side script calls the public methods, which
 * forward to pp, and every outcome returns to Unity through UnityPlayer.UnitySendMessage as a JSON
 * string built from HashMaps by one shared Gson. Some methods call pp on the caller's thread,
 * while others post to a Handler on the main looper. Results come back either in
 * ApiCallbackAdapter callbacks, which copy model getters into maps, or through the PPDelegateImpl
 * delegate, which turns pp events into Unity messages. Static state (gson, gameObject, m_Activity,
 * mlogLevel, sFunc, sMsg) is shared by all instances. A PPFacade must be constructed (which
 * creates gson) and initializeBrareNo must succeed before any other method, because pp and
 * m_Handler are null until then.
 */
package com.brareno.unity3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.LogLevel;
import com.brareno.core.PPConfig;
import com.brareno.core.PPPlatformCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TimeoutException;
import com.brareno.core.internal.model.MemberInfo;
import com.brareno.core.model.Achievement;
import com.brareno.core.model.AppBanner;
import com.brareno.core.model.District;
import com.brareno.core.model.Friend;
import com.brareno.core.model.LeaderboardMenu;
import com.brareno.core.model.LeaderboardParam;
import com.brareno.core.model.Member;
import com.brareno.core.model.Notice;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.core.model.Payment;
import com.brareno.core.model.Quest;
import com.brareno.core.model.QuestCompleteType;
import com.brareno.core.model.QuestGroup;
import com.brareno.core.model.QuestRepeatType;
import com.brareno.core.model.Ranker;
import com.brareno.core.model.ScorePostParam;
import com.brareno.core.model.ScorePostResult;
import com.brareno.core.model.Scores;
import com.brareno.core.model.SnsBundle;
import com.brareno.core.model.SnsService;
import com.brareno.core.model.Storage;
import com.brareno.core.model.ToastBannerType;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.ProductLifeType;
import com.brareno.core.model.purchase.PurchaseResultLog;
import com.brareno.core.model.purchase.VaAccount;
import com.brareno.core.model.purchase.VaChargeHistory;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.ui.AutoLoginResultHandler;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPDelegateImpl;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.Utility;
import com.brareno.unity3d.activity.PPFacadePaymentActivity;
import com.brareno.unity3d.activity.PPPurchaseBridgeActivity;
import com.brareno.unity3d.model.UnityError;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * API 호출을 위한 java wrapper 클래스
 * Facade 패턴 적용 : java - c# 간의 API 함수 대응 관계를 감춤
 */
public class PPFacade {

    // =============== Initialize ===============

    /**
     * 클라이언트 로그 레벨
     */
    private static LogLevel mlogLevel = LogLevel.WARN;

    /**
     * 메시지 전달 함수명 저장 공간
     */
    public static String sFunc = "";

    /**
     * 메시지 전달 함수 파라미터 저장 버퍼
     */
    public static String sMsg = "";

    /**
     * descriptions : Gson instance
     */
	public static Gson gson = null;

    /**
     * descriptions : Activity instance
     */
    private static Activity m_Activity = null;

    /**
     * descriptions : Unity GameObject name
     */
    private static String gameObject = "";

    /**
     * descriptions : brareno instance
     */
    private PP pp;

    /**
     * descriptions : Handler instance
     */
    private Handler m_Handler = null;

    /**
     * descriptions : Member instance
     */
    private Member member = null;

    /**
     * descriptions : auto login flag
     */
    boolean isAutoLoginFlag = false;
	
    /**
     * @brief Unity 설정 변수를 저장하는 객체
     */
    private PPConfig.OptionalConfig optionalConfig = new PPConfig.OptionalConfig();

    //flag for Promotion(event) Banner API..
	volatile boolean openPromotionBannerFlag1;
	/**
	 * Goes true on the main thread once the posted pp.openPromotionTextBanner call has returned.
	 * It is volatile so the non-main thread polling it in openPromotionTextBanner sees the write;
	 * openPromotionBannerFlag1 does the same job for openPromotionBanner.
	 */
	volatile boolean openPromotionBannerFlag2;
	/**
	 * Result of the posted pp.openPromotionBanner call. It is not volatile, but it is written
	 * before the volatile flag is set and read only after the flag is seen as true, so the
	 * volatile write and read make the value visible to the waiting thread.
	 */
	boolean openPromotionBannerRet1; 
	/**
	 * Result of the posted pp.openPromotionTextBanner call. It pairs with openPromotionBannerFlag2
	 * in the same way that openPromotionBannerRet1 pairs with openPromotionBannerFlag1.
	 */
	boolean openPromotionBannerRet2; 

    // ===== PPActivity delegate =====
    /**
     * Delegate 클래스 - Unity와 통신
     */
    PPDelegate delegate = new PPDelegateImpl() {


		/**
		 * called when my member info has changed.
		 *
		 * @param member
		 *            member 객체
		 */
		@Override
        public void onMemberInfoChanged(Member member) {

        }

		
        
		
		/**
		 * called when my profile image has changed.
		 */
		@Override
        public void onProfileImageChanged() {
            // The Unity method didUpdateProfile gets an empty string, not a JSON object, so the C#
            // handler must not try to parse its argument.
            SendSuc("didUpdateProfile", "");
        }

		/**
		 * called when my nickname has changed. override PPDelegate method.
		 *
		 * @param newNickname
		 */
		@Override
        public void onNicknameChanged(String newNickname)
		{
		    // The map goes through gson, so quotes and backslashes in the nickname are escaped.
		    // For example "Neo" becomes {"nickname":"Neo"}, and because serializeNulls is on, a
		    // null nickname becomes {"nickname":null} instead of {}.
		    Map map = new HashMap();
		    map.put("nickname", newNickname);
		    SendSuc("didUpdateNickname", gson.toJson(map));
		}

		/**
		 * called when adult pmang authentication has been failed.
		 * override PPDelegate method.
		 */
		@Override
        public void onFailedToCertifyAdultPmang() {
            // The event is forwarded with an empty payload and carries no error details.
            SendSuc("failedToCertifyAdultPmang", "");
	    }

		/**
		 * called when BrareNo logout. override PPDelegate method.
		 */
		@Override
        public void onLogout() {
			// The cached member is cleared before Unity is told about the logout. The adjoin
			// ranking callbacks read this field, so after a logout they mark every ranker with
			// selfflag "N".
			PPFacade.this.member = null;
            SendSuc("didLogOut", "");
		}


		/**
		 * called when sns connect status has changed.
		 * @param service
		 * SnsService enum type (FB or TWT)
		 * @param isConnect
		 * @brief sns 연동 상태가 변한 경우 호출됨
         */
		@Override
        public void onSnsConnectStatusChanged(SnsService service, boolean isConnect) {
			// Turns the boolean into 0 or 1 for the JSON body; for example, isConnect true gives
			// {"Interlocked":1}.
			long interlocked = 0;
			if (isConnect) {
				interlocked = 1;
			}
			// Only SnsService.FB and SnsService.TWT send a message. Any other service value falls
			// through both branches and Unity hears nothing.
			if (service == SnsService.FB) {

				String newResult = String.format("{\"Interlocked\":%1$d}", interlocked);
                SendSuc("didChangeFacebookInterlock", newResult);
			} else if (service == SnsService.TWT) {
				String newResult = String.format("{\"Interlocked\":%1$d}", interlocked);
                SendSuc("didChangeTwitterInterlock", newResult);
			}
		}
		
		/**
		 * called when brareno ui disappear. override PPDelegate method. 
		 * 
		 */
		@Override
        public void onBrareNoDisappear(UIType type)
		{
			// Returns without touching sFunc or sMsg when no GameObject is set. UnityMessage makes
			// the same check, but only after it has recorded the name and payload.
			if (PPFacade.gameObject == null || PPFacade.gameObject.length() <= 0)
				return;
            SendSuc("didCloseBrareNoView", "");
		}

		@Override
		public void onClosePromotionBanner(){
            // Sent with an empty payload, like the other notifications that carry no data.
            SendSuc("didClosePromotionBanner", "");
		}

		/**
		 * called when completeRestoredTransaction - override PPDelegate method
		 */
		@Override
		public void onCompleteRestoredTransaction(ProductBase product){

            // %1$d writes the id as a bare JSON number (for example 42 gives {"product_id":42}).
            // It needs an integral value from getProductId, and product must be non-null, or
            // formatting throws before anything is sent.
            String newResult = String.format("{\"product_id\":%1$d}", product.getProductId());
            SendSuc("didCompleteRestoredTransaction", newResult);
		}



		/**
		 * 로그인에 성공함
		 */
		@Override
		public void onLogin(Member member) {
			// The base implementation runs first. The member is then cached so that the adjoin
			// ranking callbacks can mark the caller's own entry.
			super.onLogin(member);
			PPFacade.this.member = member;
			String nickname = null;
			String adult = null;
			String extraInfo = null;
			
			// gson.toJson turns the nickname into a quoted, escaped JSON string. When the nickname
			// is null the variable stays Java null, and %s prints that as the bare token null,
			// which is still valid JSON.
			if(member.getNickname() != null){
				nickname = gson.toJson(member.getNickname());
			}

			// getYn is called twice, once for the null test and once for the value. The value is
			// wrapped in quotes by hand with no escaping, so it becomes a JSON string.
			if(PPFacadeUtil.getYn(member.getAdultAuthYn()) != null){
				adult = String.format("\"%s\"", PPFacadeUtil.getYn(member.getAdultAuthYn()));
			}

            // The extra-info JsonObject is written as raw JSON text in the extraInfo slot; when it
            // is absent the slot gets the token null.
            JsonObject  joExtraInfo = member.getExtraInfos();
            if(joExtraInfo != null)
            {
                extraInfo = joExtraInfo.toString();
            }

			// Example: nickname "Neo", getYn returning v and no extra infos give
			// {"nickname":"Neo","adult":"v","extraInfo":null}.
			String jsonString = String.format("{\"nickname\":%s,\"adult\":%s,\"extraInfo\":%s}", nickname, adult, extraInfo);

			// autoLogin sets isAutoLoginFlag, and this check picks the Unity method name from it.
			// The flag is cleared below, so a later openLogin success is reported as didLogIn.
			if(PPFacade.this.isAutoLoginFlag){
                SendSuc("didAutoLogIn", jsonString);
			}else{
                SendSuc("didLogIn", jsonString);
			}

			PPFacade.this.isAutoLoginFlag = false;
		}

		/**
		 * 로그인에 실패함
		 */
		@Override
		public void onLoginFail(boolean isAutoLogin, Throwable e)
		{
			// Which message is sent depends on the isAutoLogin argument, not on isAutoLoginFlag,
			// but the flag is still reset afterwards. SendError calls e.getMessage(), so e must be
			// non-null.
			if(isAutoLogin){
                SendError("failedToAutoLogIn", e, null);
			}else{
                SendError("failedToLogIn", e, null);
			}

			PPFacade.this.isAutoLoginFlag = false;
		}

		/**
		 * 메시지 전달에 성공함
		 */
		@Override
		public void onPostMessage()
		{
            SendSuc("didPostMessage", "");
		}

		/**
		 * 메시지 전달에 실패함
		 */
		@Override
		public void onPostMessageFail(SnsService svc, SnsBundle bundle, boolean isCancel)
		{
			// Fixed error objects whose Code is "4001" when the post was cancelled and "4002"
			// otherwise. svc and bundle are not reported. The message goes straight to
			// UnityMessage, so unlike SendError no loge line is written.
			String msg = "";
			if(isCancel){
				msg = String.format("{\"error\":{\"Error Domain\":\"don't care\",\"Code\":\"%s\"}}", "4001");
			}else{
				msg = String.format("{\"error\":{\"Error Domain\":\"don't care\",\"Code\":\"%s\"}}", "4002");
			}

            UnityMessage("failedToPostMessage", msg);
		}

		/**
		 * 구매에 성공함
		 */
		@Override
		public void onPurchase(String storeInAppId, String transactionId, long  purchasedTime, boolean  isAlreadyPurchased)
		{
			// {"purchase":{"is_already_purchased_product":"1", "transaction_id":"xxxx", "store_inapp_id":"yyyyy", "transaction_date":...}}

			Map map = new HashMap();
			// Builds the nested shape
			// {"purchase":{"store_inapp_id":...,"is_already_purchased_product":"1" or
			// "0","transaction_id":...,"transaction_date":...}}. The flag is sent as a string, not
			// a number.
			Map mapSub = new HashMap();
			
			mapSub.put("store_inapp_id", storeInAppId);
			mapSub.put("is_already_purchased_product", isAlreadyPurchased?"1":"0");
			mapSub.put("transaction_id", transactionId);
			// Milliseconds become whole seconds by integer division, so 123456789 ms gives 123456;
			// the remainder is dropped.
			mapSub.put("transaction_date", purchasedTime/1000);
		
			map.put("purchase", mapSub);

            SendSuc("didPurchase", gson.toJson(map));
		}

		/**
		 * 구매에 실패함
		 */
		@Override
		public void onPurchaseFail(String storeInAppId, long  purchasedTime, Throwable e)
		{
			// These keys go into the top level of the error payload next to "error", for example
			// {"error":{...},"store_inapp_id":"x","transaction_date":123456}.
			Map<Object,Object> addition = new HashMap<Object,Object>();
			addition.put("store_inapp_id",storeInAppId);
			addition.put("transaction_date",purchasedTime/1000);

            SendError("failedToPurchase", e, addition);
		}

		/**
		 * 구매 로깅에 실패함
		 */
		@Override
		public void incompletePurchase(String storeInAppId) {

			super.incompletePurchase(storeInAppId);
			// The store id is put between the quotes as it is, without JSON escaping, giving
			// {"store_inapp_id":"<id>"}.
			String newResult = String.format("{\"store_inapp_id\":\"%s\"}", storeInAppId);
            SendSuc("incompletePurchase", newResult);
		}
		
		/**
		 * queryPurchaseProperties Completed
		 */

		@Override
		public void queryPurchaseProperties(String storeInAppId,
				String transactionId) {
 			// Both ids are returned to Unity under the message name queryPurchaseProperties, which
 			// has no did/failed prefix.
 			Map map = new HashMap();
        	map.put("store_inapp_id", storeInAppId);
        	map.put("transaction_id", transactionId);
            SendSuc("queryPurchaseProperties", gson.toJson(map));
		}

	    /**
	     * 구매 복원에 성공함
	     */
		@Override
		public void onRestoreCompletedPurchases() {	
			// Completion carries no data, so Unity gets an empty string.
			SendSuc("didRestoreCompletedPurchases", "");
		}

		/**
	     * 구매 복원에 실패함
	     */
		@Override
		public void onRestoreCompletedPurchasesFail(Throwable e) {
            // No extra fields are added, so the payload holds only the "error" object that
            // SendError builds.
            SendError("failedToRestoreCompletedPurchases", e, null);
		}


        /**
         * onAccountTransform
         */
        @Override
        public void onAccountTransform() {
            // Forwarded with an empty payload.
            SendSuc("didAccountTransform", "");
        }
		
    };

    // =============== Method Implement ===============
    /**
     * default contructor
     */
    public PPFacade() {
    	// serializeNulls keeps null map values as JSON null, so keys such as "search" or
    	// "org_pay_id" are always present. disableHtmlEscaping leaves characters such as <, > and
    	// = unescaped. disableInnerClassSerialization skips non-static inner-class instances. The
    	// result replaces the static gson that every instance shares.
    	GsonBuilder gb = new GsonBuilder();
    	gb.serializeNulls();
    	gb.disableHtmlEscaping();
    	gb.disableInnerClassSerialization();
    	gson = gb.create();

        // Printed only if mlogLevel already allows DEBUG. At construction time that is either the
        // static default WARN or whatever an earlier initializeBrareNo set.
        logd("PPFacade()");
    }
    
    /**
     * logcat 정보 출력
     * @param str Error message
     */
    public static void  loge(String str)
    {
        // Compares numeric levels: the line goes to logcat only when the current level's number is
        // not above ERROR's, so a level set above ERROR hides even errors.
        if(mlogLevel.logLevel <= LogLevel.ERROR.logLevel)
            Log.e("pplus_facade", str);
    }

    /**
     * logcat 진단 정보 출력
     * @param str Debug message
     */
    public static void  logd(String str)
    {
        // Uses the same rule as loge, measured against DEBUG's number, so debug output needs the
        // most permissive setting.
        if(mlogLevel.logLevel <= LogLevel.DEBUG.logLevel)
            Log.d("pplus_facade", str);
    }


    /**
     * 메시지 전달용 래퍼 함수 - Unity engine 이용
     * 유니티에 특정 정보 전송할때 호출
     * @param out_method_name Unity function name
     * @param out_params Unity function parameter
     */
    public static void UnityMessage(String out_method_name, String out_params)
	{
    	// The name and payload are recorded before the GameObject check, so sFunc and sMsg always
    	// hold the last message, including one that was dropped.
    	sFunc = out_method_name;
    	sMsg = out_params;

		// gameObject 체크
		if (gameObject == null || gameObject.length() == 0) {
			// With no target object the message is only logged as an error and never reaches
			// Unity.
			loge("Invalid gameObject. func:" + out_method_name + ", " + "msg:" + out_params);
			return;
		}

    	// Unity's player API delivers out_params as the single string argument of method
    	// out_method_name on the GameObject named at initialization.
    	UnityPlayer.UnitySendMessage(gameObject, out_method_name, out_params);
	}

    /**
     * 메시지 전달용 래퍼 함수
     * 유니티에 성공 정보 전송할때 호출
     * @param func Unity function name
     * @param data Unity function parameter
     */
    public static void SendSuc(String func, String data)
    {
        // A plain alias of UnityMessage. Callers pass either JSON text or an empty string.
        UnityMessage(func, data);
    }

    /**
     * 메시지 전달용 래퍼함수
     * 유니티에 에러 정보 전송할때 호출
     * @param func Unity function name
     * @param e Error info
     */
    public static void SendError(String func, Throwable e, Map<Object,Object> addition)
    {
        // Passes a null path, so the timeout and fallback error objects get no "path" key.
        SendError(func, null, e, addition);
    }

    /**
     * 메시지 전달용 래퍼함수
     * 유니티에 에러 정보 전송할때 호출
     * @param func Unity function name
     * @param e Error info
     */
    public static void SendError(String func, String path, Throwable e, Map<Object,Object> addition)
    {
        // e.getMessage() is called before the type checks, so a null e throws here and nothing
        // reaches Unity.
        loge("func:" + func + ",error:" + e.getMessage());

        // API failures keep the server's result code and name inside a UnityError. The other two
        // branches send only a generic object with a fixed "Error Domain" value and a Code.
        if(e instanceof ApiFailException)
        {
            ApiFailException apiFail = (ApiFailException)e;
            UnityError err = new UnityError(apiFail.errorParams, apiFail.resultCode.code, apiFail.resultCode.name());
            // Code is overwritten with "request fail" after construction, so UnityError's own Code
            // value never reaches Unity.
            err.Code = "request fail";

            // addition is merged after "error" is set, so an "error" key inside addition would
            // replace the error object.
            Map map = new HashMap();
            map.put("error", err);
            if(addition != null && addition.size() > 0)
                map.putAll(addition);

            UnityMessage(func, gson.toJson(map));
        }
        else if(e instanceof TimeoutException)
        {
            // Timeouts are told apart from other failures only by this Code string, "timeout".
            String code = "timeout";

            Map map = new HashMap();
            Map mapSub = new HashMap();
            // The path key appears only when a path is passed; the two-argument SendError always
            // passes null.
            if (path != null){
                mapSub.put("path", path);
            }
            mapSub.put("Error Domain", "don't care");
            mapSub.put("Code", code);

            map.put("error", mapSub);
            if(addition != null && addition.size() > 0)
                map.putAll(addition);

            UnityMessage(func, gson.toJson(map));
        }
        else {
            // Any other Throwable, including runtime exceptions, is reported with Code "request
            // fail" and no server result code.
            String code = "request fail";

            Map map = new HashMap();
            Map mapSub = new HashMap();
            if (path != null){
                mapSub.put("path", path);
            }
            mapSub.put("Error Domain", "don't care");
            mapSub.put("Code", code);

            map.put("error", mapSub);
            if(addition != null && addition.size() > 0)
                map.putAll(addition);

            UnityMessage(func, gson.toJson(map));
        }
    }

    /**
     * 메시지 전달용 래퍼함수
     * 유니티에 커스텀 에러 정보 전송할때 호출
     * @param func Unity function name
     * @param code Error code
     * @param message Error name
     */
    public static void SendCustomError(String func, String code, String message, Map addition)
    {
        // errorParams is null here because the code and message come from the caller, not from a
        // server response.
        UnityError err = new UnityError(null, code, message);
        err.Code = "request fail";

        Map map = new HashMap();
        map.put("error", err);
        if(addition != null && addition.size() > 0)
            map.putAll(addition);

        UnityMessage(func, gson.toJson(map));
    }

    /**
     * 로그인되지 않은 경우 발생하는 에러 메시지 전달용 함수
     * @param func Unity function name
     */
    public static void SendLoginError(String func, Map<Object,Object> addition)
    {
        // Every login-required failure carries the code and enum name of
        // API_ERR_AUTH_ACCESS_TOKEN, so Unity cannot tell it from a token error raised by the
        // server.
        SendCustomError(func, ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.code, ErrorCode.API_ERR_AUTH_ACCESS_TOKEN.name(), addition);
    }



    /*********************************************************************************************************
     *
     *      BrareNo JAVA FACADE API 목록
     *
     *********************************************************************************************************/

    //
    //  공통 API
    //

    /**
     *
     * @brief initialize BrareNo API.
     * initialize global PPConfig instance. PP instance returned.
     *
     * @param gameObject
     * Unity GameObject 이름
     * @param appId
     * BrareNo App Id
     * @param appKey
     * BrareNo App Key
     * @param appSecret
     * BrareNo App Secret
     * @param isStandalone
     * BrareNo Standalone Flag
     * @param apiServer
     * api server to connect.
     * @param country
     * PPConfig.Country 이름
     * @param adultAuthRequired
     * adult authenticated or not
     * @param screenOrientation
     * PPConfig.ScreenOrientation 이름
     * @param logLevel
     * LogLevel 이름
     * @param pg
     * PPConfig.PG 이름
     * @param popupBannerType
     * PPConfig.PopupBannerType 이름
     * @param gcm_sender_id
     * Google Cloud Messaging 발신자 ID
     * @return A boolean indicating if it was initialized successfully.
     */
    public boolean initializeBrareNo(Activity ac, String gameObject, int appId, String appKey, String appSecret, boolean isStandalone, int apiServer,
                                       String country, boolean adultAuthRequired, String screenOrientation, String logLevel, String pg, String popupBannerType,String gcm_sender_id)
    {
        // Stays false unless this is the first call on this instance.
        boolean ret = false;

        // m_Handler doubles as the "already initialized" marker: once it is set, every later call
        // only logs an error and returns false.
        if(m_Handler == null)
        {
            // The Handler is bound to the main looper, so every Runnable posted by the methods
            // below runs on the UI thread, whichever thread Unity called from.
            m_Handler = new Handler(Looper.getMainLooper());

            // Unity passes the API server as an int and PPFacadeUtil maps it to the config enum.
            PPConfig.ApiServer apiServerTemp = PPFacadeUtil.convertUnityType_ApiServer(apiServer);
            /// 옵셔널 컨피그 세팅
            optionalConfig.screenOrientation = PPConfig.ScreenOrientation.valueOf(screenOrientation);
            // The String-to-enum valueOf calls need exact constant names; an unknown name throws
            // IllegalArgumentException before pp is created.
            optionalConfig.logLevel = LogLevel.valueOf(logLevel);
            optionalConfig.isStandalone = isStandalone;
            optionalConfig.pg = PPConfig.PG.valueOf(pg);
            optionalConfig.popupBannerType = PPConfig.PopupBannerType.valueOf(popupBannerType);
            // The static log level follows the configured one, so loge and logd in every instance
            // use it from now on.
            mlogLevel = optionalConfig.logLevel;
            optionalConfig.gcmSenderId = gcm_sender_id;

            // The activity and GameObject name are static, so UnityMessage and the static senders
            // can use them without an instance.
            m_Activity = ac;
            PPFacade.gameObject = gameObject;

            // The country is converted by name too, with the same valueOf rule as the optional
            // settings.
            PPConfig config = new PPConfig(appId, appKey, appSecret, apiServerTemp, PPConfig.Country.valueOf(country), adultAuthRequired, optionalConfig);

            // pp gets the application context rather than the activity. The delegate passed here
            // is the one whose overrides turn events into Unity messages.
            pp = PPImpl.init(config,  delegate, m_Activity.getApplicationContext(), m_Handler);

            ret = true;
        }
        else
        {
            loge("initializeBrareNo fail. you already called initializeBrareNo API");
        }

        return ret;
    }

    /**
     * BrareNo SDK 내부에서 사용되는 구매 설정 값 전달
     * @param keys A String key array
     * @param values A String value array
     */
    public void initializePurchase(String keys[], String values[]) {

        // Builds the map from two parallel arrays; values must be at least as long as keys, or the
        // loop throws ArrayIndexOutOfBoundsException.
        HashMap<String, Object> param = new HashMap<String, Object>();
        for (int i = 0; i < keys.length; i++) {
            // Only "involve_server" is stored as a Boolean. Boolean.valueOf gives true for "true"
            // in any letter case and false for anything else, such as "1" or "yes".
            if (keys[i].equals("involve_server")) // boolean 정보이므로 변환 필요.
            {
                boolean value = Boolean.valueOf(values[i]);
                param.put(keys[i], value);
            } else {
                param.put(keys[i], values[i]);
            }
        }
        // pp must already exist, so initializeBrareNo has to have succeeded first.
        pp.initializePurchase(param);
    }

    /**
     * @breif auto login.
     * auto login with the sns information.
     */
    public void autoLogin(){
    	/*
    	 * first statements:
    	 * sets the flag which indicates this dialog is invoked by auto login api
    	 * invokes the auto login api
    	 */
    	this.isAutoLoginFlag = true;
    	// The call runs on the main thread, and the flag is set before posting so that onLogin can
    	// report didAutoLogIn.
    	m_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				PPFacade.this.pp.autoLogin();
				// 500 ms after starting auto login, the result is checked.
				// CustomAutoLoginResultHandler posts the check again every 500 ms for as long as
				// it reports onAutoLoginNotFinished.
				m_Handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						PPFacade.this.handleAutoLoginResult();						
					}
				}, 500);
			}
		});       
    	     
    }

    /**
     * @breif open login activity
     * open sign up activity.
     */
    public void openLogin(){
    	/*
    	 * first statements:
    	 * reset the flag which indicates this dialog is invoked by auto login api
    	 * brareno open sign up api  
    	 */
    	this.isAutoLoginFlag = false;    	
    	// Unlike the dashboard openers, this call runs on the caller's thread and is not posted;
    	// it passes -1 as the final argument.
    	pp.openSignUp(m_Activity, -1);
    }
    
    /**
     * handle auto login result.
     */
    private void handleAutoLoginResult()
    {
    	// A new handler object is created on each poll; it keeps no state between polls.
    	AutoLoginResultHandler handler = new CustomAutoLoginResultHandler();
    	pp.handleAutoLoginResult(m_Activity, handler, -1);
    }
    
    
  /**
 * @brief My Profile 정보 조회 
 * 로그인 유저 프로필 정보 
 */

  public void myProfile() {
  	// When pp.isLogin() is false, a login error goes to failedToRetrieveMyProfile with no extra
  	// fields.
  	if (!pp.isLogin()) {  	
  		SendLoginError("failedToRetrieveMyProfile", null);  
      } else {
      	Member member = pp.getMemberInfo();              
          // A null member only produces a debug log, so Unity gets neither a success nor a failure
          // message.
          if (member == null) {
              logd("member is null");
          } else {
        	/*
          	 * result의 구조
              
          	 * {
          	 * "anonymous":"1",
          	 * "nickname":"닉네임",
          	 * "memberId":"멤버아이디",
          	 * "email":"메일아이디",
          	 * "imageURL":"이미지url",
          	 * "feeling":"한마디" ,
          	 * "recent_login_dt":"최근로그인일" ,
          	 * "fbConnected":"0:1" ,
          	 * "twtConnected":"0:1" }
          	 * 
          	 */
        	  Map map = new HashMap();
        	  Map mapSub = new HashMap();
        	  // Y/N flags from the model become the numbers 1 and 0 in this payload.
        	  mapSub.put("anonymous", member.getAnonymousYn() == YN.Y?1:0);
        	  mapSub.put("nickname", member.getNickname());
        	  mapSub.put("memberId", member.getMemberId());
        	  mapSub.put("email", member.getEmail());
        	  mapSub.put("imageURL", member.getProfileImgUrl());
        	  mapSub.put("feeling", member.getFeeling());
        	  // Dates become epoch milliseconds via getTime(), and a missing date stays JSON null.
        	  mapSub.put("recent_login_dt", (member.getRecentLoginDt() == null) ? null : member.getRecentLoginDt().getTime());
        	  // The connection state is read from pp at call time rather than from the Member
        	  // object.
        	  mapSub.put("fbConnected", pp.isSnsConnected(SnsService.FB)?1:0);
        	  mapSub.put("twtConnected", pp.isSnsConnected(SnsService.TWT)?1:0);
        	  map.put("profileInfo", mapSub);
            
            SendSuc("didRetrieveMyProfile", gson.toJson(map));            
          }
      }
  }

    /**
     * open dashboard ui.
     * open dashboard with select tab.
     *
     * @param index
     * Dashboard tab (0:Game, 1:Me, 2:Friend, 3:PP)
     */
    public void openHome(int index)
    {
        // Any index outside 0 to 3 leaves this default, so the dashboard opens on the Game tab.
        BrareNoMain.TabId tabIdTemp = BrareNoMain.TabId.Game; // Default setting.
        switch(index)
        {
            case 0:
                tabIdTemp = BrareNoMain.TabId.Game;
                break;
            case 1:
                tabIdTemp = BrareNoMain.TabId.Me;
                break;
            case 2:
                tabIdTemp = BrareNoMain.TabId.Friend;
                break;
            case	3:
            	tabIdTemp = BrareNoMain.TabId.PP;
            	break;
            default:
                break;
        }
        
    	// A final copy is needed so that the posted Runnable can capture the chosen tab.
    	final BrareNoMain.TabId  tabId = tabIdTemp;
    	// Opening UI is posted to the main thread, because Unity may call from its own thread.
    	m_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				pp.openDashboard(m_Activity, tabId);				
			}
		});
    }

    /**
     * open leaderboard ui.
     * open leaderboard ui with default setting data
     */
    public void openLeaderboard()
    {
    	// Posted to the main thread with no arguments, so the default board is shown.
    	m_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				pp.openLeaderboard(m_Activity);				
			}
		});
    
    }

    /**
    * open leaderboard detail ui.
    * open leaderboard ui by leaderboard Id
    */

    public void openLeaderboardDetail(int leaderboardID)
    {
        // The id is copied to a final local so the Runnable can capture it.
        final int boardId = leaderboardID;
    	m_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				pp.openLeaderboard(m_Activity, boardId);				
			}
		});
    }

 /**
 * open achievement ui.
 * open achievement ui with default setting data
 */
    public void openAchievement()
    {
    	m_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				pp.openAchievement(m_Activity);
			}
		});
       
    }

    /**
     * set area to send score
     * @param area
     * location
     */
    public void setArea(String area)
    {
        // Only stores the location in pp; no message is sent to Unity.
        pp.setLocation(area);
    }

    /**
     * set score and send.
     *
     * @param score
     * new score
     * @param leaderboard
     * leaderboard id
     * @param area
     * current location
     */
    public void updateMyScore(final long score, final int leaderboard, final String area)
    {
        // The location is set before submitting, so the submitted score uses this area, and the
        // area also stays set for later calls.
        pp.setLocation(area);
        // The call runs on the caller's thread. A false return skips both callbacks and is handled
        // below.
        boolean bRet = pp.submitScore(new ScorePostParam(leaderboard,score), new ApiCallbackAdapter<ScorePostResult>() {
            @Override
            public void onSuccess(ScorePostResult result) {
                // POST 결과를 delegate 에 전달
                pp.getDelegate().onSubmitScore(result);

                Map map = new HashMap();
                map.put("score", score);
                map.put("leaderboard", leaderboard);
                map.put("oldScores", result);
                // Example for score 100 on board 3:
                // {"score":100,"leaderboard":3,"oldScores":{...}}, where oldScores is the
                // ScorePostResult serialized by Gson's reflection.
                SendSuc("didUpdateMyScore", gson.toJson(map));
            }

            @Override
            public void onError(Throwable e) {
                Map map = new HashMap();
                map.put("score", score);
                map.put("leaderboard", leaderboard);
                SendError("failedToUpdateMyScore", e, map);
            }
        });

        // A false return is reported as a login error that still echoes score and leaderboard, so
        // Unity can match it to the request.
        if(!bRet)
        {
            Map map = new HashMap();
            map.put("score", score);
            map.put("leaderboard", leaderboard);
            SendLoginError("failedToUpdateMyScore", map);
        }

    }

    /**
     * send achievement information.
     *
     * @param achievement
     * achievement id
     */
    public void updateMyAchievement(final int achievement)
    {
        // Marks the achievement DONE. Success is also passed to the delegate's
        // onPostAchievementStatus before Unity is told.
        boolean bRet = pp.postAchievementStatus(achievement, Achievement.Status.DONE, new ApiCallbackAdapter<Achievement>() {
            @Override
            public void onSuccess(Achievement result) {
                // POST 결과를 delegate 에 전달
                pp.getDelegate().onPostAchievementStatus(result);

                Map map = new HashMap();
                map.put("achievement", achievement);
                Map mapSub = new HashMap();
                // PPFacadeUtil fills mapSub with the achievement's fields, and the result goes
                // under "result", next to the echoed id.
                PPFacadeUtil.Parse_Achievement(mapSub, result);
                map.put("result", mapSub);
                SendSuc("didUpdateMyAchievement", gson.toJson(map));
            }

            @Override
            public void onError(Throwable e) {
                Map map = new HashMap();
                map.put("achievement", achievement);
                SendError("failedToUpdateMyAchievement", e, map);
            }
        });

        if(!bRet)
        {
            Map map = new HashMap();
            map.put("achievement", achievement);
            SendLoginError("failedToUpdateMyAchievement", map);
        }
    }

    /**
     * update achievement to server
     *
     * @param achievement
     * achievement id
     */
    public void unlockMyAchievement(final int achievement)
    {
        // Same flow as updateMyAchievement but with status UNLOCK. This success does not go to the
        // delegate.
        boolean bRet = pp.postAchievementStatus(achievement, Achievement.Status.UNLOCK, new ApiCallbackAdapter<Achievement>() {
            @Override
            public void onSuccess(Achievement result) {
                Map map = new HashMap();
                map.put("achievement", achievement);
                Map mapSub = new HashMap();
                PPFacadeUtil.Parse_Achievement(mapSub, result);

                map.put("result", mapSub);
                SendSuc("didUnlockMyAchievement", gson.toJson(map));
            }

            @Override
            public void onError(Throwable e) {
                Map map = new HashMap();
                map.put("achievement", achievement);
                SendError("failedToUnlockMyAchievement", e, map);
            }
        });

        if(!bRet)
        {
            Map map = new HashMap();
            map.put("achievement", achievement);
            SendLoginError("failedToUnlockMyAchievement", map);
        }
    }


    /**
     * post message to facebook channel
     *
     * @param message
     * message string
     */
    public void postToFacebook(final String message)
    {
        // The call runs on the caller's thread. Success goes to the delegate's onPostToSns and
        // then to Unity with an empty payload.
        boolean bRet = pp.postToSns(SnsService.FB, message, new ApiCallbackAdapter<SnsService>() {
            @Override
            public void onSuccess(SnsService result) {
                pp.getDelegate().onPostToSns(result);
                SendSuc("didPostToFacebook", "");
            }

            @Override
            public void onError(Throwable e) {
                SendError("failedToPostToFacebook", e, null);
            }
        });

        if(!bRet)
        {
            // A false return is split in two: when pp.isLogin() is false it is reported as a login
            // error, otherwise as API_ERR_REQ_SNS_REGISTER.
            if(!pp.isLogin())
            {
                SendLoginError("failedToPostToFacebook", null);
            }
            else
            {
                SendCustomError("failedToPostToFacebook", ErrorCode.API_ERR_REQ_SNS_REGISTER.code, ErrorCode.API_ERR_REQ_SNS_REGISTER.name(),null);
            }
        }
    }


    /**
     * post message to twitter
     *
     * @param message
     * message string
     */
    public void postToTwitter(final String message)
    {
        boolean bRet = pp.postToSns(SnsService.TWT, message, new ApiCallbackAdapter<SnsService>() {
            @Override
            public void onSuccess(SnsService result) {
                pp.getDelegate().onPostToSns(result);
                SendSuc("didPostToTwitter", "");
            }

            @Override
            public void onError(Throwable e) {
                SendError("failedToPostToTwitter", e, null);
            }
        });

        if(!bRet)
        {
            if(!pp.isLogin())
            {
                SendLoginError("failedToPostToTwitter", null);
            }
            else
            {
                SendCustomError("failedToPostToTwitter", ErrorCode.API_ERR_REQ_SNS_REGISTER.code, ErrorCode.API_ERR_REQ_SNS_REGISTER.name(), null);
            }
        }
    }

    /**
     * open messsage posting
     *
     * @param sns_type
     * SNS type
     * @param message
     * SnsBundle json string
     */
    public void openMessagePosting(int sns_type, String message)
    {
        // Unity's int SNS type is mapped to the SnsService enum by PPFacadeUtil.
        SnsService snsService =  PPFacadeUtil.convertUnityType_SnsType(sns_type);

        // Gson maps the JSON fields onto SnsBundle. Malformed JSON throws JsonSyntaxException on
        // the caller's thread.
        SnsBundle snsBundle = gson.fromJson(message, SnsBundle.class);
        // Runs directly on the caller's thread with 0 as the final argument. The outcome reaches
        // Unity through the delegate's onPostMessage or onPostMessageFail.
        pp.openMessagePosting(m_Activity,  snsService, snsBundle, 0);
    }

    /**
     * retrieve arealist.
     * 지역 조회 API
     * @param area 지역 reference code
     */
    public void listAreas(final int area)
    {
		// The request is posted to the main thread, so it starts after this method has returned.
		m_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				
				pp.listArea(area, new ApiCallbackAdapter<List<District>>() {
					@Override
					public void onSuccess(final List<District> result) {
						Map map = new HashMap();
						// The requested area code is echoed so Unity can match the reply; the
						// children go under "areaInfos".
						map.put("area", area);
						
						List list = new ArrayList();
						for(District from : result){
							Map mapSub = new HashMap();
							mapSub.put("county_name", from.getCountyName());
							mapSub.put("county_srl", from.getCountySrl());
							mapSub.put("district_srl", from.getDistrictSrl());
							mapSub.put("upd_dt", PPFacadeUtil.getTime(from.getUpdDt()));
							mapSub.put("crt_dt", PPFacadeUtil.getTime(from.getCrtDt()));
							list.add(mapSub);
						}
						
						map.put("areaInfos", list);
						
                        SendSuc("didRetrieveChildAreaInfos", gson.toJson(map));
					}
					
					@Override
					public void onError(Throwable e) {
					    Map map = new HashMap();
					    map.put("area", area);
                        SendError("failedToRetrieveChildAreaInfos", e, map);
					}
				});
			}
		});
    }


    /**
     * retrieve leaderboard-specification.
     * 등록된 리더보드 스펙 조회
     */
    public void listLeaderboards()
    {

        m_Handler.post(new Runnable() {
            @Override
            public void run() {

                // The string "-1" is passed as the first argument; the method takes no parameter
                // from Unity.
                pp.listLeaderboard("-1", new ApiCallbackAdapter<List<LeaderboardMenu>>() {

                    @Override
                    public void onSuccess(final List<LeaderboardMenu> result) {
                        List list = new ArrayList();
                        for (LeaderboardMenu from : result) {
                            Map mapSub = new HashMap();

                            mapSub.put("app_id", from.getAppId());
                            mapSub.put("menu_name", from.getMenuName());
                            mapSub.put("menu_id", from.getMenuId());
                            mapSub.put("board_srl", from.getBoardSrl());
                            mapSub.put("parent_id", from.getParentId());
                            mapSub.put("default", from.isDefault());
                            mapSub.put("leaf", from.isLeaf());
                            mapSub.put("list_order", from.getListOrder());
                            mapSub.put("use_geo", from.isUseGeo());
                            mapSub.put("status_cd", from.getStatusCd());
                            mapSub.put("crt_dt", PPFacadeUtil.getTime(from.getCrtDt()));
                            mapSub.put("upd_dt", PPFacadeUtil.getTime(from.getUpdDt()));
                            // search is always null. With serializeNulls it still appears as
                            // "search":null in every entry.
                            mapSub.put("search", null);

                            list.add(mapSub);
                        }
                        // The payload is a bare JSON array, not an object, so Unity has to parse
                        // it as a list.
                        SendSuc("didRetrieveLeaderboardSpec", gson.toJson(list));
                    }

                    @Override
                    public void onError(Throwable e) {
                        SendError("failedToRetrieveLeaderboardSpec", e, null);
                    }
                });
            }
        });

    
    }

    /**
     * retrieve ranking info of friend list from leaderboard.
     *
     * @param leaderboard
     * board_srl
     * @param event
     * event_srl
     * @param period
     * period_srl
     * @param area
     * address
     * @param start
     * (compute the start cursor from next of paging object)
     * @param size
     * the number of ranking info
     */
    public void friendListFromLeaderboard(final int leaderboard, final int event, final int period, final String area, final int start, final int size)
    {
        // The call runs on the caller's thread and needs no Handler, unlike
        // fullListFromLeaderboard, which posts.
        LeaderboardParam param = new LeaderboardParam();
        param.setBoardSrl(leaderboard);
        param.setEventSrl(event);
        param.setPeriodSrl(period);
        param.setAddr(area);

        boolean bRet = pp.listLeaderboardRankInFriends(param, new PagingParam(start,size), new ApiCallbackAdapter<Scores>() {
            @Override
            public void onSuccess(Scores result) {
                Map map = new HashMap();
                map.put("leaderboard", leaderboard);
                map.put("event", event);
                map.put("period", period);
                map.put("area", area);
                map.put("start", start);
                map.put("size", size);

                Map mapSub = new HashMap();
                // PPFacadeUtil fills mapSub from the Scores result, and it is sent under
                // "rankingPayload" with all six request parameters echoed.
                PPFacadeUtil.Parse_Scores(mapSub, result);
                map.put("rankingPayload", mapSub);

                SendSuc("didRetrieveFriendRankingInfos", gson.toJson(map));
            }

            @Override
            public void onError(Throwable e) {
                // Unlike the success path, the error payload does not echo the request parameters.
                SendError("failedToRetrieveFriendRankingInfos", e, null);

            }
        });

        if(!bRet)
        {
            SendLoginError("failedToRetrieveFriendRankingInfos", null);
        }
    }

    /**
     * retrieve ranking info from leaderboard.
     *
     * @param leaderboard
     * @param event
     * @param period
     * @param area
     * @param start
     * @param size
     */
    public void fullListFromLeaderboard(final int leaderboard, final int event, final int period, final String area, final int start, final int size)
    {
        // The same query as friendListFromLeaderboard against the global board, but posted to the
        // main thread and with no false-return check.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {

                LeaderboardParam param = new LeaderboardParam();
                param.setBoardSrl(leaderboard);
                param.setEventSrl(event);
                param.setPeriodSrl(period);
                param.setAddr(area);

                pp.listLeaderboardRankInGlobal(param, new PagingParam(start,size), new ApiCallbackAdapter<Scores>() {

                    @Override
                    public void onSuccess(final Scores result) {
                        Map map = new HashMap();
                        map.put("leaderboard", leaderboard);
                        map.put("event", event);
                        map.put("period", period);
                        map.put("area", area);
                        map.put("start", start);
                        map.put("size", size);

                        Map mapSub = new HashMap();
                        PPFacadeUtil.Parse_Scores(mapSub, result);
                        map.put("rankingPayload",mapSub);
                        
                        SendSuc("didRetrieveFullRankingInfos", gson.toJson(map));
                    }
                    @Override
                    public void onError(Throwable e) {
                        SendError("failedToRetrieveFullRankingInfos", e, null);
                    }
                });
            }
        });
    }

    /**
     * retrieve achievement info
     */
    public void listAchievements()
    {
        // Runs on the caller's thread and ignores any return value, so there is no login-error
        // path here.
        pp.listAchievement(new ApiCallbackAdapter<List<Achievement>>() {
            @Override
            public void onSuccess(final List<Achievement> result) {
                Map map = new HashMap();

                List list = new ArrayList();

                for (Achievement from : result) {
                	Map mapSub = new HashMap();
                	
                	mapSub.put("achievementId", from.getAchievementId());
                	mapSub.put("title", from.getTitle());
                	mapSub.put("description", from.getDesc());
                	mapSub.put("points", from.getPoint());
                	// Model Y/N flags become 1 or 0 for "achieved" and "locked".
                	mapSub.put("achieved", from.getDoneYn() == YN.Y?1:0); // 업적 달성하였는지 여부
                	mapSub.put("locked",  from.getLockYn() == YN.Y?1:0);   // 업적 잠김 여부
                	mapSub.put("imageUrl", from.getImgUrl());
                	
                    list.add(mapSub);
                }
                map.put("achievementInfos", list);
                SendSuc("didRetrieveAchievementInfos", gson.toJson(map));
            }
            
            @Override
            public void onError(Throwable e) {
                SendError("failedToRetrieveAchievementInfos", e, null);
            }
        });

    }

    /**
     * retrieve ranking info of adjoining friend from leaderboard.
     *
     * @param leaderboard
     * @param event
     * @param period
     * @param area
     * @param size
     */
    public void adjoinfriendListFromLeaderboard(final int leaderboard, final int event, final int period, final String area, final int size)
    {
        LeaderboardParam param = new LeaderboardParam();
        param.setBoardSrl(leaderboard);
        param.setEventSrl(event);
        param.setPeriodSrl(period);
        param.setAddr(area);

        // size is passed straight through; there is no paging offset because the list is built
        // around the caller's own rank.
        boolean bRet = pp.listLeaderboardRankForMeInFriends(param, size, new ApiCallbackAdapter<List<Ranker>>() {
            @Override
            public void onSuccess(List<Ranker> result) {
                Map map = new HashMap();
                List list = new ArrayList();
                for ( Ranker from : result) {
                	Map mapSub = new HashMap();
                	PPFacadeUtil.Parse_Ranker(mapSub, from);
                	
                	String selfflag = "N";
                	// The entry gets "Y" only when the member cached in onLogin matches this
                	// ranker; with no cached member (before login or after logout) every entry
                	// gets "N".
                	if( member != null && member.getMemberId() == from.getMemberId())
                	{
                		selfflag ="Y";
                	}
                	mapSub.put("selfflag", selfflag);
                	
                	list.add(mapSub);
                }
                
                map.put("rankingPayload", list);
                map.put("leaderboard", leaderboard);
                map.put("event", event);
                map.put("period", period);
                map.put("area", area);
                map.put("size", size);
                
                SendSuc("didRetrieveAdjoinFriendRankingInfos", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                Map map = new HashMap();
                map.put("leaderboard", leaderboard);
                map.put("event", event);
                map.put("period", period);
                map.put("area", area);
                map.put("size", size);
                SendError("failedToRetrieveAdjoinFriendRankingInfos", e, map);
            }
        });

        // A false return is reported as a login error that echoes all five request parameters.
        if(!bRet)
        {
            Map map = new HashMap();
            map.put("leaderboard", leaderboard);
            map.put("event", event);
            map.put("period", period);
            map.put("area", area);
            map.put("size", size);
            SendLoginError("failedToRetrieveAdjoinFriendRankingInfos", map);
        }
    }

    /**
     * retrieve ranking info of adjoining rankers from leaderboard.
     *
     * @param leaderboard
     * @param event
     * @param period
     * @param area
     * @param size
     */
    public void adjoinfullListFromLeaderboard(final int leaderboard, final int event, final int period, final String area, final int size)
    {
        LeaderboardParam param = new LeaderboardParam();
        param.setBoardSrl(leaderboard);
        param.setEventSrl(event);
        param.setPeriodSrl(period);
        param.setAddr(area);

        // Global counterpart of adjoinfriendListFromLeaderboard, with the same selfflag rule and
        // the same echoed fields.
        boolean bRet = pp.listLeaderboardRankForMeInGlobal(param, size, new ApiCallbackAdapter<List<Ranker>>() {
            @Override
            public void onSuccess(List<Ranker> result) {
                Map map = new HashMap();
                List list = new ArrayList();
                for ( Ranker from : result) {
                	Map mapSub = new HashMap();
                	PPFacadeUtil.Parse_Ranker(mapSub, from);
                	
                	String selfflag = "N";
                	if( member != null && member.getMemberId() == from.getMemberId())
                	{
                		selfflag ="Y";
                	}
                	mapSub.put("selfflag", selfflag);
                	
                	list.add(mapSub);
                }
                
                map.put("rankingPayload", list);
                map.put("leaderboard", leaderboard);
                map.put("event", event);
                map.put("period", period);
                map.put("area", area);
                map.put("size", size);

                SendSuc("didRetrieveAdjoinFullRankingInfos", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                Map map = new HashMap();
                map.put("leaderboard", leaderboard);
                map.put("event", event);
                map.put("period", period);
                map.put("area", area);
                map.put("size", size);
                SendError("failedToRetrieveAdjoinFullRankingInfos", e, map);
            }
        });

        if(!bRet)
        {
            Map map = new HashMap();
            map.put("leaderboard", leaderboard);
            map.put("event", event);
            map.put("period", period);
            map.put("area", area);
            map.put("size", size);
            SendLoginError("failedToRetrieveAdjoinFullRankingInfos", map);
        }
    }


    //
    //  IAP API
    //

    /**
     * retrieve product list.
     */
    public void listProducts()
    {
        // Posted to the main thread. Each AppProduct is turned into a map by
        // PPFacadeUtil.Parse_AppProduct.
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                pp.listProducts(new ApiCallbackAdapter<List<AppProduct>>() {
                    @Override
                    public void onSuccess(final List<AppProduct> result) {
                    	Map map = new HashMap();
                    	List list = new ArrayList();
                        for ( AppProduct from : result) {
                        	Map mapSub = new HashMap();
                        	PPFacadeUtil.Parse_AppProduct(mapSub, from);
                        	list.add(mapSub);
                        }
                        
                        map.put("products",list);

                        SendSuc("didListProducts", gson.toJson(map));
                    }
                    @Override
                    public void onError(Throwable e) {
                        SendError("failedToListProducts", e, null);                    
                    }
                });
            }
        });
    }

    /**
     * retrieve product infomation
     * @param productId
     * brareno productId
     */
    public void getProduct(final int productId)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The id is captured by the Runnable, and the single product is sent under
                // "product".
                pp.getProduct(productId, new ApiCallbackAdapter<AppProduct>() {
                    @Override
                    public void onSuccess(final AppProduct result) {
                    	Map map = new HashMap();
                        Map mapSub =new HashMap();
                        PPFacadeUtil.Parse_AppProduct(mapSub, result);
                        map.put("product",mapSub);

                        SendSuc("didGetProduct", gson.toJson(map));
                    }
                    @Override
                    public void onError(Throwable e) {
                        SendError("failedToGetProduct", e, null);
                    }
                });
            }
        });
    }

    /**
     * retrieve product list by category.
     * @param productCategory
     * product group category
     */
    public void listProductsByCategory(final String productCategory)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The category string is passed on without change; the results use the same
                // per-product mapping as listProducts.
                pp.listProductsByCategory(productCategory, new ApiCallbackAdapter<List<AppProduct>>() {
                    @Override
                    public void onSuccess(final List<AppProduct> result) {
                    	Map map = new HashMap();
                    	List list = new ArrayList();
                        for ( AppProduct from : result) {
                        	Map mapSub = new HashMap();
                        	PPFacadeUtil.Parse_AppProduct(mapSub, from);
                        	list.add(mapSub);
                        }
                        
                        map.put("products",list);

                        SendSuc("didListProductsByCategory", gson.toJson(map));
                    }
                    @Override
                    public void onError(Throwable e) {
                        SendError("failedToListProductsByCategory", e, null);
                    }
                });
            }
        });
    }

    /**
     * retrieve inventory product list.
     */
    public void listInventoryItems()
    {
        // Runs on the caller's thread, and a false return becomes a login error.
        boolean bRet = pp.listInventoryItems(new ApiCallbackAdapter<Map<String, List<PurchaseResultLog>>>() {
            @Override
            public void onSuccess(Map<String, List<PurchaseResultLog>> result) {
                Map map = new HashMap();
                Map mapSub = new HashMap();

                // Keeps the result's grouping: each key maps to a list of parsed purchase logs,
                // all under "purchases".
                Set<Map.Entry<String, List<PurchaseResultLog>>> mapEntry = result.entrySet();
                for (Iterator<Map.Entry<String, List<PurchaseResultLog>>> iterator = mapEntry.iterator(); iterator.hasNext();) {
                     Map.Entry<String, List<PurchaseResultLog>> item = iterator.next();
                     List list = new ArrayList();
                     for (PurchaseResultLog resultLog : item.getValue()) {
                    	Map<Object,Object> mapSub2 = new HashMap<Object,Object>();
                    	PPFacadeUtil.Parse_PurchaseResultLog(mapSub2,resultLog);
                    	list.add(mapSub2);
                    }
                    
                     String key = item.getKey();
                     mapSub.put(key,list);
                }

                map.put("purchases",mapSub);
                SendSuc("didListInventoryItems", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToListInventoryItems", e, null);                
            }
        });

        if(!bRet)
        {
            SendLoginError("failedToListInventoryItems", null);
        }
    }

    /**
     * retrieve inventory product list by type
     * @param productLifeType
     * productLifeType
     */
    public void listInventoryItemsByType(final String productLifeType)
    {
        // valueOf needs an exact ProductLifeType constant name; anything else throws
        // IllegalArgumentException before any request is made.
        ProductLifeType type = ProductLifeType.valueOf(productLifeType);

        boolean bRet = pp.listInventoryItemsByType(type, new ApiCallbackAdapter<List<PurchaseResultLog>>() {
            @Override
            public void onSuccess(final List<PurchaseResultLog> result) {
                Map map = new HashMap();

                List list = new ArrayList();
                for ( PurchaseResultLog from : result) {
                    Map<Object,Object> mapSub = new HashMap<Object,Object>();
                	PPFacadeUtil.Parse_PurchaseResultLog(mapSub,from);
                    list.add(mapSub);
                }
                map.put("purchases",list);

                SendSuc("didListInventoryItemsByType", gson.toJson(map));

            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToListInventoryItemsByType", e, null);                
            }
        });

        if(!bRet)
        {
            SendLoginError("failedToListInventoryItemsByType", null);
        }
    }

    /**
     * consume consumable_product
     *
     * @param productId
     * product id
     * @param buyId
     * purchase id
     */
    public void consumeProduct(int productId, int buyId)
    {
        // Note the different names: success goes to didConsumeConsumableProduct but failures go to
        // failedToConsumeProduct.
        boolean bRet = pp.consumeProduct(productId, buyId, new ApiCallbackAdapter<PurchaseResultLog>() {
            @Override
            public void onSuccess(final PurchaseResultLog result) {
                Map map = new HashMap();
                Map<Object,Object> mapSub = new HashMap<Object,Object>();
            	PPFacadeUtil.Parse_PurchaseResultLog(mapSub,result);
                map.put("result",mapSub);
                SendSuc("didConsumeConsumableProduct", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToConsumeProduct", e , null);
            }
        });

        if(!bRet)
        {
            SendLoginError("failedToConsumeProduct", null);
        }
    }


    //
    //  인앱 결제 API
    //

    /**
     * retrieve BrareNo transaction id and open the payment activity.
     *
     * @param productId
     * product id.
     *
     * @param gameAuth
     * game authentication value.
     *
     * @return BrareNo transaction id.
     */
    public String openPurchaseProduct(int productId, String gameAuth)
    {

        String tid;
        // When pp.isLogin() is false, no activity is started and the empty string is returned as
        // the transaction id.
        if (!pp.isLogin()) {
            SendLoginError("failedToOpenPurchaseProduct", null);
            tid = "";
        } else {
            // The transaction id is generated before the payment activity starts, so the same id
            // goes to the activity and back to the Unity caller.
            tid = getGeneratedTransactionID();
            Intent i = new Intent(m_Activity, PPFacadePaymentActivity.class);
            i.putExtra("type", "item");
            // productId is widened to long, so the activity must read this extra as a long.
            i.putExtra("productId", (long) productId);
            i.putExtra("gameAuth", gameAuth);
            i.putExtra("tid", tid);
            m_Activity.startActivity(i);
        }
        return tid;

    }

    /**
     * checks if this user has already been purchased this product.
     *
     * @param productId
     * product id.
     */
    public void firstPurchaseOfNonconsumable(final int productId)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread; the Boolean answer is sent as {"result":true} or
                // {"result":false}.
                pp.firstPurchaseOfNonconsumable(productId, new ApiCallbackAdapter<Boolean>() {
                    @Override
                    public void onSuccess(final Boolean result) {
                        Map map = new HashMap();
                        map.put("result",result);
                        SendSuc("didFirstPurchaseOfNonconsumable", gson.toJson(map));
                    }
                    @Override
                    public void onError(Throwable e) {
                        SendError("failedToFirstPurchaseOfNonconsumable", e, null);
                    }
                });
            }
        });
    }


    //
    //  가상재화 API
    //

    /**
     * retrive game-curreny product list.
     */
    public void listGameCurrencyProducts()
    {
        // Runs on the caller's thread without a false-return check, unlike most other
        // virtual-currency calls.
        pp.listGameCurrencyProducts(new ApiCallbackAdapter<List<VaProduct>>() {
            @Override
            public void onSuccess(final List<VaProduct> result) {
                Map map = new HashMap();
                
                List list = new ArrayList();
                for ( VaProduct from : result) {
                    Map<Object,Object> mapSub = new HashMap<Object,Object>();
                	PPFacadeUtil.Parse_VaProduct(mapSub, from);
                	list.add(mapSub);
                }
                
                map.put("products",list);

                SendSuc("didListGameCurrencyProducts", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToListGameCurrencyProducts", e, null);
            }
        });
    }

    /**
     * retrive game-curreny product.
     *
     * @param productId
     * brareno product id.
     */
    public void getGameCurrencyProduct(final int productId)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread; the product is mapped by Parse_VaProduct and sent
                // under "product".
                pp.getGameCurrencyProduct(productId, new ApiCallbackAdapter<VaProduct>() {
                    @Override
                    public void onSuccess(final VaProduct result) {
                        Map map = new HashMap();
                        Map<Object,Object> mapSub = new HashMap<Object,Object>();
                    	PPFacadeUtil.Parse_VaProduct(mapSub,result);
                        map.put("product",mapSub);

                        SendSuc("didGetGameCurrencyProduct", gson.toJson(map));
                    }
                    @Override
                    public void onError(Throwable e) {
                        SendError("failedToGetGameCurrencyProduct", e, null);
                    }
                });
            }
        });
    }

    /**
     * retrive game-curreny product list by category.
     *
     * @param productCategory
     * product group category
     */
    public void listGameCurrencyProductsByCategory(final String productCategory)
    {
        m_Handler.post(new Runnable() {
            @Override
            public void run() {
                // The category filter is passed on as given; the entries have the same shape as
                // listGameCurrencyProducts.
                pp.listGameCurrencyProductsByCategory(productCategory, new ApiCallbackAdapter<List<VaProduct>>() {
                    @Override
                    public void onSuccess(final List<VaProduct> result) {
                        Map map = new HashMap();
                     
                        List list = new ArrayList();
                        for ( VaProduct from : result) {
                            Map<Object,Object> mapSub = new HashMap<Object,Object>();
                        	PPFacadeUtil.Parse_VaProduct(mapSub,from);
                        	list.add(mapSub);
                        }
                        map.put("products",list);
                        
                        SendSuc("didListGameCurrencyProductsByCategory", gson.toJson(map));
                    }
                    @Override
                    public void onError(Throwable e) {
                        SendError("failedToListGameCurrencyProductsByCategory", e, null);
                    }
                });
            }
        });
    }


    /**
     * retrieve BrareNo transaction id and open the payment activity.
     *
     * @param productId
     * product id.
     */
    public String openPurchaseGameCurrencyProduct(int productId)
    {
        String tid;
        if (!pp.isLogin()) {
            SendLoginError("failedToOpenPurchaseGameCurrencyProduct", null);
            tid = "";
        } else {

            tid = getGeneratedTransactionID();
            Intent i = new Intent(m_Activity, PPFacadePaymentActivity.class);
            // Same launch as openPurchaseProduct, but type "cash" and no gameAuth extra.
            i.putExtra("type", "cash");
            i.putExtra("productId", (long) productId);
            i.putExtra("tid", tid);
            m_Activity.startActivity(i);
        }

        return tid;
        
    }

    //
    //  중앙결제서버 구매요청 API
    //
	/**
     * Unity 중앙 결제서버 구매요청
	 *
     * @param storeInAppId
     * store_inapp_id.
     */

    public void purchase(final String storeInAppId) {

        if (!pp.isLogin()) {
            SendLoginError("failedToPurchase", null);
        } else {
            // Runs on the caller's thread when pp.isLogin() is true; any further result reaches
            // Unity through the delegate, not from here.
            pp.purchase(m_Activity, storeInAppId);
        }
    }


	/**
     * Unity 중앙 결제서버 게임 인증값 셋팅
	 *
     * @param transactionId
     * TransactionId.
     * @param gameAuth
     * 게임 인증값
     */
    public void setPurchaseProperties(final String transactionId, final String gameAuth) {

    	// Passed straight to pp on the caller's thread, with no login check and no reply to Unity.
    	pp.setPurchaseProperties(transactionId, gameAuth);
    }
    
	/**
     * Unity 중앙 결제서버 구매 완료 처리
	 *
     * @param transactionId
     * TransactionId.
     */
    public void finishPurchase(final String transactionId) {

    	// Passed straight on with no login check; Unity gets no direct reply from this method.
    	pp.finishPurchase(transactionId);
    }

    //
    //  복원 API
    //
	/**
     * Unity 사용자가 구매한내역을 복구하고 싶은경우 호출
	 *
     */
    public void restoreCompletedPurchases() {
    	// Passed straight on; this method sends nothing to Unity itself.
    	pp.restoreCompletedPurchases();
    }



    /**
     * retrieve BrareNo transaction id and open the purchase bridge activity.
     */
    public String openPurchase(String storeInappId, int brarenoProductId, String brarenoProductType, String brarenoGameAuth, int memberId)
    {

        String tid;
        if (!pp.isLogin()) {
            SendLoginError("failedToOpenPurchase", null);
            tid = "";
        } else {


            ProductBase.ProductType productTypeTemp = null;
            // A null or empty type string leaves productTypeTemp null, so the extra carries null;
            // a non-empty one must be an exact ProductType name.
            if (brarenoProductType != null && brarenoProductType.length() > 0) {
                productTypeTemp = ProductBase.ProductType.valueOf(brarenoProductType);
            }

            tid = getGeneratedTransactionID();
            Intent i = new Intent(m_Activity, PPPurchaseBridgeActivity.class);
            i.putExtra("productId", (long) brarenoProductId);
            i.putExtra("inappId", storeInappId);
            // The enum is stored through the Serializable putExtra overload, because Java enums
            // are Serializable.
            i.putExtra("productType", productTypeTemp);
            i.putExtra("gameAuth", brarenoGameAuth);
            i.putExtra("tid", tid);
            // memberId is widened to long, like productId.
            i.putExtra("memberId", (long) memberId);
            m_Activity.startActivity(i);
        }

        return tid;
    }


	/**
     * retrieve BrareNo ProductsSingleId
     */


    public String purchaseProductsSingleId(int productId, int accountId, int amount, String gameAuth)
    {
        if (!pp.isLogin()) {
            SendLoginError("failedToPurchaseProductsSingleId", null);
        } else {

        	// pp takes accountId before productId, the reverse of this method's own parameter
        	// order.
        	String tid = pp.purchaseProductsSingleId(accountId, productId, amount, gameAuth, new ApiCallbackAdapter<List<PurchaseResultLog>>() {
                @Override
                public void onSuccess(final List<PurchaseResultLog> result) {
                	List list = new ArrayList();
                    for ( PurchaseResultLog from : result) {
                        Map<Object,Object> mapSub = new HashMap<Object,Object>();
                    	PPFacadeUtil.Parse_PurchaseResultLog(mapSub,from);
                    	list.add(mapSub);
                    }

                    // The success payload is a bare JSON array of purchase logs.
                    SendSuc("didPurchaseProductsSingleId", gson.toJson(list));
                }
                @Override
                public void onError(Throwable e) {
                    SendError("failedToPurchaseProductsSingleId", e, null);
                }
            });

            return tid;
        }

        // Reached only when pp.isLogin() is false, after the login error has been sent.
        return "";

    }

	/**
     * retrieve BrareNo ProductsMultiId
     */

    public String purchaseProductsMultiId(int[] productIds, int arraySize, int accountId, String gameAuth)
    {
        if (pp.isLogin()) {


            // productInfo Array
            long[] productIdsTemp = new long[productIds.length];
            
            // The int ids are widened one by one into the long[] that pp expects.
            for (int i=0;i<productIds.length;i++) {
            	productIdsTemp[i] = productIds[i];
            }                     

            String tid = pp.purchaseProductsMultiId(accountId, productIdsTemp, gameAuth, new ApiCallbackAdapter<List<PurchaseResultLog>>() {
                @Override
                public void onSuccess(final List<PurchaseResultLog> result) {
                	List list = new ArrayList();
                    for ( PurchaseResultLog from : result) {
                        Map<Object,Object> mapSub = new HashMap<Object,Object>();
                    	PPFacadeUtil.Parse_PurchaseResultLog(mapSub,from);
                    	
                    	// Adds remain_count to each entry on top of the shared purchase-log
                    	// fields.
                    	mapSub.put("remain_count", from.getRemainCount());
                    	
                    	list.add(mapSub);
                    }

                    SendSuc("didPurchaseProductsMultiId", gson.toJson(list));
                }
                @Override
                public void onError(Throwable e) {
                    SendError("failedToPurchaseProductsMultiId", e, null);
                }
            });

            return tid;
        }
        else
        {
            SendLoginError("failedToPurchaseProductsMultiId", null);
        }

        return "";

    }


	
	/**
 	 * purchase gameCurrency product
 	 * @return transaction id, or "" when not logged in
	 */
    public String purchaseGameCurrencyProduct(final int productId, final int toMemberId)
    {
       
    	// When pp.isLogin() is false, the caller gets the empty string as the transaction id.
    	if (!pp.isLogin()) {
    		
    		 SendLoginError("failedToPurchaseGameCurrencyProduct", null);
    		 return "";
	    } else {

	    	
	    	// The callback comes first here and productId and toMemberId follow it. The returned
	    	// id is passed back to Unity at once, before the purchase finishes.
	    	String tid = pp.purchaseGameCurrencyProduct(new ApiCallbackAdapter<VaProduct>() {
	    			@Override
	            	public void onSuccess(final VaProduct result) {
						Map map = new HashMap();
				        Map mapSub = new HashMap();

				        
				        mapSub.put("point", PPFacadeUtil.getBigDecimal(result.getPoint()));
				        mapSub.put("app_cash_id", result.getAppCashId());
				        mapSub.put("cash", PPFacadeUtil.getBigDecimal(result.getCash()));
				        mapSub.put("mileage", PPFacadeUtil.getBigDecimal(result.getMileage()));
				        // use_type is always the empty string, whatever the product holds.
				        mapSub.put("use_type", "");
				        mapSub.put("inapp_id", result.getInappId());
				        mapSub.put("display_yn", PPFacadeUtil.getYn(result.getDisplayYn()));
				        mapSub.put("bo_display_yn", PPFacadeUtil.getYn(result.getBoDisplayYn()));
				        mapSub.put("currency", result.getCurrency());
				        mapSub.put("app_id", result.getAppId());
				        mapSub.put("product_name", result.getProductName());
				        mapSub.put("price_vat", PPFacadeUtil.getBigDecimal(result.getPriceVat()));
				        mapSub.put("product_id", result.getProductId());
				        mapSub.put("price_org", PPFacadeUtil.getBigDecimal(result.getPriceOrg()));
				        mapSub.put("product_detail", result.getProductDetail());
				        mapSub.put("product_category", result.getProductCategory());
				        mapSub.put("crt_dt", PPFacadeUtil.getTime(result.getCrtDt()));
				        mapSub.put("upd_dt", PPFacadeUtil.getTime(result.getUpdDt()));
				        
				        map.put("product",mapSub);
				        
				        SendSuc("didPurchaseGameCurrencyProduct", gson.toJson(map));
				    
				    }
				    @Override
				    public void onError(Throwable e) {
				       SendError("failedToPurchaseGameCurrencyProduct", e, null);
				    
				    }
				}, productId, toMemberId);
		       
	    		return tid;
		   }
    }


    /**
     * retrieve account list from BrareNo.
     * BrareNo Server 에 저장된 가상재화 계정 목록 얻기
     */
    public void listAccounts()
    {

        // A false return becomes a login error; accounts go under "accounts".
        boolean bRet = pp.listAccounts(new ApiCallbackAdapter<List<VaAccount>>() {
            @Override
            public void onSuccess(final List<VaAccount> result) {
            	Map map = new HashMap();
            	List list = new ArrayList();
            	
            	for ( VaAccount from : result) {
                    Map<Object,Object> mapSub = new HashMap<Object,Object>();
                	PPFacadeUtil.Parse_VaAccount(mapSub,from);
                	list.add(mapSub);
                }
            	
            	map.put("accounts",list);
            	
                SendSuc("didListAccounts", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToListAccounts", e, null);
            }
        });

        if(!bRet)
        {
            SendLoginError("failedToListAccounts", null);
        }
    }

    /**
     * retrieve virtual account cashlog list.
     * : BrareNo Server 에서 게임 가상재화 내역 얻기
     * @param accountId
     * 가상재화 계정 아이디
     * 
     * @param start
     * start
     * 
     * @param size
     * size

     */
    public void listGameCurrencyProductTransactions(final int accountId, final int start, final int size)
    {
    	 // start and size are echoed at the top level, while the server's paging values go into
    	 // chargePayload.
    	 boolean bRet = pp.listGameCurrencyProductTransactions(accountId, new PagingParam(start,size), new ApiCallbackAdapter<PagingList<VaChargeHistory>>() {
    	
			@Override
    		public void onSuccess(PagingList<VaChargeHistory> result) {				
    		    Map map = new HashMap();
    			
    			map.put("start", start);
    			map.put("size", size);
    			
    			Map mapSub = new HashMap();
    			// start, next, total and the more flag let Unity request the next page, typically
    			// by passing next as the new start.
    			mapSub.put("start", result.getStart());
    			mapSub.put("next", result.getNext());
    			mapSub.put("total", result.getTotal());
    			mapSub.put("more", result.isHasMore());
    			
    			List list = new ArrayList();        			
    			for(final VaChargeHistory from : result.getList())
    			{
    				 Map mapSub2 = new HashMap();
    				 mapSub2.put("member_id", from.getMemberId());
    				 mapSub2.put("app_id", from.getAppId());
    				 mapSub2.put("account_id", from.getAccountId());
    				 // The JSON key app_cash_history_id is filled from getCashAccountHistoryId, so
    				 // the key and the getter names differ.
    				 mapSub2.put("app_cash_history_id", from.getCashAccountHistoryId());
    				 mapSub2.put("cash", PPFacadeUtil.getBigDecimal(from.getCash()));
    				 mapSub2.put("point", PPFacadeUtil.getBigDecimal(from.getPoint()));
    				 mapSub2.put("mileage", PPFacadeUtil.getBigDecimal(from.getMileage()));
    				 mapSub2.put("pay_id", from.getPayId());
    				 mapSub2.put("achievement_id", from.getAchievementId());
    				 mapSub2.put("reason", from.getReason());
    				 mapSub2.put("is_canceled", PPFacadeUtil.getYn(from.getIsCanceled()));
    				 mapSub2.put("crt_dt", PPFacadeUtil.getTime(from.getCrtDt()));
    				 mapSub2.put("upd_dt", PPFacadeUtil.getTime(from.getUpdDt()));
    			
    				list.add(mapSub2);
    			}
    			mapSub.put("charges", list);
    			map.put("chargePayload", mapSub);
    			
    			SendSuc("didListGameCurrencyProductTransactions", gson.toJson(map));
    		}
    	
    		@Override
    		public void onError(Throwable e) {
    			SendError("failedToListGameCurrencyProductTransactions", e, null);
    		}
    	 });
    	 
    	 if(!bRet)
        {
            SendLoginError("failedToListGameCurrencyProductTransactions", null);       	
        }
    }


    /**
     * deduct account.
     * 유저별 가상재화 차감하기
     *
     * @param accountId
     * 가상재화 계정 아이디
     *
     * @param cash
     * cash
     *
     * @param point
     * point
     *
     * @param mileage
     * mileage
     *
     * @param reason
     * reason
     */
    public void deductAccount(final int accountId, final int cash, final int point, final int mileage, final String reason)
    {

        // Amounts are passed as ints. On success the updated account is sent under "result".
        boolean bRet = pp.deductAccount(accountId, cash, point, mileage, reason, new ApiCallbackAdapter<VaAccount>() {
            @Override
            public void onSuccess(final VaAccount result) {
            	Map map = new HashMap();
            	Map<Object,Object> mapSub = new HashMap<Object,Object>();
            	PPFacadeUtil.Parse_VaAccount(mapSub,result);
            	map.put("result",mapSub);
            	
                SendSuc("didDeductAccount", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToDeductAccount", e, null);
            }
        });
        
        if(!bRet)
        {
            SendLoginError("failedToDeductAccount", null);       	
        }
    }



    /**
     * list transactions.
     * (구매내역 조회)
     */
    public void listTransactions()
    {
        boolean bRet = pp.listTransactions(new ApiCallbackAdapter<List<Payment>>() {
            @Override
            public void onSuccess(final List<Payment> result) {
            	
            	Map map = new HashMap();
            	List list = new ArrayList();
            	
            	for ( Payment from : result) {
                    Map mapSub = new HashMap();
                   
                	mapSub.put("app_id", from.getAppId());
                	mapSub.put("member_id", from.getMemberId());
                	mapSub.put("upd_dt", PPFacadeUtil.getTime(from.getUpdDt()));
                	mapSub.put("product_id", from.getProductId());
                	mapSub.put("pay_id", from.getPayId());
                	mapSub.put("crt_dt", PPFacadeUtil.getTime(from.getCrtDt()));
                	mapSub.put("pg_code", from.getPgCode());
                	mapSub.put("pay_currency", from.getPayCurrency());
                	mapSub.put("pay_amount", PPFacadeUtil.getBigDecimal(from.getPayAmount()));
                	mapSub.put("pay_status", from.getPayStatus());
                	mapSub.put("app_receipt", from.getAppReceipt());
                	mapSub.put("pg_transaction_id", from.getPgTransactionId());
                	mapSub.put("failover_count", from.getFailoverCount());
                	// org_pay_id and pay_amount_krw are always null but, with serializeNulls,
                	// still present. The same fixed nulls appear in getTransaction and
                	// listIncompleteTransactions.
                	mapSub.put("org_pay_id", null);
                	mapSub.put("pay_amount_krw", null);
                	
                	list.add(mapSub);
                }
            	
            	map.put("transactions", list);
            	
            	SendSuc("didListTransactions", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToListTransactions", e, null);
            }
        });

        if(!bRet)
        {
            SendLoginError("failedToListTransactions", null);
        }
    }



    /**
     * get transaction.
     *
     * @param transactionId
     * transactionId
     */

    public void getTransaction(final String transactionId)
    {
        // The callback comes before transactionId in this call, unlike most pp calls here.
        boolean bRet = pp.getTransaction(new ApiCallbackAdapter<Payment>() {
            @Override
            public void onSuccess(final Payment result) {
            	
            	Map map = new HashMap();
				
				Map mapSub = new HashMap();
				
				mapSub.put("app_id", result.getAppId());
            	mapSub.put("member_id", result.getMemberId());
            	mapSub.put("upd_dt", PPFacadeUtil.getTime(result.getUpdDt()));
            	mapSub.put("product_id", result.getProductId());
            	mapSub.put("pay_id", result.getPayId());
            	mapSub.put("crt_dt", PPFacadeUtil.getTime(result.getCrtDt()));
            	mapSub.put("pg_code", result.getPgCode());
            	mapSub.put("pay_currency", result.getPayCurrency());
            	mapSub.put("pay_amount", PPFacadeUtil.getBigDecimal(result.getPayAmount()));
            	mapSub.put("pay_status", result.getPayStatus());
            	mapSub.put("app_receipt", result.getAppReceipt());
            	mapSub.put("pg_transaction_id", result.getPgTransactionId());
            	mapSub.put("failover_count", result.getFailoverCount());
            	mapSub.put("org_pay_id", null);
            	mapSub.put("pay_amount_krw", null);
				
				map.put("transaction", mapSub);
				
            	SendSuc("didGetTransaction", gson.toJson(map));
            }


            @Override
            public void onError(Throwable e) {
            	SendError("failedToGetTransaction", e, null);
            }
        }, transactionId);

        if(!bRet)
        {
            SendLoginError("failedToGetTransaction", null);
        }
    }


    /**
     * get incompleted transactions.
     * (가상재화 지급 완료 처리가 되지 않은 거래 목록)
     */

    public void listIncompleteTransactions()
    {
        // Uses the same per-payment field mapping as listTransactions.
        boolean bRet = pp.listIncompleteTransactions(new ApiCallbackAdapter<List<Payment>>() {
            @Override
            public void onSuccess(final List<Payment> result) {
            	
            	Map map = new HashMap();
            	List list = new ArrayList();
            	
            	for ( Payment from : result) {
                    Map mapSub = new HashMap();
                    
                	mapSub.put("app_id", from.getAppId());
                	mapSub.put("member_id", from.getMemberId());
                	mapSub.put("upd_dt", PPFacadeUtil.getTime(from.getUpdDt()));
                	mapSub.put("product_id", from.getProductId());
                	mapSub.put("pay_id", from.getPayId());
                	mapSub.put("crt_dt", PPFacadeUtil.getTime(from.getCrtDt()));
                	mapSub.put("pg_code", from.getPgCode());
                	mapSub.put("pay_currency", from.getPayCurrency());
                	mapSub.put("pay_amount", PPFacadeUtil.getBigDecimal(from.getPayAmount()));
                	mapSub.put("pay_status", from.getPayStatus());
                	mapSub.put("app_receipt", from.getAppReceipt());
                	mapSub.put("pg_transaction_id", from.getPgTransactionId());
                	mapSub.put("failover_count", from.getFailoverCount());
                	mapSub.put("org_pay_id", null);
                	mapSub.put("pay_amount_krw", null);
                	
                	list.add(mapSub);
                }

            	map.put("transactions", list);
            	
            	SendSuc("didListIncompleteTransactions", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToListIncompleteTransactions", e, null);
            }
        });

        if(!bRet)
        {
            SendLoginError("failedToListIncompleteTransactions", null);
        }
    }



    /**
     * complete transactions.
     * (가상재화 지급 완료처리)
     * @param transactionId
     * 완료 처리할 트랜젝션 아이디
     * 
     * @param gameAuth
     * 게임 인증값
     */
    public void completeTransaction(final String transactionId, final String gameAuth)
    {
        // Arguments follow the callback; the Boolean is sent as {"result":...}.
        boolean bRet = pp.completeTransaction(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onSuccess(final Boolean result) {
            	Map map = new HashMap();
            	map.put("result", result);
            	
                SendSuc("didCompleteTransaction", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToCompleteTransaction", e, null);
            }
        }, transactionId, gameAuth);

        if(!bRet)
        {
            SendLoginError("failedToCompleteTransaction", null);
        }
    }



    /**
     * save a value to Storage.
     * 클라우드 스토리지 데이터 업로드
     * @param storageType
     * 데이터 저장할 스토리지 구분
     * @param data
     * SET value
     * @param key
     * KEY HASH
     */
    public void saveValueToStorage(int storageType, final String data, final String key)
    {
        // PPFacadeUtil maps Unity's int storage type to Storage.StorageType.
        Storage.StorageType type = PPFacadeUtil.convertUnityType_StorageType(storageType);
        // pp takes the key before the data, while this method's parameters put data before key.
        boolean bRet = pp.saveValueToStorage(type, key, data, new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onSuccess(final Boolean result) {
            	Map map = new HashMap();
            	map.put("result", result);
            	
                SendSuc("didSaveValueToStorage", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToSaveValueToStorage", e, null);
            }
        });

        if(!bRet)
        {
            SendLoginError("failedToSaveValueToStorage", null);
        }
    }
    



    /**
     * get value from Storage.
     * 업로드 했던 데이터를 다운로드.
     * @param storageType
     * 데이터를 가져올 스토리지 구분
     * @param memberId
     * 멤버 아이디
     * @param key
     * KEY HASH
     */
    public void getValueFromStorage(int storageType, final int memberId, final String key)
    {
        Storage.StorageType type =  PPFacadeUtil.convertUnityType_StorageType(storageType);
        boolean bRet = pp.getValueFromStorage(type, memberId, key, new ApiCallbackAdapter<Storage>() {
            @Override
            public void onSuccess(final Storage result) {
            	Map map = new HashMap();
            	// key and data come from the result's public fields, and the requested memberId is
            	// echoed.
            	map.put("key", result.key);
            	map.put("data", result.data);
            	map.put("memberId", memberId);
            	
                SendSuc("didGetValueFromStorage", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                // Failures also echo memberId, so Unity can tell which member's value failed.
                Map map = new HashMap();            	
            	map.put("memberId", memberId);
                SendError("failedToGetValueFromStorage", e, map);
            }
        });

        if(!bRet)
        {
        	Map map = new HashMap();            	
        	map.put("memberId", memberId);
            SendLoginError("failedToGetValueFromStorage", map);            
        }
    }
    


    /**
     * list keys from storage.
     * 클라우드 스토리지 Key 리스트 받아오기
     *
     * @param storageType
     * 스토리지 구분
     */
    public void listKeysFromStorage(int storageType)
    {

        Storage.StorageType type = PPFacadeUtil.convertUnityType_StorageType(storageType);
        // The key list is sent as a JSON array under "keylist".
        boolean bRet = pp.listKeysFromStorage(type, new ApiCallbackAdapter<List<String>>() {
            @Override
            public void onSuccess(final List<String> result) {
            	Map map = new HashMap();       	
            	map.put("keylist", result);
            	
                SendSuc("didListKeysFromStorage", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToListKeysFromStorage", e, null);
            }
        });

        if(!bRet)
        {
            SendLoginError("failedToListKeysFromStorage", null);
        }
    }

    //
    //  추가 API
    //
    /**
     * get My APP Friendlist paging.
     * 앱 친구들 리스트 가져오기
     * 
     * @param start
     * Start 번호
     * 
     * @param size
     * 사이즈
     */

    public void listMyAppFriends(final int start, final int size)
    {
        // Friends are paged. The request's start and size are echoed beside the server's paging
        // values in friendPayload.
        boolean bRet = pp.listFriend(new PagingParam(start,size), new ApiCallbackAdapter<PagingList<Friend>>() {

            @Override
            public void onSuccess(final PagingList<Friend> result) {
            	 Map map = new HashMap();
            	 
            	 map.put("start", start);
            	 map.put("size", size);
            	 
            	 Map mapSub = new HashMap();
            	 mapSub.put("start", result.getStart());
            	 mapSub.put("next", result.getNext());
            	 mapSub.put("total", result.getTotal());
            	 mapSub.put("more", result.isHasMore());
            	 
            	 List list = new ArrayList();        			
     			 for(final Friend from : result.getList())
     			 {
     				 Map mapSub2 = new HashMap();
     				 mapSub2.put("member_id", from.getMemberId());
     				 mapSub2.put("adult_auth_yn", PPFacadeUtil.getYn(from.getAdultAuthYn()));
     				 mapSub2.put("email", from.getEmail());
     				 mapSub2.put("nickname", from.getNickname());
     				 mapSub2.put("profile_img_url", from.getProfileImgUrl());
     				 mapSub2.put("recent_app_id", from.getRecentAppId());
     				 // Each optional date becomes epoch milliseconds or JSON null.
     				 mapSub2.put("last_msg_dt", (from.getLastMsgDt() == null) ? null : from.getLastMsgDt().getTime());
     				 mapSub2.put("new_msg_yn", PPFacadeUtil.getYn(from.getNewMsgYn()));
     				 mapSub2.put("feeling", from.getFeeling());
     				 mapSub2.put("adult_auth_dt", (from.getAdultAuthDt() == null) ? null : from.getAdultAuthDt().getTime());
     				 mapSub2.put("recent_login_dt", (from.getRecentLoginDt() == null) ? null : from.getRecentLoginDt().getTime());
     				 mapSub2.put("anonymous_yn", PPFacadeUtil.getYn(from.getAnonymousYn()));
     				 mapSub2.put("recent_app_title", from.getRecentAppTitle());
     				 mapSub2.put("status_cd", from.getStatusCd()); 
     				 mapSub2.put("crt_dt", PPFacadeUtil.getTime(from.getCrtDt()));   					 
     				 mapSub2.put("upd_dt", PPFacadeUtil.getTime(from.getUpdDt()));
     				 // reg_path is always null.
     				 mapSub2.put("reg_path", null);
     				 
     				list.add(mapSub2);
     			}
     			mapSub.put("friends", list);

                map.put("friendPayload", mapSub);
                
                SendSuc("didListMyAppFriends", gson.toJson(map));
                
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToListMyAppFriends", e, null);
            }
        });

        if(!bRet)
        {
            SendLoginError("failedToListMyAppFriends", null);        	
        }    	
    }
    
    
    /**
     * reset device id.
     * deviceId 초기화하기
     */
    public void resetDevice()
    {
        // Runs on the caller's thread; the Boolean result is serialized on its own.
        boolean bRet = pp.unregisterDevice(new ApiCallbackAdapter<Boolean>() {
            @Override
            public void onSuccess(final Boolean result) {
                // The payload is the bare JSON literal true or false, not an object.
                SendSuc("didResetDevice", gson.toJson(result));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToResetDevice", e, null);

            }
        });

        if(!bRet)
        {
            // A false return is sent as a custom error with empty code and message, not as a login
            // error.
            SendCustomError("failedToResetDevice","", "", null);        	
        }
    }
   
 
    /**
     * 멤버정보 얻기 (이메일 or 닉네임)
     * @param query
     * 검색쿼리
     * 
     * @param field
     * 검색카테고리 0: 전체 1: 이메일 2: 닉네임
     * 
     * @param start
     * Start 번호
     * 
     * @param size
     * 검색사이즈
     * 
     * @param appId
     * Application ID
     * 
     * @param includeFriends
     * 친구 포함 여부
     */

	public void searchMembers(String query, int field, int start, int size, int appId, boolean includeFriends)
    {
		// Any field value other than 0, 1 or 2 keeps ALL, the same as 0.
		Friend.SearchMembersOption op = Friend.SearchMembersOption.ALL;
		switch(field)
		{
			case 0:
				op = Friend.SearchMembersOption.ALL;
				break;
			case 1:
				op = Friend.SearchMembersOption.EMAIL;
				break;
			case 2:
				op = Friend.SearchMembersOption.NICKNAME;
				break;
		}

        // start and size are read inside the callback, so they must stay effectively final in this
        // method.
        boolean bRet = pp.searchMembers(query, op, start, size, appId, includeFriends, new ApiCallbackAdapter<PagingList<MemberInfo>>() {
            @Override
            public void onSuccess(final PagingList<MemberInfo> result) {
            	 Map map = new HashMap();
            	 
            	 map.put("start", start);
            	 map.put("size", size);
            	 
            	 Map mapSub = new HashMap();
            	 mapSub.put("start", result.getStart());
            	 mapSub.put("next", result.getNext());
            	 mapSub.put("total", result.getTotal());
            	 mapSub.put("more", result.isHasMore());
            	 
            	 List list = new ArrayList();        			
     			 for(final MemberInfo from : result.getList())
     			 {
     				 Map mapSub2 = new HashMap();
     				 mapSub2.put("member_id", from.getMemberId());
     				 mapSub2.put("nickname", from.getNickname());
     				 mapSub2.put("profile_img_url", from.getProfileImgUrl());
     				 
     				list.add(mapSub2);
     			}
     			mapSub.put("list", list);

                map.put("members", mapSub);
                
                SendSuc("didSearchMembers", gson.toJson(map));
            }
            @Override
            public void onError(Throwable e) {
                SendError("failedToSearchMembers", e, null);
            }
        });

        if(!bRet)
        {
        	// 요청하지 못한 경우 빈 결과를 전송
        	Map map = new HashMap();
       	 
        	// Example of the empty reply for start 0 and size 20:
        	// {"start":0,"size":20,"members":{"start":0,"next":0,"total":0,"more":false,"list":[]}}.
        	// Unity therefore gets a success message here, not an error.
        	map.put("start", start);
        	map.put("size", size);
        	
        	Map mapSub = new HashMap();
        	mapSub.put("start", 0);
        	mapSub.put("next", 0);
        	mapSub.put("total", 0);
        	mapSub.put("more", false);
        	
        	List list = new ArrayList();        			
			mapSub.put("list", list);

           map.put("members", mapSub);
             
           SendSuc("didSearchMembers", gson.toJson(map));        
        }
	}

    /*
    get members list.(로그인 후 호출)
    @param memberIds
    memberIds
    */
    public void listMembers(final int[] memberIds, final int arraySize)
    {
    	// The login check comes before any conversion, so when pp.isLogin() is false only a login
    	// error is sent.
    	if (pp.isLogin()) {
        
           // The ids are widened into the long[] that pp.listMembers takes.
           long[] memberIdsTemp = new long[memberIds.length];
           
           for (int i = 0; i < memberIds.length; i++) {
        	   memberIdsTemp[i] = memberIds[i];
           }

           boolean bRet = pp.listMembers(memberIdsTemp, new ApiCallbackAdapter<List<MemberInfo>>() {
             @Override
                public void onSuccess(final List<MemberInfo> result) {
            	  Map map = new HashMap();     	 
            	  List list = new ArrayList();
            	  
    			  for(MemberInfo from : result) {
    				     Map mapSub = new HashMap();
    					 mapSub.put("member_id", from.getMemberId());
    					 mapSub.put("nickname", from.getNickname());
    					 mapSub.put("profile_img_url", from.getProfileImgUrl());   					 
    					 list.add(mapSub);
    			  }
    			  map.put("members", list);
    			  
    			  SendSuc("didListMembers", gson.toJson(map));
    			  
                }
                @Override
                public void onError(Throwable e) {
                    SendError("failedToListMembers", e, null);
                }
            });

            if(!bRet)
            {
            	 // Once pp.isLogin() has passed, a false return is reported as API_ERR_REQ_WRONG
            	 // rather than as a login error.
            	 SendCustomError("failedToListMembers", ErrorCode.API_ERR_REQ_WRONG.code, ErrorCode.API_ERR_REQ_WRONG.name(),null);
            }	
    	}
    	else{
    		 SendLoginError("failedToListMembers", null);       
    	}

    }


    /**
     * openPromotionBanner.(open PROMOTION BANNER VIEW.)
     * by keyword.
     * called synchronously(MainThread).
     * @param keyword
     */
	public boolean openPromotionBanner(final String keyword)
    {
		boolean promotionOK = false;

    	// Off the main thread, the call is posted and the caller blocks. On the main thread it
    	// must run directly, because posting and then waiting there would stop the posted Runnable
    	// from ever running.
    	if(Looper.getMainLooper() != Looper.myLooper()) // 만약 MainThread 가 아니라면...
		{	
    	
    	// Both values are reset before posting, so the wait below cannot finish on a result left
    	// over from an earlier call.
    	openPromotionBannerFlag1 = false;
    	openPromotionBannerRet1 = false;

    	m_Handler.post(new Runnable() {
    		@Override
            public void run() {
    		//call api.
    		openPromotionBannerRet1 = pp.openPromotionBanner(keyword, m_Activity);
    		openPromotionBannerFlag1 = true;
    		}
    	});
    	
    	// Polls every 200 ms until the main thread has run the call. The caller is blocked for at
    	// least the time the main queue takes to get there.
    	while(!openPromotionBannerFlag1) 
    		{
    		  // An interrupt is swallowed and the loop goes on waiting.
    		  try { Thread.sleep(200); } catch (InterruptedException e1){}
    		}
    	
    	   promotionOK = openPromotionBannerRet1;
    	
        } else // Call from MainThread
        {
    		// On the main thread, pp's result is returned directly.
    		promotionOK = pp.openPromotionBanner(keyword, m_Activity);    		                      	    
        }
		
		return promotionOK;
        
    }
    
    /**
     * openPromotionTextBanner.(open PROMOTION TEXT BANNER View.)
     * by keyword.
     * called synchronously(MainThread).
     * @param keyword
     */
	public boolean openPromotionTextBanner(final String keyword)
    {
		boolean promotionTextOK = false;

    	// Same blocking pattern as openPromotionBanner, using the second flag and result pair.
    	if(Looper.getMainLooper() != Looper.myLooper()) // 만약 MainThread 가 아니라면...
		{	
    	
    	openPromotionBannerFlag2 = false;
    	openPromotionBannerRet2 = false;

    	m_Handler.post(new Runnable() {
    		@Override
            public void run() {
    		//call api.
    		openPromotionBannerRet2 = pp.openPromotionTextBanner(keyword, m_Activity);
    		openPromotionBannerFlag2 = true;
    		}
    	});
    	
    	// Waits on openPromotionBannerFlag2, which only the posted Runnable above sets.
    	while(!openPromotionBannerFlag2) 
    		{
    		  try { Thread.sleep(200); } catch (InterruptedException e1){}
    		}
    	
    	   promotionTextOK = openPromotionBannerRet2;
    	
        } else // Call from MainThread
        {
        	promotionTextOK =  pp.openPromotionTextBanner(keyword, m_Activity);    		                      	    
        }
		
		return promotionTextOK;
        
    }
    
    
  /**
     * Quest 정보 조회
     * 
     *  @param questId
     *  퀘스트id
     */
    public void getQuest(int questId)
    {
        // Runs on the caller's thread; the quest is mapped by Parse_Quest and sent under "quest".
        boolean bRet = pp.getQuest(questId, new ApiCallbackAdapter<Quest>() {
            @Override
            public void onSuccess(final Quest result)
            {
            	Map map = new HashMap();
            	Map<Object,Object> mapSub = new HashMap<Object,Object>();
            	PPFacadeUtil.Parse_Quest(mapSub, result);
            	map.put("quest",mapSub);
            	SendSuc("didGetQuest",gson.toJson(map));
            	
            }
            @Override
            public void onError(Throwable e) {
            	SendError("failedToGetQuest", e, null);            	
            }
        });

        if(!bRet)
        {
    		 SendLoginError("failedToGetQuest", null);        	
        }
    }
    
    
    /**
     * Quest 그룹 리스트 조회
     */
   public void listQuestgroups()
   {
    // Note the capital G in the success name didListQuestGroups but not in the failure name
    // failedToListQuestgroups.
    boolean bRet = pp.listQuestgroups(new ApiCallbackAdapter<List<QuestGroup>>() {
        @Override
        public void onSuccess(final List<QuestGroup> result)
        {
        	Map map = new HashMap();
        	List list = new ArrayList();
        	
        	for ( QuestGroup from : result) {
                Map<Object,Object> mapSub = new HashMap<Object,Object>();
            	PPFacadeUtil.Parse_QuestGroup(mapSub, from);
            	list.add(mapSub);
            }
        	
        	map.put("questgroups", list);
        	
        	SendSuc("didListQuestGroups", gson.toJson(map));
        }
        @Override
        public void onError(Throwable e) {
        	SendError("failedToListQuestgroups", e, null);
        }
    });

    if(!bRet)
    	{
    
    	   SendLoginError("failedToListQuestgroups", null);
    	   
    	}
    }
    
    
    /**
     * Quest 리스트 조회
     * 
     * @param questgroupId
     * 퀘스트그룹id
     * 
     * @param repeatType
     * 퀘스트반복타입
     * 
     * @param completionType
     * 퀘스트완료타입
     */
   public void listQuests(final int questgroupId, final String repeatType, final String completionType)
   {
    //Enum Type Convert From String
    QuestRepeatType _repeatType = PPFacadeUtil.convertUnityToJava_QuestRepeatType(repeatType);
    // Both enum strings are converted by PPFacadeUtil helpers rather than valueOf.
    QuestCompleteType _completionType = PPFacadeUtil.convertUnityToJava_QuestCompleteType(completionType);
    
    // The group id is widened to long for pp.listQuests.
    long _questgroupId = (long) questgroupId;
    
    boolean bRet = pp.listQuests(_questgroupId, _repeatType, _completionType, new ApiCallbackAdapter<List<Quest>>() {
        @Override
        public void onSuccess(final List<Quest> result) {
        	Map map = new HashMap();
        	List list = new ArrayList();
        	
        	for ( Quest from : result) {
                Map<Object,Object> mapSub = new HashMap<Object,Object>();
            	PPFacadeUtil.Parse_Quest(mapSub, from);
            	list.add(mapSub);
            }
        	
        	map.put("quests", list);
        	
        	SendSuc("didListQuests", gson.toJson(map));
        }
        @Override
        public void onError(Throwable e) {
        	SendError("failedToListQuests", e, null);
        }
    });

    if(!bRet)
	{
		SendLoginError("failedToListQuests", null);
	}
    
    }
    

    /**
     * Quest 완료 처리
     * 
     *   
     * @param questId
     * 퀘스트 아이디
     * 
     * @param completionType
     * 퀘스트완료타입
     * 
     * @param completeAmount
     * 퀘스트완료 타입 별 값
     * 
     * @param gameAuth
     * 게임 인증값
     */
   public void completeQuest(final int questId, final String completionType, final int completeAmount
		   , final String gameAuth)
   {
    //Enum Type Convert From String
    QuestCompleteType _completionType = PPFacadeUtil.convertUnityToJava_QuestCompleteType(completionType);

    // The single updated quest is sent under "result", not "quest".
    boolean bRet = pp.completeQuest(questId, _completionType, completeAmount, gameAuth
    		, new ApiCallbackAdapter<Quest>() {
        @Override
        public void onSuccess(final Quest result) {
        	Map map = new HashMap();
        	Map<Object,Object> mapSub = new HashMap<Object,Object>();
        	PPFacadeUtil.Parse_Quest(mapSub, result);
        	map.put("result",mapSub);
        	
        	SendSuc("didCompleteQuest", gson.toJson(map));
        	
        }
        @Override
        public void onError(Throwable e) {
        	SendError("failedToCompleteQuest", e, null);
        }
    });

    if(!bRet)
	{
		SendLoginError("failedToCompleteQuest", null);        	        		
	}
      
   }
   
   /**
    * 여러 Quest 완료 처리
    * 
    *   
    * @param questIds
    * 퀘스트 아이디 목록
    * 
    * @param completionType
    * 퀘스트완료타입
    * 
    * @param amount
    * 퀘스트완료타입 별 완료조건
    * 
    * @param gameAuth
    * 게임 인증값
    */

    public void completeQuests(final int[] questIds, final int arraySize, final String completionType, final int amount
       , final String gameAuth)
   {
	    // Convert Unity type array to java type array.
	   	long[] questIdsTemp = new long[questIds.length];
   
	   	// The ids are widened into a long[] sized from questIds.length.
	   	for(int i=0; i<questIds.length; i++)
	   	{
	    	questIdsTemp[i] = questIds[i];
	   	}
 	
        //Enum Type Convert From String
        QuestCompleteType _completionType = PPFacadeUtil.convertUnityToJava_QuestCompleteType(completionType);

       // All ids share one completion type and amount; the updated quests come back as a list
       // under "quests".
       boolean bRet = pp.completeQuests(questIdsTemp, _completionType, amount, gameAuth, new ApiCallbackAdapter<List<Quest>>() {
        @Override
        public void onSuccess(final List<Quest> result)  {
        	Map map = new HashMap();
        	List list = new ArrayList();
        	
        	for ( Quest from : result) {
                Map<Object,Object> mapSub = new HashMap<Object,Object>();
            	PPFacadeUtil.Parse_Quest(mapSub, from);
            	list.add(mapSub);
            }
        	
        	map.put("quests", list);
        	
        	SendSuc("didCompleteQuests", gson.toJson(map));
        	
        }
        @Override
        public void onError(Throwable e) {
        	SendError("failedToCompleteQuests", e, null);
        }
    });

    if(!bRet)
	{
    	SendLoginError("failedToCompleteQuests", null);        	        		
	}
      
   }


   /*
        프로모션 배너 API
        */
   
   public void listPromotionBanners(){

       	 	// Posted to the main thread. The result is a bare JSON array of banner maps.
       	 	m_Handler.post(new Runnable() {
       	 		@Override
                   public void run() {

   	     			  pp.listPromotionBanners(new ApiCallbackAdapter<List<AppBanner>>()
   					   {
   					   @Override
   					   public void onSuccess(final List<AppBanner> result) {
							List list = new ArrayList();
							for(AppBanner from : result)
							{
								Map mapSub = new HashMap();
								
								mapSub.put("title",from.getTitle());
								mapSub.put("app_id",from.getAppId());
								// Y/N banner flags go through getYn, while ids, URLs and keywords
								// are copied as they are.
								mapSub.put("single_yn",PPFacadeUtil.getYn(from.getSingleYn()));
                        		
								mapSub.put("keywords",from.getKeywords());
								mapSub.put("html_url",from.getHtmlUrl());
								mapSub.put("img_url",from.getImgUrl());
								mapSub.put("link_url",from.getLinkUrl());
								
								mapSub.put("app_banner_id",from.getAppBannerId());
								mapSub.put("app_banner_cd",from.getAppBannerCd());
								
								mapSub.put("inner_web_yn",PPFacadeUtil.getYn(from.getInnerWebViewYn()));
								
								mapSub.put("start_dt",PPFacadeUtil.getTime(from.getStartDt()));
								mapSub.put("end_dt",PPFacadeUtil.getTime(from.getEndDt()));
								mapSub.put("crt_dt",PPFacadeUtil.getTime(from.getCrtDt()));
								mapSub.put("upd_dt",PPFacadeUtil.getTime(from.getUpdDt()));
								
								list.add(mapSub);
							}
							
							SendSuc("didListPromotionBanners", gson.toJson(list));
   					   
   					   }

   					@Override
   					public void onError(Throwable e) {
   						SendError("failedToListPromotionBanners", e, null);
   					}

   					   });
   	                                   
   	            }
   	     	});
    }
   
    
   public void displaySDKVersion(boolean display){
    	// Passed straight to pp with no reply to Unity.
    	pp.displaySDKVersion(display);
   }
    
   /*
    List NoticeArticle	
   */
	public void listNotices(final int start,final int size) {
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				// The callback comes first and the PagingParam is the last argument.
				pp.listNotices(new ApiCallbackAdapter<PagingList<Notice>>() {
					@Override
					public void onSuccess(final PagingList<Notice> result) {

						Map map = new HashMap();

						map.put("start", start);
						map.put("size", size);

						Map mapSub = new HashMap();

						// Unlike the other paged replies, the nested object has no "start" key;
						// the requested start is only at the top level.
						mapSub.put("next", result.getNext());
						mapSub.put("total", result.getTotal());
						mapSub.put("more", result.isHasMore());

						List list = new ArrayList();

						for (Notice from : result.getList()) {
							Map<Object, Object> mapSub2 = new HashMap<Object, Object>();
							PPFacadeUtil.Parse_Notice(mapSub2,from);
							list.add(mapSub2);
						}

						mapSub.put("noticeInfos", list);
						map.put("notices", mapSub);

						SendSuc("didListNotices", gson.toJson(map));

					}

					@Override
					public void onError(Throwable e) {
						SendError("failedToListNotices", e, null);

					}

					
				},new PagingParam(start, size));
			}
		});

	}
    
   /*
    Get Given NoticeArticle.
   */
   public void getNotice(int noticeArticleId) {

		// Runs on the caller's thread; the callback comes before the article id.
		pp.getNotice(new ApiCallbackAdapter<Notice>() {
			@Override
			public void onSuccess(final Notice result) {

				Map map = new HashMap();
				Map<Object, Object> mapSub = new HashMap<Object, Object>();

				PPFacadeUtil.Parse_Notice(mapSub, result);

				map.put("notice", mapSub);

				SendSuc("didGetNotice", gson.toJson(map));

			}

			@Override
			public void onError(Throwable e) {
				SendError("failedToGetNotice", e, null);
			}

		}, noticeArticleId);

	   
   }
   
   	public void updateToastBannerDisplayState(final int displayState, final int toastBannerType)
    {    
        // pp takes the banner type before the display state, the reverse of this method's
        // parameter order.
        pp.updateToastBannerDisplayState(toastBannerType, displayState);
    }

   	public void setMopAppId(String mopAppId)
    {
        // Passed straight on with no reply to Unity.
        pp.setMopAppId(mopAppId);
    }

   	public void registerProductOfTstore(final String tstoreAppId, final String brareNoProductId, final String payId, final String tid)
    {
	   // Posted to the main thread; the registered product is mapped by Parse_AppProduct and sent
	   // under "product".
	   m_Handler.post(new Runnable() {
	         @Override
	            public void run() {

				pp.registerProductOfTstore(new ApiCallbackAdapter<AppProduct>() {
	   					@Override
	   						public void onSuccess(final AppProduct result) {
	   							Map map = new HashMap();
								   Map<Object,Object> mapSub = new HashMap<Object,Object>();

								   PPFacadeUtil.Parse_AppProduct(mapSub, result);
								   map.put("product", mapSub);

								   SendSuc("didRegisterProductOfTstore", gson.toJson(map));
	               		}

	               		@Override
	               		public void onError(Throwable e) {
	               			SendError("failedToRegisterProductOfTstore", e, null);
	               		}
	               	},tstoreAppId, brareNoProductId, payId, tid);
	             	}
	         });}
   	
   	
   public void registerGameCurrencyProductOfTstore(final String tstoreAppId, final String brarenoProductId, final String payId, final String tid, final int toMemberId)
   {
	   
	   	m_Handler.post(new Runnable() {
	                @Override
	                 public void run() {

				// Posted to the main thread; all five arguments follow the callback, and the
				// result is mapped by Parse_VaProduct.
				pp.registerGameCurrencyProductOfTstore(new ApiCallbackAdapter<VaProduct>() {
					
	   					@Override
	   					public void onSuccess(final VaProduct result) {
	   						
	   							Map map = new HashMap();
								   Map<Object,Object> mapSub = new HashMap<Object,Object>();
								   PPFacadeUtil.Parse_VaProduct(mapSub, result);
								   
								
								   map.put("product", mapSub);
								
								   SendSuc("didRegisterGameCurrencyProductOfTstore", gson.toJson(map));
	   						
	                		    }

	                		@Override
	                		public void onError(Throwable e) {
	                			SendError("failedToRegisterGameCurrencyProductOfTstore", e, null);
	                		}
	                		
	                	}, tstoreAppId, brarenoProductId, payId, tid, toMemberId);
			 }
	    });
   	
   }
   
   	public String getGeneratedTransactionID()
    {
        // Passes pp's generated id straight back to the caller.
        return pp.getGeneratedTransactionID();
    }
   
    public void setSessionExtraString(String extraString)
    {
    	// Only forwards the string to pp; nothing is sent to Unity.
    	pp.setSessionExtraString(extraString);
    }
   
   // 토스트 배너를 띄우는 API
    public void showToastBanner(final int buttonfigure)
    {

		// The int from Unity is expanded by PPFacadeUtil into an EnumSet of ToastBannerType
		// values.
		EnumSet<ToastBannerType> param = PPFacadeUtil.convertUnityType_ToastBannerType(buttonfigure);

		pp.showToastBanner(param);
    }

   /*
    Get Operating System Version.
   */
   public String getOsVersion()
   {
	    // Returns the Android release string as the platform reports it.
	    return Build.VERSION.RELEASE;
   }

   /**
    * Get Model Name
   */
   public String getModelName()
   {
       // Returns the Android device model string.
       return Build.MODEL;
   }

   /**
    * open change nickname ui
   */

   public void openChangeNickname()
   {
   	// Posted to the main thread because it opens UI.
   	m_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				pp.openChangeNickname(m_Activity);
			}
		});
              
   }


   public void setExternalSessionId(final String externalSessionId)
   {
   	   // Only forwards the id to pp.
   	   pp.setExternalSessionId(externalSessionId);
   }

   public void setExternalSessionId(final String platformCode, final String externalSessionId)
   {
	   // The platform code must be an exact PPPlatformCode constant name; anything else throws
	   // IllegalArgumentException.
	   pp.setExternalSessionId(PPPlatformCode.valueOf(platformCode), externalSessionId);
   }

   // 메인 쓰레드에서 호출해야 제대로 동작한다.
    public void setPopupBannerVisible(final boolean visible)
    {
    	// Posting to the main looper meets the main-thread rule stated above, whichever thread
    	// Unity calls from.
    	m_Handler.post(new Runnable() {
			@Override
			public void run() {
				pp.setPopupBannerVisible(m_Activity, visible);
			}
		});
    }


    public void requestAPI(final String path, final String httpMethod, final boolean accessToken, final String params)
    {
        // Built on the caller's thread before posting. Top-level values are copied as they are, so
        // nested objects and arrays stay org.json objects and are not turned into maps.
        final HashMap<String, Object> paramMap = new HashMap<String, Object>();

	    try{

			// Parses the caller's JSON parameters; if the text is not a JSON object, the
			// constructor throws JSONException.
			JSONObject obj = new JSONObject(params);

			@SuppressWarnings("unchecked")
            Iterator<String> iter = obj.keys();

            while(iter.hasNext())
            {
            	String key = iter.next();
            	paramMap.put(key, obj.get(key));
            }
	    }
	    catch (JSONException e) {
			// The failure is only logged and the request is still sent, with whatever keys had
			// been copied (none if the constructor failed).
			Utility.Log.e("pplus", "requestAPI ..", e);
		}

    	m_Handler.post(new Runnable() {
			@Override
			public void run() {
				// The request runs on the main thread with the map built above.
				pp.requestAPI(path, httpMethod, accessToken, paramMap, new ApiCallbackAdapter<String>() {
					@Override
					public void onSuccess(String result) {

						/**
						 *  path 와 함께 result 를 전송함. (JSON 이 아니면 원문 그대로)
						 */
						Map map = new HashMap();

						Map mapSub = new HashMap();
                        mapSub.put("path", path);

                        try
                        {
                        	// Response keys are added after "path", so a top-level "path" key in
                        	// the response replaces the echoed request path.
                        	iterDepth(mapSub, new JSONObject(result));
                        }
                        catch( JSONException e ){
                        	// A response that is not a JSON object is sent as it stands under
                        	// "result", for example {"request":{"path":"/x","result":"OK"}}.
                        	mapSub.put("result", result);
                        	
							Utility.Log.e("pplus", "requestAPI", e);
						}
                        finally
                        {
	                        // Runs whether or not parsing failed, so "request" is always present
	                        // in the reply.
	                        map.put("request", mapSub);

	                        Utility.Log.d("pplus", "map : " + map);
                        }

						SendSuc("didRequestAPI", gson.toJson(map));                        
					}

					@Override
					public void onError(Throwable e) {
						SendError("failedToRequestAPI",e , null);
					}
				});
			}
		});
    }


    /**
     * Copies a JSONObject into plain maps and lists so that Gson can serialize them. Nested
     * objects and arrays are converted recursively, and scalars are copied as they are.
     */
    private void iterDepth(Map<Object,Object> mapParams, JSONObject obj)
    {
    	try{

    	   @SuppressWarnings("unchecked")
           Iterator<String> iter = obj.keys();

            while(iter.hasNext())
            {
            	String key = iter.next();
            	Object value = obj.get(key);

            	// JSONObject.NULL is a sentinel object, not Java null, so JSON nulls pass this
            	// test and are copied by the else branch.
            	if( value != null ) {
            		if( value instanceof JSONObject ) // Recursive Call
            		{
            			JSONObject valueObj = (JSONObject) value;

            			// 오브젝트 형태가 비어 있는 경우가 있다.
            			if( valueObj != null && valueObj.keys() != null && valueObj.keys().hasNext())
	            		{
	            			Map<Object, Object> mapSub = new HashMap<Object,Object>();
	            			iterDepth(mapSub, valueObj);
	
	            			mapParams.put(key, mapSub);
	            		}
            		}
                    else if( value instanceof JSONArray )
                    {
                    	List<Object> listValue = new ArrayList<Object>();
                    	JSONArray arrayValue = (JSONArray)value;

                    	// Arrays become Java lists through iterArray, which applies the same rules
                    	// to each element.
                    	iterArray(listValue, arrayValue);

                    	Utility.Log.d("pplus", "array Value .. " + arrayValue);

                    	mapParams.put(key, listValue);
                    }
            		else
            		{
            			// Scalars (strings, numbers, booleans) are copied as they are.
            			mapParams.put(key, obj.get(key));
            		}
            	}
            }
    	}
       catch (JSONException e) {
    	   // The catch wraps the whole loop, so one failing key ends the copy and the keys after
    	   // it are lost.
    	   Utility.Log.e("pplus", "iterDepth", e);
	   }
    }

    /**
     * Converts a JSONArray into a List with the same recursion as iterDepth, keeping element
     * order.
     */
    private void iterArray(List<Object> listParams, JSONArray list)
    {
        try {

			for(int i=0;i<list.length();i++)
			{
				Object value = list.get(i);
				if( value != null ) {

					if( value instanceof JSONObject ) // Recursive Call
					{
						JSONObject valueObj = (JSONObject)value;

						// 오브젝트 형태가 비어 있는 경우가 있다.
						if( valueObj != null && valueObj.keys() != null && valueObj.keys().hasNext())
            			{
							Map<Object, Object> mapValueObj = new HashMap<Object,Object>();
							iterDepth(mapValueObj, valueObj);
							listParams.add(mapValueObj);
            			}
					}
					else if( value instanceof  JSONArray )
					{
						List<Object> listValueArray = new ArrayList<Object>();
						JSONArray arrayValue = (JSONArray)value;
						// Nested arrays are converted recursively and added as one list element,
						// so [[1,2],3] keeps its shape.
						iterArray(listValueArray, arrayValue);
						listParams.add(listValueArray);
					}
					else
					{
						listParams.add(value);
					}
				}
			}
		} catch (JSONException e) {
			Utility.Log.e("pplus", "iterArray", e);
		}
    }

    /**
     * An inner class, so it can reach m_Handler and handleAutoLoginResult of the enclosing facade.
     * Only the not-finished case does anything beyond logging.
     */
    class CustomAutoLoginResultHandler implements AutoLoginResultHandler
	{
		/**
		 * 성공
		 */
		@Override
		public void onSuccess()
		{
			// Only logged; this handler sends nothing to Unity.
			logd("onSuccess");
		}
		
		/**
		 * 실패
		 */
		@Override
		public void onError(Throwable throwable)
		{
			logd("onError:" + throwable.toString());
		}
		
		/**
		 * 자동로그인 시도 중 . 다시한번 호출해야 한다.
		 */
		@Override
		public void onAutoLoginNotFinished()
		{
			logd("onAutoLoginNotFinished");
			
			// Posts the check again after 500 ms, continuing the polling that autoLogin started
			// until another callback ends it.
			m_Handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					handleAutoLoginResult();
				}
			}, 500);
		}
		
		/**
		 * 멤버 병합 필요
		 */
		@Override
		public void onMemberMergeRequired()
		{
			// Only logged, and polling stops here because nothing is posted again.
			logd("onMemberMergeRequired");

		}
		
		/**
		 * 패스워드 입력 요구
		 */
		@Override
		public void onPasswordInputRequired()
		{
			logd("onPasswordInputRequired");
		}
		
		/**
		 * 성인 인증 요구
		 */

		@Override
		public void onAdultAuthenticationRequired()
		{
			logd("onAdultAuthenticationRequired");
		}

		/**
		 * 자동로그인 미시도
		 */
		@Override
		public void onAutoLoginNotTried(){
			// Only logged; Unity gets nothing from this handler for this case.
			logd("onAutoLoginNotTried");
		}
		
	}

}
