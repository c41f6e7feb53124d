/*
 * Lets the user pay for one in-app item, named by the "INAPP_ID" extra, through one of several
 * payment gateways or the store flow. onCreate reads the gateway codes from PPCore: with exactly
 * one code it fetches app and product info and jumps straight to that gateway, otherwise it shows
 * a chooser whose buttons are filtered by the codes. Choosing MOP or PAYGATE makes a transaction
 * id, fills the shared reqInfo and saves a transaction record before a child activity starts, and
 * onActivityResult then reports its outcome to the delegate through delegateCaller. Non-anonymous
 * PAYGATE users first get a stored-payment check that can lead to a password dialog and a direct
 * ID payment, with every dialog managed through the DIAG_ ids.
 */
package com.brareno.ui.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.ErrorCode;
import com.brareno.core.exception.ApiFailException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.App;
import com.brareno.core.internal.model.PaymentRequestInfo;
import com.brareno.core.internal.request.CompositeReqItem;
import com.brareno.core.internal.request.CompositeUrlRequest;
import com.brareno.core.internal.request.HttpMethod;
import com.brareno.core.internal.request.RequestFactory;
import com.brareno.core.internal.request.dto.CompositeRespItem;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.YN;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.ui.PP;
import com.brareno.ui.PPDelegate;
import com.brareno.ui.PPImpl;
import com.brareno.ui.dialog.PasswordDiagFactory;
import com.brareno.ui.dialog.PasswordInputDiag;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class PPPurchaseGoogleChooserActivity extends PPBaseActivity {

    /**
     * Gateway types double as request codes for startActivityForResult, so onActivityResult
     * switches on them to know which child returned; in the shown flow MBILL is started only from
     * onActivityResult, after MOP returns result code 1.
     */
    public static final int PG_TYPE_PLAY                    = 55;
    public static final int PG_TYPE_MOP                     = 155;
    public static final int PG_TYPE_MBILL                   = 205;
    public static final int PG_TYPE_PAYGATE                 = 255;
    
    /**
     * Compared case-insensitively in getProductType: any of these three makes the product type
     * "APP", anything else leaves it "VCASH".
     */
    public static final String USE_TYPE_CONSUMABLE        = "CONSUMABLE";
    public static final String USE_TYPE_NONCONSUMABLE     = "NONCONSUMABLE";
    public static final String USE_TYPE_SUBSCRIPTION      = "SUBSCRIPTION";
    
    /**
     * Key under which a child payment activity returns one of the RES_ strings, read in
     * delegateCaller.
     */
    public static final String BUNDLE_GOOGLE_EXTRA_PAY_RESULT = "google_extra_result";
    
    /**
     * Results from child activities: success and already both reach onPurchase, with the already
     * flag false or true; cancel maps to API_ERR_PAY_USER_CANCEL and any other value to
     * API_ERR_UNKNOWN.
     */
    public static final String RES_SUCCESS = "success";
    public static final String RES_ALREADY = "already";
    public static final String RES_CANCEL = "cancel";
    public static final String RES_ERROR = "error";

    
    /**
     * Taken from the "INAPP_ID" extra; it is sent as store_id in the product request, forwarded to
     * every child activity and passed to each delegate callback.
     */
    private String storeInAppId;
    private String gameAuth = "";
    
    /**
     * Null until getProductInfo succeeds; the chooser buttons are wired only in setWidget, after
     * that response, and the payment paths dereference it.
     */
    private ProductBase productBase = null;
    /**
     * App title from the composite response, shown as the game name in the chooser.
     */
    private String app = "";
    /**
     * Gateway codes from PPCore; exactly one code skips the chooser, and the codes "MOP",
     * "PAYGATE" and "MARKET" decide which chooser buttons stay visible.
     */
    private List<String> pgList;

    /**
     * Regenerated on every openSelectedPayment; it keys the saved transaction record that
     * removeTransaction deletes, and is sent with ID payments and reported in onPurchase.
     */
    private String tid = "";
    
    //special dialog id.
    private final int DIAG_LOADING_CHECK_ACCOUNT = 918;
    
    // for simple idpay
    private final int DIAG_ID_PAYMENT_INPUT_PASSWD = 890;
    /**
     * Ids for the managed dialogs built in onCreateDialog and shown, dismissed or removed by id,
     * so each value must stay distinct; some of them are also handed to PasswordDiagFactory.
     */
    private final int DIAG_PREV_PAYINFO_DELETE_WARN  = 908;
    private final int DIAG_LOADING = 888;
    private final int DIAG_ID_PAYMENT_FIND_PASSWD = 894;
    private final int DIAG_LOADING_PAYMENT = 892;
    private final int DIAG_ID_PAYMENT_WRONG_PASSWORD = 904;
    private final int DIAG_ERROR = 898;
    private final int DIAG_ID_PAYMENT_FAIL = 902;
    private final int DIAG_ID_PAYMENT_SEND_PASSWD_FAIL = 896;
    private final int DIAG_ID_PAYMENT_SUCCESS = 906;

    /**
     * Last error from processIdPayment; makeIdPaymentErrorDiag uses it to pick the message and,
     * for ApiFailException, which buttons to offer.
     */
    private Throwable idPaymentFailException;
    /**
     * Set by showErrorDialog just before DIAG_ERROR is rebuilt; values of zero or below, such as
     * the -1 from checkFirstPaymentPayGate, fall back to the pp_payment_error text.
     */
    private int errorMsgResId;
    /**
     * True from the ID payment request's onPrepare until its onSuccess or onError.
     */
    private final AtomicBoolean isProcessingPayment = new AtomicBoolean(false);
    
    /**
     * Created once and reused; initPaymentReqInfo refills it before every gateway launch, it is
     * parceled to the child activities, and getProductType reads the product from it, so
     * openSelectedPayment must run initPaymentReqInfo before checkFirstPaymentPayGate or
     * processIdPayment.
     */
    private PaymentRequestInfo reqInfo;
    
    public static final int RESULT_PAYGATE_SELECT = 873;
    public static final int RESULT_PAYGATE_EULA = 874;
    public static final int RESULT_PAYGATE_LINK = 875;
    public static final int RESULT_PAYGATE_LOAD = 876;
    public static final int RESULT_PAYGATE_LOAD_END = 877;
    
    
    /**
     * Spinner overlay of the chooser layout; when loadingImage is null, as on the single-gateway
     * path where no content view is set, setLoading does nothing.
     */
    private View loadingLayout;
    private View loadingImage;
    
    /**
     * Names for the two items of the composite request, used again to pick each item's response
     * out of the result map.
     */
    String reqApp = "app";
    String reqID = "product";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        Intent intent = getIntent();
        storeInAppId = intent.getStringExtra("INAPP_ID");
        gameAuth = getIntent().getStringExtra("GAMEAUTH");

        // The gateway count decides the path: one code pays directly without any layout, any other
        // count, including zero, shows the chooser.
        pgList = PPCore.getInstance().getPgCodes();
        
        if(pgList.size() == 1){
            getProductInfo();
        }else{
            setContentView(ResourceUtil.get_layout("pp_payment_google_chooser"));
            setStatusBar(PPImpl.getInstance().getMemberInfo().getNickname());
            setLoading(true);
            
            loadingLayout = findViewById(ResourceUtil.get_id("pp_loading_layout"));
            loadingImage = loadingLayout != null ? loadingLayout.findViewById(ResourceUtil.get_id("pp_loading_progress")) : null;
            // Shows the overlay once the loading views have been found.
            if(loadingImage != null)
                setLoading(true);
            // With no in-app id there is no product to look up, so the store purchase screen opens
            // at once.
            if(!TextUtils.isEmpty(storeInAppId)){
                getProductInfo();
            }else{
                openGooglePlay();
            }
        }
    }

    /**
     * Fills the top bar with the member's nickname; the close button finishes without calling
     * setResult.
     */
    private void setStatusBar(String nick) {
        TextView tvName = (TextView) findViewById(ResourceUtil.get_id("pp_top_status_text"));
        tvName.setText(nick);
        
        ImageButton ibClose = (ImageButton) findViewById(ResourceUtil.get_id("pp_topstatus_close"));
        ibClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Ending the load scrolls the loaded content back to the top before hiding the overlay.
     */
    private void setLoading(boolean loading) {
        if (loadingImage != null) {
            if (loading) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                ScrollView scrollView = (ScrollView) findViewById(ResourceUtil.get_id("pp_loaded"));
                if (scrollView != null) {
                    scrollView.fullScroll(ScrollView.FOCUS_UP);
                }
                loadingLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports cancellation before finishing; the superclass call then handles the back press
        // as usual.
        setResult(RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }
    
    
    
    /**
     * Fetches app info and product in one composite request; on error it hides the spinner and
     * falls back to the store flow, on success it either pays directly or fills the chooser.
     */
    private void getProductInfo(){

        PPCore.getInstance().executeCompositeReq(new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
            
            @Override
            public void onPrepare() {
                
                super.onPrepare();
            }
            
            
            @Override
            public void onError(Throwable e) {
                setLoading(false);
                openGooglePlay();
            }
            @Override
            public void onSuccess(Map<String, CompositeRespItem> content) {
            	
                // Each response item is looked up by the key it was requested under.
                CompositeRespItem respItem = content.get(reqApp);

                App aResp = (App) respItem.getResultObject();
                app = aResp.getAppTitle();
                
                respItem = content.get(reqID);

                productBase = (ProductBase) respItem.getResultObject();
                
                // Single-gateway path: "MOP" in any letter case opens MOP, and any other single
                // code opens PAYGATE.
                if(pgList.size() == 1){
                    if (pgList.get(0).equalsIgnoreCase("MOP")) {
                        openSelectedPayment(PG_TYPE_MOP);
                    } else {
                        openSelectedPayment(PG_TYPE_PAYGATE);
                    }
                }else{
                    setWidget();
                }
                
            }
            @Override
            public void onAlreadyRunning() {
                super.onAlreadyRunning();
            }
        },
        makeRequest(),
        null);
    }


    /**
     * Both items share one parameter map holding the configured app id as a Long and the store
     * in-app id, sent together as a single GET.
     */
    private CompositeUrlRequest makeRequest() {
        Map<String, Object> params;
        
        params = Util.newMap("app_id", Long.valueOf(PPCore.getInstance().getConfig().appId),
                                "store_id", storeInAppId);
        
        CompositeUrlRequest composite = new CompositeUrlRequest(HttpMethod.GET);
        composite.addReqItem(new CompositeReqItem(reqApp, RequestFactory.APP_INFO, params));
        composite.addReqItem(new CompositeReqItem(reqID, RequestFactory.GET_PRODUCT_FROM_GOOGLEAID, params));
        
        return composite;
    }
    
    
    private void setWidget(){
        TextView tvName = (TextView) findViewById(ResourceUtil.get_id("pp_tv_google_chooser_game_name"));
        TextView tvProduct = (TextView) findViewById(ResourceUtil.get_id("pp_tv_google_chooser_product_name"));
        TextView tvPrice = (TextView) findViewById(ResourceUtil.get_id("pp_tv_google_chooser_product_price"));
        
        if(productBase != null){
            tvName.setText(app);
            tvProduct.setText(productBase.getProductName());
            String price = productBase.getPriceVat();
            // Drops everything from the first dot, so "1100.00" shows as "1100" followed by the
            // currency string and a space; a price with no dot is shown whole.
            String wholePrice = price.indexOf(".") < 0 ? price : price.substring(0, price.indexOf("."));
            tvPrice.setText(wholePrice + getString(ResourceUtil.get_string("pp_google_krw")) + " ");
        }
        
        // MOP
        RelativeLayout btn = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_btn_google_chooser_mop"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectedPayment(PG_TYPE_MOP);
            }
        });
        
        // Credit
        btn = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_btn_google_chooser_credit"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectedPayment(PG_TYPE_PAYGATE);
            }
        });
        
        // Google play store
        btn = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_btn_google_chooser_play"));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGooglePlay();
            }
        });
        
        
        
        // The same three buttons are looked up again to apply the gateway filter.
        RelativeLayout btnMop = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_btn_google_chooser_mop"));
        RelativeLayout btnCredit = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_btn_google_chooser_credit"));
        RelativeLayout btnGpStore = (RelativeLayout) findViewById(ResourceUtil.get_id("pp_btn_google_chooser_play"));
        
        // An empty code list leaves all three buttons visible; otherwise each is hidden unless its
        // exact code is in the list, since contains here is case-sensitive, unlike the
        // equalsIgnoreCase check on the single-gateway path.
        if(pgList.size() != 0){
            if (!pgList.contains("MOP"))
                btnMop.setVisibility(View.GONE);
            
            if (!pgList.contains("PAYGATE"))
                btnCredit.setVisibility(View.GONE);
            
            if (!pgList.contains("MARKET"))
                btnGpStore.setVisibility(View.GONE);
        }
        
        // Hides the overlay only once texts, listeners and visibility are set.
        setLoading(false);
    
    }
    
    /**
     * The order matters: tid has to be generated first because initPaymentReqInfo copies it into
     * reqInfo and writeTransaction saves the record under it.
     */
    private void openSelectedPayment(int extraPgType){
        
        tid = PPImpl.getInstance().getGeneratedTransactionID();
        
        initPaymentReqInfo(gameAuth);
        writeTransaction();
        
        switch (extraPgType) {
        case PG_TYPE_MOP:
            openMop();
            break;
        case PG_TYPE_MBILL:
            openWebBasePayment(extraPgType);
            break;
        case PG_TYPE_PAYGATE:
            
            // Anonymous members go straight to the web payment; others are first checked for
            // stored payment info, which may offer a password-based ID payment.
            if (PPImpl.getInstance().getMemberInfo().getAnonymousYn() == YN.Y) {
                openWebBasePayment(extraPgType);
            } else {
                checkFirstPaymentPayGate();
            }
            break;
        }
    }
    
    
    /**
     * Copies the current product, game auth, product id and tid into reqInfo, creating it on first
     * use; productBase must already be set.
     */
    private void initPaymentReqInfo(String _gameAuth) {
        if (reqInfo == null) {
            reqInfo = new PaymentRequestInfo();
        }

        reqInfo.setProduct(productBase);
        reqInfo.setGameAuth(_gameAuth);
        reqInfo.setProductId(productBase.getProductId());
        reqInfo.setTransactionId(tid);
    }
    
    /**
     * Builds a key-sorted map of app id, in-app id, tid and the current time in milliseconds,
     * turns it into a transaction record with Utility and stores it under tid.
     */
    private void writeTransaction(){
        TreeMap<String, String> tMap = new TreeMap<String, String>();

        tMap.put("application_id", "" + PPCore.getInstance().getConfig().appId);
        tMap.put("inapp_id", storeInAppId);
        tMap.put("tid", tid);
        tMap.put("current_time", "" + System.currentTimeMillis());

        TreeMap<String, String> transactionMap = Utility.generateTransaction(tMap);
        Utility.saveTransaction(tid, transactionMap);
    }

    /**
     * Deletes the record saved under the current tid; it is called on cancel, failure or a gateway
     * fallback, while the success paths keep it.
     */
    private void removeTransaction(){
        Utility.removeTransaction(tid);
    }
    
    /**
     * Loads the web payment activity by class name and passes the gateway type both as an extra
     * and as the request code; if the class is missing, only the stack trace is printed and
     * nothing is launched.
     */
    private void openWebBasePayment(int extraPgType){
        try {
            Class myClass = Class.forName("com.brareno.ui.activity.PPPurchaseGoogleExtraWebActivity");
            Intent intent = new Intent(PPPurchaseGoogleChooserActivity.this, myClass);
            intent.putExtra("PG_TYPE", extraPgType);
            intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
            intent.putExtra("INAPP_ID", storeInAppId);
            startActivityForResult(intent, extraPgType);
            
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * Starts MOP with the filled reqInfo, using PG_TYPE_MOP as the request code.
     */
    private void openMop(){
        Intent intent = new Intent(this, PPPurchaseGoogleExtraMopActivity.class);
        intent.putExtra("PAYMENT_REQUEST_INFO", (Parcelable) reqInfo);
        intent.putExtra("INAPP_ID", storeInAppId);
        startActivityForResult(intent, PG_TYPE_MOP);
        
    }
    
    /**
     * The store flow gets only the in-app id: no reqInfo and no transaction record, and a missing
     * class is ignored silently.
     */
    private void openGooglePlay(){
        try {
            Class myClass = Class.forName("com.brareno.ui.activity.PPPaymentGoogleplayInputActivity");
            Intent intent = new Intent(PPPurchaseGoogleChooserActivity.this, myClass);
            intent.putExtra("INAPP_ID", storeInAppId);
            startActivityForResult(intent, PG_TYPE_PLAY);
            
        } catch (ClassNotFoundException e) {
        }
  
    }
    
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
      switch (requestCode) {
      
      // The store screen's result is not examined; this activity just closes.
      case PG_TYPE_PLAY:
          finish();
          break;
      case PG_TYPE_MOP:
    	  // Result code 1 from MOP removes the MOP record and moves on to the MBILL web payment,
    	  // whose own result then reaches delegateCaller; any other code is reported at once.
    	  if(resultCode == 1){
    		  removeTransaction();
    		  openWebBasePayment(PG_TYPE_MBILL);
    	  }else{
    		  delegateCaller(intent);
    	  }
          break;
      case PG_TYPE_MBILL:
          delegateCaller(intent);
          break;
      case PG_TYPE_PAYGATE:
          // Result code 1 from PAYGATE removes the record without finishing, leaving this activity
          // open; any other code is reported to the delegate.
          if(resultCode == 1)
        	  removeTransaction();
          else
        	  delegateCaller(intent);
          break;
      }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    
    /**
     * Maps the child's result string to a delegate call and then always finishes; the failure
     * branches also delete the transaction record.
     */
    private void delegateCaller(Intent intent){
        PPDelegate delegate = PPImpl.getInstance().getDelegate();
        // The time reported is when the result reached this activity, not when the child payment
        // completed.
        long purchasedTime = System.currentTimeMillis();     
        
        String payResult = intent.getStringExtra(BUNDLE_GOOGLE_EXTRA_PAY_RESULT);
        
        if(payResult.equals(RES_SUCCESS))
            delegate.onPurchase(storeInAppId, reqInfo.getTransactionId(), purchasedTime, false);
        else if(payResult.equals(RES_ALREADY))
            delegate.onPurchase(storeInAppId, reqInfo.getTransactionId(), purchasedTime, true);
        else{
        	removeTransaction();
            if(payResult.equals(RES_CANCEL))
                delegate.onPurchaseFail(storeInAppId, purchasedTime, new ApiFailException(ErrorCode.API_ERR_PAY_USER_CANCEL, null));
            else
                delegate.onPurchaseFail(storeInAppId, purchasedTime, new ApiFailException(ErrorCode.API_ERR_UNKNOWN, null));
        }
        finish();
    }
    
    
    /**
     * Asks the server about stored payment info for this product, typed as "APP" or not and using
     * method "CREDIT": "EXIST" leads to the password dialog, "INVALID" to a warning that earlier
     * pay info will be deleted, and a null or any other result to the web payment.
     */
    private void checkFirstPaymentPayGate() {
        PPCore.getInstance().checkFirstPayment(new ApiCallbackAdapter<PaymentRequestInfo>() {
            @Override
            public void onPrepare() {
            	showDialog(DIAG_LOADING_CHECK_ACCOUNT);
            }

            @Override
            public void onSuccess(PaymentRequestInfo model) {
                removeDialog(DIAG_LOADING_CHECK_ACCOUNT);
                
                if (model.getResult() == null) {
                    openWebBasePayment(PG_TYPE_PAYGATE);
                    return;
                }

                if (model.getResult().equals("EXIST")) {
                    showDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                    
                }else if (model.getResult().equals("INVALID")) {
                    showDialog(DIAG_PREV_PAYINFO_DELETE_WARN);

                } else { 
                    openWebBasePayment(PG_TYPE_PAYGATE);
                }
            }

            @Override
            public void onError(Throwable e) {
                removeDialog(DIAG_LOADING_CHECK_ACCOUNT);
                // -1 makes DIAG_ERROR show the default pp_payment_error text.
                showErrorDialog(-1);
            }
        }, productBase.getProductId(), getProductType().equals("APP"), "CREDIT");
    }
    
    
    /**
     * Managed dialogs are built once per id and then reused until removeDialog, which is why
     * showErrorDialog removes DIAG_ERROR before showing it, so a new message takes effect.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog diag = null;
        switch (id) {
        case DIAG_PREV_PAYINFO_DELETE_WARN:
            diag = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_payment_payinfo_delete_warn")),
                    true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming continues to the web payment; declining cancels the
                            // dialog, which ends the whole payment through the cancel listener
                            // below.
                            switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                openWebBasePayment(PG_TYPE_PAYGATE);
                                dialog.dismiss();
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                dialog.cancel();
                                break;
                            }
                        }
                    }, ResourceUtil.get_string("pp_confirm"));
            diag.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) { 
                    Log.d("pplus_temp", "finish?");
                    // Removed rather than dismissed, so the next request for this id builds a
                    // fresh dialog.
                    removeDialog(DIAG_PREV_PAYINFO_DELETE_WARN);
                    cancelPayment();
                }
            });
            break;
        case DIAG_LOADING:
            diag = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading"));
            break;
        case DIAG_LOADING_CHECK_ACCOUNT:
            diag = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_payment_check_account"));
            break;
        case DIAG_LOADING_PAYMENT:
            diag = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading_payment"));
            break;
        // Password entry for paying with stored info: a submitted password starts
        // processIdPayment, cancelling ends the payment, the link opens the payment terms, and the
        // extra button switches to the web payment with other pay info.
        case DIAG_ID_PAYMENT_INPUT_PASSWD:
            PasswordInputDiag dialog = PasswordDiagFactory.createPasswdInputDiag(this,
                    DIAG_ID_PAYMENT_FIND_PASSWD,
                    PPCore.getInstance().getLoginMember().getEmail(), true,
                    new PasswordDiagFactory.OnPasswordCheckListener() {

                        @Override
                        public void onCheck(String password) {
                            processIdPayment(password);
                        }
                    }, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            cancelPayment();
                        }
                    });

            dialog.setOptionalLink(ResourceUtil.get_string("pp_payment_terms_of_service"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIHelper.showEula(PPPurchaseGoogleChooserActivity.this, new EulaLinkItem(ResourceUtil.get_string(
                            "pp_payment_terms_of_service"), ResourceUtil.get_string("pp_eula_pay_url")));
                }

            });

            dialog.setOptionalButton(getString(ResourceUtil.get_string("pp_payment_other_payinfo")),
            		new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                                    openWebBasePayment(PG_TYPE_PAYGATE);
                                }
                    });

            dialog.setTitle(ResourceUtil.get_string("pp_payment_check_password"));
            dialog.getOkButton().setText(ResourceUtil.get_string("pp_payment_check_password_btn"));
            diag = dialog;
            break;
        case DIAG_ID_PAYMENT_FAIL:
            diag = makeIdPaymentErrorDiag();

            break;
        case DIAG_ID_PAYMENT_SEND_PASSWD_FAIL:
            diag = UIHelper.makeConfirmDiag(this,
                    getString(ResourceUtil.get_string("pp_err_message_fail")));
            break;
        // Confirming any error closes the activity with a cancelled result.
        case DIAG_ERROR:
            diag = UIHelper.makeConfirmDiag(this,
                    getString(errorMsgResId > 0 ? errorMsgResId : ResourceUtil.get_string("pp_payment_error")),
                    false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }, ResourceUtil.get_string("pp_confirm"));
            break;
        // Built by the factory, which receives the ids of the password input, loading and
        // send-failure dialogs.
        case DIAG_ID_PAYMENT_FIND_PASSWD:
            diag = PasswordDiagFactory.createSendPasswdMailDiag(this,
                    DIAG_ID_PAYMENT_INPUT_PASSWD, DIAG_LOADING, DIAG_ID_PAYMENT_SEND_PASSWD_FAIL);

            break;
        case DIAG_ID_PAYMENT_WRONG_PASSWORD:
            diag = UIHelper.makeConfirmDiag(this,
                    getString(ResourceUtil.get_string("pp_check_passwd_wrong_passwd")));
            break;

        // Closing this dialog finishes the activity, so whatever result was set beforehand is what
        // the caller receives; the game-auth error path relies on this too.
        case DIAG_ID_PAYMENT_SUCCESS:
            diag = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_payment_success")));
            diag.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) { 
                    finish();
                }
            });
            break;
        }
        return diag;
    }
    
    /**
     * Stores the message id and rebuilds DIAG_ERROR so that onCreateDialog picks up the new text.
     */
    private void showErrorDialog(int resId){
        errorMsgResId = resId;
        removeDialog(DIAG_ERROR);
        showDialog(DIAG_ERROR);
    }
    
    /**
     * Finishes with a cancelled result; every cancel path of the payment dialogs ends here.
     */
    protected void cancelPayment() {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
     * Builds the ID payment failure dialog by hand from the generic dialog layout, with a message
     * row and an inflated pair of confirm and cancel buttons.
     */
    private Dialog makeIdPaymentErrorDiag() {
        final Dialog idPayFailDiag = new Dialog(this, ResourceUtil.get_style("pp_dialog"));
        idPayFailDiag.setContentView(ResourceUtil.get_layout("pp_diag"));

        TextView headTxt = (TextView) idPayFailDiag.findViewById(ResourceUtil.get_id("pp_diag_head_txt"));
        headTxt.setText(ResourceUtil.get_string("pp_payment_fail_title"));

        final LinearLayout content = (LinearLayout) idPayFailDiag.findViewById(ResourceUtil.get_id("pp_diag_content"));

        TextView msgView = new TextView(idPayFailDiag.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The side margins are 12dp converted to pixels for the current screen density.
        int margin = Utility.convertDpToPx(12.0F, getResources());
        params.setMargins(margin, 0, margin, 0);
        params.gravity = Gravity.CENTER;
        msgView.setLayoutParams(params);

        content.addView(msgView);

        final LinearLayout btnContainer = (LinearLayout) idPayFailDiag.findViewById(ResourceUtil.get_id("pp_diag_bottom"));
        btnContainer.setOrientation(LinearLayout.HORIZONTAL);
        btnContainer.setGravity(Gravity.LEFT);

        LayoutInflater
                .from(getApplicationContext())
                .inflate(ResourceUtil.get_layout("pp_diag_payment_btn"), btnContainer);

        Button confirmBtn = (Button) idPayFailDiag.findViewById(ResourceUtil.get_id("pp_diag_payment_btn_confirm"));
        Button cancelBtn = (Button) idPayFailDiag.findViewById(ResourceUtil.get_id("pp_diag_payment_btn_cancel"));

        View.OnClickListener otherPayListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog(DIAG_ID_PAYMENT_FAIL);
                openWebBasePayment(PG_TYPE_PAYGATE);
            }
        };

        View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                idPayFailDiag.cancel();
            }
        };

        // The exception's own message is shown when there is one, otherwise the generic payment
        // error text.
        if (idPaymentFailException != null) {
            msgView.setText(idPaymentFailException.getMessage());
        } else { 
            msgView.setText(getString(ResourceUtil.get_string("pp_payment_error")));

        }

        // a mobile server error offers only a confirm button, other API errors offer another payment method
        if (idPaymentFailException != null && idPaymentFailException instanceof ApiFailException) {
            ErrorCode apiResultCode = ((ApiFailException)idPaymentFailException).resultCode;
            if (apiResultCode == ErrorCode.API_ERR_MOBILE_SERVER) {
                cancelBtn.setVisibility(View.GONE);
                confirmBtn.setOnClickListener(cancelListener);
            } else { 
                confirmBtn.setOnClickListener(otherPayListener);
                cancelBtn.setOnClickListener(cancelListener);
            } 
        }
        
        // Cancelling the dialog, including via its cancel button, dismisses it and ends the
        // payment.
        idPayFailDiag.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) { 
                dismissDialog(DIAG_ID_PAYMENT_FAIL);
                cancelPayment();
            }
        });

        return idPayFailDiag;
    }
    
    /**
     * Pays with the member's stored payment info, sending the lowercased product type ("app" or
     * "vcash"), product id, password, tid, game auth and 0L.
     */
    protected void processIdPayment(String passwd) { 
        PPCore.getInstance().processIdPayment(new ApiCallbackAdapter<ProductBase>() {
            public void onPrepare() {
                showDialog(DIAG_LOADING_PAYMENT);
                isProcessingPayment.set(true);
            }

            // Success closes both dialogs, returns RESULT_OK with the product as "data", reports
            // the purchase under the current tid and shows the success dialog, whose dismissal
            // finishes the activity.
            public void onSuccess(ProductBase response) {
                dismissDialog(DIAG_LOADING_PAYMENT);
                dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                isProcessingPayment.set(false); 
                setResult(RESULT_OK, new Intent().putExtra("data", response));
                PPImpl.getInstance().getDelegate().onPurchase(storeInAppId, tid, System.currentTimeMillis(), false);
                showDialog(DIAG_ID_PAYMENT_SUCCESS);
            }

            public void onError(Throwable e) {
                dismissDialog(DIAG_LOADING_PAYMENT);
                isProcessingPayment.set(false); 
                idPaymentFailException = e;

                // A wrong password leaves the input dialog open under a notice so the user can
                // retry, as does the default case; most other codes close it and show an error
                // dialog that finishes the activity.
                if (e instanceof ApiFailException) {

                    ApiFailException apiE = (ApiFailException) e;

                    switch (apiE.resultCode) {
                        case API_ERR_AUTH_MEMBER:
                            showDialog(DIAG_ID_PAYMENT_WRONG_PASSWORD);
                            break;
                        case API_ERR_NOT_EXIST_MEMBER_PAY_INFO:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(ResourceUtil.get_string("pp_payment_error"));
                            break;
                        // A game-auth error sets PP.RESULT_CODE_ERR_MOBILE_GAMEAUTH and reuses the
                        // success dialog, so closing it finishes the activity with that result
                        // code.
                        case API_ERR_MOBILE_GAMEAUTH:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            setResult(PP.RESULT_CODE_ERR_MOBILE_GAMEAUTH);
                            showDialog(DIAG_ID_PAYMENT_SUCCESS);
                            break;
                        case API_ERR_ALREADY_HAVE_PRODUCT:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(ResourceUtil.get_string("pp_payment_error_already_have_product"));
                            break;
                        case API_ERR_NOT_EXIST_PRODUCT:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(ResourceUtil.get_string("pp_payment_error"));
                            break;
                        case API_ERR_EXCEED_PAY_AMOUNT_MEMBER:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(ResourceUtil.get_string("pp_payment_error_limit_member"));
                            break;
                        case API_ERR_EXCEED_PAY_AMOUNT_APP:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(ResourceUtil.get_string("pp_payment_error_limit_app"));
                            break;
                        case API_ERR_EXCEED_PAY_AMOUNT_PG:
                            dismissDialog(DIAG_ID_PAYMENT_INPUT_PASSWD);
                            showErrorDialog(ResourceUtil.get_string("pp_payment_error_limit"));
                            break;

                        default:
                            showErrorDialog(ResourceUtil.get_string("pp_payment_error_retry"));
                            break;
                    }
                } else {
                    showErrorDialog(ResourceUtil.get_string("pp_payment_error_retry"));
                }
            }
        }, getProductType().toLowerCase(), productBase.getProductId(), passwd, tid, gameAuth, 0L);
    }
    
    /**
     * Classifies the product in reqInfo: a use type of "consumable" in any letter case, or the
     * other two USE_TYPE_ values, gives "APP", while a null, empty or other use type such as
     * "ITEM" gives "VCASH".
     */
    private String getProductType() {
        String toReturn = "VCASH";
        String useType = reqInfo.getProduct().getUseType();

        if (!TextUtils.isEmpty(useType)) {
            if (useType.equalsIgnoreCase(USE_TYPE_CONSUMABLE) || 
                    useType.equalsIgnoreCase(USE_TYPE_NONCONSUMABLE) ||
                        useType.equalsIgnoreCase(USE_TYPE_SUBSCRIPTION))
                toReturn = "APP";
        }
        return toReturn;
    }
}
