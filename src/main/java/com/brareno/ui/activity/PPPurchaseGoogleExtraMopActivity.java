/*
 * Runs a carrier-billing purchase through the MopPayment base class. onCreate reads the request
 * from the intent and the mopAppId from PPImpl's purchase init map, then checks the SIM's phone
 * number and operator. It then fetches app, product and payment info in one composite request;
 * when the product passes the KRW and minimum-price checks, checkMop runs on a worker thread and
 * its code picks the first (13-character) or second (7-character) identity-number form. The OK
 * button starts mopPayThread, which calls sendPayMopA or sendPayMopB and, on "0000", posts
 * mopCheckOut to the PPCore handler. currentResultCode, set along the way, becomes the
 * "google_extra_result" extra in finish().
 */
package com.brareno.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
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
import com.brareno.core.model.Member;
import com.brareno.core.model.purchase.AppProduct;
import com.brareno.core.model.purchase.ProductBase;
import com.brareno.core.model.purchase.VaProduct;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.EulaLinkItem;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;

import java.util.HashMap;
import java.util.Map;

import kr.co.mobilians.MopLib.MopPayment;

/**
 * Supplies the phone number and operator name and receives the payment callbacks that MopPayment
 * declares; worker threads touch views only inside Runnables posted to the PPCore handler.
 */
public class PPPurchaseGoogleExtraMopActivity extends MopPayment {
	/**
	 * Request taken from the "PAYMENT_REQUEST_INFO" extra; getProductType, generateRequest and
	 * mopCheckOut all dereference it without a null check.
	 */
	private PaymentRequestInfo reqInfo;
	private App app;
	private AppProduct appProduct;
	private VaProduct vaProduct;
	/**
	 * Filled by isSetMopInfo from the "mopAppId" entry of the purchase init map; if it is empty
	 * after the product fetch, the invalid-mopAppId error dialog is shown.
	 */
	private String mopAppId = "";
	/**
	 * Normalised by getKorPhoneNumber to a leading-zero form; "01000000000" marks an unreadable
	 * number and makes verifyUSIMandPhoneNumber fail.
	 */
	private String phoneNo = "";
	private String mnoName = "";
	/**
	 * Holds 13 characters for the first form (ssn1 plus ssn2) or 7 for the second form (ssn3); the
	 * OK handler checks the length before starting mopPayThread.
	 */
	private String ssn = "";
	/**
	 * Price with any decimal part cut off, e.g. "1500.00" becomes "1500"; sent as the payment
	 * amount and shown in the top text.
	 */
	private String price = "";
	private String productName = "";

	/**
	 * Set only by onPaymentSuccessMop; mopPayThread trims it and passes it to mopCheckOut after a
	 * "0000" result.
	 */
	private String mopTrxId = "";
	private String storeInAppId = "";
	/**
	 * Ids for showDialog and onCreateDialog; DIAG_ERROR finishes the activity when dismissed,
	 * while DIAG_NORMAL leaves it open for another try.
	 */
	private final int DIAG_ERROR = 890;
	private final int DIAG_NORMAL = 891;
	private final int DIAG_LOADING_PAYMENT = 888;
	private final int DIAG_LOADING_CHECK_ACCOUNT = 918;
	private final int DIAG_ID_PAYMENT_SUCCESS = 906;

	/**
	 * Read by onPrepareDialog, so showErrorDialog and showNormalDialog store the text before
	 * calling showDialog.
	 */
	private String errorDialogMsg = "";
	private String normalDialogMsg = "";

	/**
	 * True for every target server except PPConfig.ApiServer.QA; passed as the last argument of
	 * the checkMop and sendPayMop calls.
	 */
	boolean isConnectRealServer = false;
	/**
	 * Chooses the first form (full 13-character number, both terms boxes) or the second form (7
	 * characters); set from the checkMop result and forced true after five counted identity-number
	 * errors.
	 */
	boolean isFirstMop = true;
	/**
	 * Set in onPause so that onResume knows to show the dialog recorded in currentDialogId again.
	 */
	boolean isPaused = false;
	/**
	 * While true, back presses are ignored and the OK button does nothing; it is set before each
	 * server or payment call and cleared when that call's result is handled.
	 */
	boolean isPaymentProcessing = false;
	/**
	 * Kept as the text "true" or "false" because mopCheckOut takes it as a string.
	 */
	private String isSecondService = "false";

	private LinearLayout contentLayout;
	private Button btnOK;
	private Button btnCancel;
	private Button btnChangePG;
	private EditText ssn1;
	private EditText ssn2;

	/**
	 * Keys that tie each CompositeReqItem in generateRequest to its entry in the response map read
	 * by getProductInfo.
	 */
	final String reqIdAppInfo = "appinfo";
	final String reqIdProductInfo = "productinfo";
	final String reqIdVaProductInfo = "vaproductinfo";
	final String reqIdCheckPayment = "checkpayment";
	final String reqIdPurchasableNonconsumable = "nonconsumable";

	int currentResultCode = 0;			// 0:cancel, -1:success, 1123898:Mobil, 1123899:already, 1123901:error
	/**
	 * Id of the error or normal dialog now showing, or 0; set in onPrepareDialog and cleared when
	 * that dialog's confirm button is pressed.
	 */
	int currentDialogId;

	public PPPurchaseGoogleExtraMopActivity() {
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Locks the screen to the orientation UIHelper reports; onConfigurationChanged keeps
		// incoming configurations at that orientation.
		UIHelper.doRotateScreen(this, UIHelper.getScreenOrientation(this));

		getIntentData();

		// Counts of 1 to 4 start over, but a count of 5 or more is kept, so a device past the
		// limit keeps getting the first form.
		clearMopErrorCount();
		// The input layout is inflated into the generic dialog's content area and hidden until the
		// account check decides which form to show.
		setContentView(ResourceUtil.get_layout("pp_diag"));
		LayoutInflater inflater = getLayoutInflater();
		inflater.inflate(ResourceUtil.get_layout("pp_diag_mop_input"),
						(ViewGroup)findViewById(ResourceUtil.get_id("pp_diag_content")));
		contentLayout = (LinearLayout)findViewById(ResourceUtil.get_id("pp_diag_content"));
		// 서버 통신하기 전에 입력창이 뜨는 것을 방지하기 위해 잠시 invisible 상태로 만듬.
		findViewById(ResourceUtil.get_id("pp_diag")).setVisibility(View.INVISIBLE);

		// The loading dialog and isPaymentProcessing stay on until the product fetch or checkMop
		// result arrives; verifyUSIMandPhoneNumber dismisses the dialog itself when it fails.
		showDialog(DIAG_LOADING_CHECK_ACCOUNT);
		isPaymentProcessing = true;
		// Throws IllegalArgumentException when the init map or its mopAppId is missing, so
		// onCreate stops here.
		isSetMopInfo();
		// Must run before any checkMop or sendPayMop call, since those read isConnectRealServer.
		setServerEnvironment();
		if (verifyUSIMandPhoneNumber()) {
			setWidget();
			getProductInfo();
		}
		else {
			// verifyUSIMandPhoneNumber already set currentResultCode to 1123898, so finish() keeps
			// the result code 1 that goToMobil sets.
			goToMobil();
		}
	}

	/***************************************************************
	 * Controller(Activity Life Cycle)
	 ***************************************************************/
	@Override
	public void onResume() {
		super.onResume();

		// 백그라운드에서 돌아온 경우의 처리
		if (isPaused) {
			isPaused = false;

			// 보여지고 있던 dialog를 다시 보여줌
			if (currentDialogId > 0) {
				// Dismissing and then showing again makes showDialog run onPrepareDialog afresh
				// with the stored message.
				dismissDialog(currentDialogId);
				showDialog(currentDialogId);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	/**
	 * Back is swallowed while a check or payment is in flight, so the activity cannot close
	 * mid-transaction.
	 */
	@Override
	public void onBackPressed() {
		if (!isPaymentProcessing) {
			super.onBackPressed();
		}
	}

	/***************************************************************
	 * Function
	 ***************************************************************/
	private void setWidget() {
		// background 변경
		LinearLayout btnLayout = (LinearLayout)findViewById(ResourceUtil.get_id("pp_diag_bottom"));
		// Setting a background drawable can replace the view's padding with the drawable's own, so
		// the bottom padding is saved and put back.
		int oldPaddingBtm = btnLayout.getPaddingBottom();
		btnLayout.setBackgroundResource(ResourceUtil.get_drawable("pp_diag_bottom_bg_3"));
		btnLayout.setPadding(btnLayout.getPaddingLeft(), btnLayout.getPaddingTop(), btnLayout.getPaddingRight(), oldPaddingBtm);

		// 올림픽 때만 BI 보이지 않게 함.
		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			findViewById(ResourceUtil.get_id("pp_diag_bi")).setVisibility(View.GONE);
		}

		setTitle(getString(ResourceUtil.get_string("pp_moppayment_dlg_title")));

		btnOK = (Button) findViewById(ResourceUtil.get_id("pp_diag_mop_input_btn_ok"));
		btnCancel = (Button) findViewById(ResourceUtil.get_id("pp_diag_mop_input_btn_cancel"));
		btnChangePG = (Button)findViewById(ResourceUtil.get_id("pp_diag_mop_input_changePGBtn"));

		btnOK.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored while a check or payment is running.
				if (!isPaymentProcessing) {
					// The first form joins a 6-character and a 7-character field into 13; the
					// second form reads ssn3 alone.
					if (isFirstMop) {
						String ssnTemp1 = ((EditText)findViewById(ResourceUtil.get_id("pp_diag_mop_input_ssn1"))).getText().toString();
						String ssnTemp2 = ((EditText)findViewById(ResourceUtil.get_id("pp_diag_mop_input_ssn2"))).getText().toString();
						ssn = ssnTemp1 + ssnTemp2;
					}
					else {
						ssn = ((EditText)findViewById(ResourceUtil.get_id("pp_diag_mop_input_ssn3"))).getText().toString();
					}

					// A wrong length shows a normal dialog, which leaves the form open for
					// correction.
					if (isFirstMop && ssn.length() != 13) {
						showNormalDialog(getString(ResourceUtil.get_string("pp_moppayment_msg_ssn1")));
					}
					else if (!isFirstMop && ssn.length() != 7) {
						showNormalDialog(getString(ResourceUtil.get_string("pp_moppayment_msg_ssn2")));
					}
					else {
						UIHelper.hideKeyboard(getApplicationContext(), contentLayout.getWindowToken());

						// Only the first form is checked for the MOP terms box and the platform
						// terms box; both must be ticked.
						if (isFirstMop) {
							CheckBox cb = (CheckBox)findViewById(ResourceUtil.get_id("checkbox_mop_eula"));
							if (!cb.isChecked()) {
								showNormalDialog(getString(ResourceUtil.get_string("pp_moppayment_msg_eula")));
								return;
							}

							cb = (CheckBox)findViewById(ResourceUtil.get_id("checkbox_pp_eula"));
							if (!cb.isChecked()) {
								showNormalDialog(getString(ResourceUtil.get_string("pp_moppayment_msg_ppeula")));
								return;
							}
						}

						// mopPayThread runs the blocking sendPayMop call off the UI thread; the
						// loading dialog and the flag stay on until its posted result arrives.
						showDialog(DIAG_LOADING_PAYMENT);
						isPaymentProcessing = true;
						mopPayThread th = new mopPayThread();
						th.start();
					}
				}
			}
		});

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 0 maps to "cancel" in makeIntentResult.
				currentResultCode = 0;
				finish();
			}
		});

		btnChangePG.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1123898 makes finish() keep the result code 1 set by goToMobil.
				currentResultCode = 1123898;
				goToMobil();
			}
		});
	}

	/**
	 * Sends the composite request from generateRequest and, on success, validates the product and
	 * fills price and productName, then runs checkMop on a worker thread to pick the form to show.
	 */
	protected void getProductInfo() {
		PPCore.getInstance().executeCompositeReq(
				new ApiCallbackAdapter<Map<String, CompositeRespItem>>() {
					@Override
					public void onError(Throwable e) {
						dismissDialog(DIAG_LOADING_CHECK_ACCOUNT);
						isPaymentProcessing = false;

						showErrorDialog(getString(ResourceUtil.get_string("pp_payment_error")));
					}

					@Override
					public void onSuccess(Map<String, CompositeRespItem> result) {
						// Stays true for VCASH products, because the request has no purchasable
						// check for them.
						Boolean isCanPurchase = true;
						String currency;
						if ("APP".equals(getProductType())) {
							appProduct = (AppProduct) result.get(reqIdProductInfo).getResultObject();
							price = appProduct.getPriceVat();
							currency = appProduct.getCurrency();
							productName = appProduct.getProductName();
							isCanPurchase = (Boolean) result.get(reqIdPurchasableNonconsumable).getResultObject();
						}
						else {
							vaProduct = (VaProduct) result.get(reqIdVaProductInfo).getResultObject();
							price = vaProduct.getPriceVat();
							currency = vaProduct.getCurrency();
							productName = vaProduct.getProductName();
						}

						// Drops the decimal part before parsing: "1500.00" gives 1500, which
						// passes; a KRW price of "99", or any non-KRW currency, is rejected.
						int idx = price.indexOf('.');
						if (idx >= 0) price = price.substring(0, idx);
						int priceTemp = Integer.parseInt(price);
						if (currency.compareToIgnoreCase("KRW") != 0 || priceTemp < 100) {
							String msg = getString(ResourceUtil.get_string("pp_moppayment_msg_invalid_product"));
							showErrorDialog(msg);
                        }
						else if (!isCanPurchase) {
							// 1123899 maps to "already" in the result intent.
							currentResultCode = 1123899;
							showErrorDialog(getString(ResourceUtil.get_string("pp_payment_error_already_have_product")));
						}
						else {
							app = (App)result.get(reqIdAppInfo).getResultObject();
							PaymentRequestInfo payInfo = (PaymentRequestInfo)result.get(reqIdCheckPayment).getResultObject();

							// The error text is formatted with app.getAppTitle(), which comes from
							// this same response.
							if (mopAppId == null || mopAppId.length() == 0) {
								String msg = String.format(getString(ResourceUtil.get_string("pp_moppayment_msg_invalid_mopAppId")), app.getAppTitle());
								showErrorDialog(msg);
							}
							else {
								// Product name and the price in won on two lines, e.g.
								// "Gems\n1500원".
								String topText = String.format("%1$s\n%2$s원", productName, price);
								setTopText(topText);
								((TextView)findViewById(ResourceUtil.get_id("pp_diag_mop_input_content_text"))).setText(PhoneNumberDesign(phoneNo));

								// checkMop blocks, so it runs on its own thread and posts its
								// outcome to the PPCore handler for the view work.
								Thread thread = new Thread(new Runnable() {
									@Override
									public void run() {
										final String resultCd = checkMop(mopAppId, phoneNo, mnoName, isConnectRealServer);
										PPCore.getInstance().getHandler().post(new Runnable() {
											@Override
											public void run() {
												dismissDialog(DIAG_LOADING_CHECK_ACCOUNT);
												isPaymentProcessing = false;

												// "9200" selects the first form and "0000" the
												// second; any other code shows a mapped error
												// dialog, which finishes the activity when
												// dismissed.
												if (resultCd.equals("9200")) {
													isFirstMop = true;
												}
												else if (!resultCd.equals("0000")) {
													String msg = refineMopErrorString(resultCd, getResultMsg());
													Log.d("pplus_temp", "checkMop Fail:" + msg);
													showErrorDialog(msg);
													return;
												}
												else {
													isFirstMop = false;
												}

												// The dialog layout becomes visible only here, once
												// the form to show is known.
												findViewById(ResourceUtil.get_id("pp_diag")).setVisibility(View.VISIBLE);

												// Five or more counted identity-number errors force
												// the first form even after "0000".
												if(UIHelper.mopSsnErrorCnt >= 5) {
													isFirstMop = true;
												}

												// Inflates the chosen form into
												// pp_diag_mop_input_ssn; settingSsnCtrl looks up
												// views from it, so it must come afterwards.
												if (isFirstMop) {
													getLayoutInflater().inflate(ResourceUtil.get_layout("pp_diag_mop_input_first"),
													(ViewGroup)findViewById(ResourceUtil.get_id("pp_diag_mop_input_ssn")));
												}
												else {
													getLayoutInflater().inflate(ResourceUtil.get_layout("pp_diag_mop_input_second"),
													(ViewGroup)findViewById(ResourceUtil.get_id("pp_diag_mop_input_ssn")));
												}

												settingSsnCtrl();
											}
										});
									}
								});
								thread.start();
							}
						}
					}
		}, generateRequest(), null);
	}

	/**
	 * Builds one GET composite request. It always asks for app info, adds product info plus a
	 * purchasable check for APP products or VA product info otherwise, and adds member MOP payment
	 * info in the configured country's currency.
	 */
	private CompositeUrlRequest generateRequest() {
		CompositeUrlRequest compReq = new CompositeUrlRequest(HttpMethod.GET);

		compReq.addReqItem(new CompositeReqItem(reqIdAppInfo, RequestFactory.APP_INFO, Util.newMap(
						"app_id", PPCore.getInstance().getConfig().appId)));

		if ("APP".equals(getProductType())) {
			compReq.addReqItem(new CompositeReqItem(reqIdProductInfo, RequestFactory.GET_PRODUCT, Util
							.newMap("app_id", PPCore.getInstance().getConfig().appId,"product_id", reqInfo.getProductId())));

			compReq.addReqItem(new CompositeReqItem(reqIdPurchasableNonconsumable, RequestFactory.PURCHASABLE_PRODUCT, Util
							.newMap("access_token", PPCore.getInstance().getAccessToken(),"productId", reqInfo.getProductId())));
		}
		else {
			compReq.addReqItem(new CompositeReqItem(reqIdVaProductInfo, RequestFactory.VA_PRODUCT_GET, Util
					.newMap("app_id", PPCore.getInstance().getConfig().appId,"product_id", reqInfo.getProductId())));
		}

		compReq.addReqItem(new CompositeReqItem(reqIdCheckPayment, RequestFactory.INAPP_MEMBER_PAYINFO, Util
						.newMap("pay_type", "MOP", "currency", PPCore.getInstance().getConfig().targetCountry.currency)));

		return compReq;
	}

	/**
	 * Replaces the orientation in the incoming configuration with the one UIHelper wants before
	 * the base class handles it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		int desiredOrientation = UIHelper.getScreenOrientation(this);
		if (newConfig.orientation != desiredOrientation) {
			newConfig.orientation = desiredOrientation;
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Writes into the dialog header text view instead of the window title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		((TextView)findViewById(ResourceUtil.get_id("pp_diag_head_txt"))).setText(title);
	}

	/**
	 * Sets the title text, then moves the container's left padding into the left and right margins
	 * of every child except the top layout, so only the top spans the full width; e.g. a left
	 * padding of 20 adds 20 to each side margin of the other children, and the container padding
	 * becomes 0 except 3 at the bottom.
	 */
	public void setTopText(String titleText) {
		View checkTop = findViewById(ResourceUtil.get_id("pp_diag_mop_input_top"));
		((TextView)findViewById(ResourceUtil.get_id("pp_diag_mop_input_title_text"))).setText(titleText);

		// 컨테이너의 패딩을 없애고, top layout을 제외한 나머지 layout들에 기존 왼쪽 패딩만큼 양쪽 margin을 준다.
		ViewGroup containerView = (ViewGroup)findViewById(ResourceUtil.get_id("pp_diag_content"));
		int sidePaddingSize = containerView.getPaddingLeft();
		containerView.setPadding(0, 0, 0, 3);
		for (int idx = 0 ; idx < containerView.getChildCount() ; idx++) {
			View childView = containerView.getChildAt(idx);
			if (childView != checkTop) {
				LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)childView.getLayoutParams();
				lParams.leftMargin += sidePaddingSize;
				lParams.rightMargin += sidePaddingSize;
				childView.setLayoutParams(lParams);
			}
		}
	}
    
    /**
     * Wires up the form inflated last. ssn2 points at the second field of the first form or the
     * single field of the second form; terms links are underlined and open UIHelper.showEula.
     */
    private void settingSsnCtrl()
    {
    	if (isFirstMop) {
    		ssn2 = (EditText)findViewById(ResourceUtil.get_id("pp_diag_mop_input_ssn2"));
    	}
    	else {
    		ssn2 = (EditText)findViewById(ResourceUtil.get_id("pp_diag_mop_input_ssn3"));
    	} 
    	
		if (isFirstMop) {
			TextView tvMopEula = (TextView)findViewById(ResourceUtil.get_id("pp_diag_mop_input_mopeula"));
			// Null-checked, so a layout without the MOP terms link is tolerated.
			if(tvMopEula != null) {
				tvMopEula.setText(Html.fromHtml(String.format("<u>%s</u>", getString(ResourceUtil.get_string("pp_moppayment_dlg_mopeula")))));
				tvMopEula.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UIHelper.showEula(PPPurchaseGoogleExtraMopActivity.this, 
								new EulaLinkItem(ResourceUtil.get_string("pp_payment_terms_of_service"), ResourceUtil.get_string("pp_eula_mop_url")));
					}
				});		
			}

			ssn1 = (EditText)findViewById(ResourceUtil.get_id("pp_diag_mop_input_ssn1"));
			ssn1.setNextFocusDownId(ssn2.getId());
			ssn1.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {}
	
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
	
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Jumps only while the second field is still empty, so editing a full first
					// field later does not move the focus.
					if(ssn1.getText().length() == 6 && ssn2.getText().length() == 0) {
						ssn2.requestFocus();
					}
				}
			});
		}
			
		TextView tvPPEula;
		// Each form has its own id for the platform terms link.
		if (isFirstMop) tvPPEula = (TextView)findViewById(ResourceUtil.get_id("pp_diag_mop_input_ppeula1"));
		else            tvPPEula = (TextView)findViewById(ResourceUtil.get_id("pp_diag_mop_input_ppeula2"));
		tvPPEula.setText(Html.fromHtml(String.format("<u>%s</u>", getString(ResourceUtil.get_string("pp_moppayment_dlg_eula")))));
		tvPPEula.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.showEula(PPPurchaseGoogleExtraMopActivity.this, new EulaLinkItem(ResourceUtil.get_string("pp_payment_terms_of_service"), ResourceUtil.get_string("pp_eula_pay_url")));
			}
		});

		// 올림픽 때만 BI 보이지 않게 함.
		if (Util.isOlympicEdition(PPCore.getInstance().getConfig().targetServer, PPCore.getInstance().getConfig().appId)) {
			ImageView ppLogo = (ImageView)findViewById(ResourceUtil.get_id("pp_payment_logo"));
			if (ppLogo != null) ppLogo.setVisibility(View.GONE);
		}
    }
	/**
	 * MOP 연동 override method
	 */
	@Override
	protected void onPaymentSuccessMop(String code, String trxId) {
		// Stores the transaction id that mopPayThread later sends to mopCheckOut.
		Log.d("pplus_temp", "onPaymentSuccessMop: code:" + code + ", trxId:" + trxId);
		mopTrxId = trxId;
	}

	@Override
	protected void onPaymentFailMop(String code, String msg) {
		Log.d("pplus_temp", "onPaymentFailMop: code:" + code + ", msg:" + msg);
	}

	/**
	 * Turns a country-code number into a leading-zero one: "+821012345678" drops 3 characters to
	 * give "01012345678", and "821012345678" drops 2 to give the same. Numbers already starting
	 * with "01" are kept, and null or anything under 3 characters gives "01000000000".
	 */
	@Override
	public String getKorPhoneNumber() {
		TelephonyManager systemService = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

		String _phoneNumber = systemService.getLine1Number();
		if (_phoneNumber == null || _phoneNumber.length() < 3) _phoneNumber = "01000000000";		
		else if (!_phoneNumber.substring(0, 2).equals("01")) {
			int nStartIndex = 2;
			if (_phoneNumber.substring(0, 1).equals("+")) {
				// "+82"로 시작하는 형식이면 앞의 3자리를 제거함
				nStartIndex = 3;
			}
			// 국가코드가 삭제된 번호 앞에 0을 붙임.
			_phoneNumber = "0" + _phoneNumber.substring(nStartIndex, _phoneNumber.length());
		}	
		
		return _phoneNumber;
	}

	/**
	 * Maps the listed SIM operator codes to "SKT", "KTF" or "LGT". Any other code returns null, as
	 * does an exception such as one from a null operator string, and null makes
	 * verifyUSIMandPhoneNumber fail.
	 */
	@Override
	public String getMnoName() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		try {
			final String strSimOperator = tm.getSimOperator().trim();
			if(strSimOperator.equals("45005") || strSimOperator.equals("45003")) {
				return "SKT";
			}
			else if(strSimOperator.equals("45008") || strSimOperator.equals("45002") || strSimOperator.equals("45004")) {
				return "KTF";
			}
			else if(strSimOperator.equals("45006") || strSimOperator.equals("450006")) {
				return "LGT";
			}
		} catch(Exception ex) {
		}

		return null;
	}

	/**
	 * Delegates to AppProduct.generateFromMap with the given map.
	 */
	public ProductBase getResult(HashMap<String, String> resultParams) {
		return AppProduct.generateFromMap(resultParams);
	}

	/**
	 * The message must be stored before showDialog, because onPrepareDialog reads it.
	 */
	private void showErrorDialog(String msg) {
		errorDialogMsg = msg;
		showDialog(DIAG_ERROR);
	}

	private void showNormalDialog(String msg) {
		normalDialogMsg = msg;
		showDialog(DIAG_NORMAL);
    }

	/**
	 * Runs on every showDialog: puts the stored message into the error or normal dialog and
	 * records its id so onResume can show it again; other ids keep their fixed text.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIAG_ERROR:
			TextView text = (TextView)dialog.findViewById(DIAG_LOADING_PAYMENT);
			text.setText(errorDialogMsg);
			currentDialogId = id;
			break;

		case DIAG_NORMAL:
			text = (TextView)dialog.findViewById(DIAG_LOADING_PAYMENT);
			text.setText(normalDialogMsg);
			currentDialogId = id;
			break;

		default:
			break;
		}
	}

	/**
	 * Each id's dialog is built once. The error and payment-success dialogs call finish() when
	 * dismissed, while the normal dialog only clears currentDialogId and leaves the form usable.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		if (id == DIAG_LOADING_CHECK_ACCOUNT) {
			dialog = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_payment_check_account"));
		} else if (id == DIAG_LOADING_PAYMENT) {
			dialog = UIHelper.getLoadingDiag(this, ResourceUtil.get_string("pp_loading_payment"));
		} else if (id == DIAG_ERROR) {
			dialog = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_error_network_diag")), false,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						currentDialogId = 0;
					}
				}, ResourceUtil.get_string("pp_confirm"));
				// Dismissal by any means ends the activity with whatever currentResultCode holds
				// at that moment.
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						finish();
			}
		});
		}
		else if (id == DIAG_NORMAL) {
			dialog = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_loading_payment")), false,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							currentDialogId = 0;
						}
					}, ResourceUtil.get_string("pp_confirm"));
		}
		else if (id == DIAG_ID_PAYMENT_SUCCESS) {
			dialog = UIHelper.makeConfirmDiag(this, getString(ResourceUtil.get_string("pp_payment_success")));
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
		}
		return dialog;
	}

	/**
	 * Inserts dashes into 10- or 11-digit numbers: "0111234567" becomes "011-123-4567" and
	 * "01012345678" becomes "010-1234-5678"; other lengths are returned unchanged.
	 */
	protected String PhoneNumberDesign(String number)
	{
		String newNumber = number;
		
		if (number.length() == 10) {
			newNumber = String.format("%1$s-%2$s-%3$s", number.substring(0, 3), number.substring(3, 6), number.substring(6, 10));
		}
		else if (number.length() == 11) {
			newNumber = String.format("%1$s-%2$s-%3$s", number.substring(0, 3), number.substring(3, 7), number.substring(7, 11));
		}
		return newNumber;
	}
	
	/**
	 * Result code 1 survives finish() only while currentResultCode is 1123898, and both callers
	 * set that first.
	 */
	private void goToMobil() {
		setResult(1);
		finish();
	}

	/**
	 * UIHelper.mopSsnErrorCnt is static and outlives this activity; a count of 1 to 4 is reset to
	 * 0, while 0 or 5 and above is kept, e.g. 7 stays 7 and keeps forcing the first form.
	 */
	private void clearMopErrorCount() {
		if(UIHelper.mopSsnErrorCnt > 0 && UIHelper.mopSsnErrorCnt < 5) {
			UIHelper.mopSsnErrorCnt = 0;
		}
	}
	
	private void setServerEnvironment() {
		if (PPCore.getInstance().getConfig().targetServer == PPConfig.ApiServer.QA) {
			isConnectRealServer = false;
		}
		else {
			isConnectRealServer = true;
		}
	}

	/**
	 * "INAPP_ID" fills storeInAppId; the request object comes from the "PAYMENT_REQUEST_INFO"
	 * extra.
	 */
	private void getIntentData() {
		reqInfo = (PaymentRequestInfo)getIntent().getSerializableExtra("PAYMENT_REQUEST_INFO");
		storeInAppId = getIntent().getStringExtra("INAPP_ID");
	}

	/**
	 * Also fills phoneNo and mnoName for every later MOP call; on failure it dismisses the loading
	 * dialog shown by onCreate and sets 1123898.
	 */
	private boolean verifyUSIMandPhoneNumber() {
		phoneNo = getKorPhoneNumber();
		mnoName = getMnoName();

		if (mnoName != null && !phoneNo.equals("01000000000")) {
			return true;
		} else {
			dismissDialog(DIAG_LOADING_CHECK_ACCOUNT);
			currentResultCode = 1123898;
			return false;
		}
	}

	/**
	 * Requires PPImpl's purchase init map to hold a String "mopAppId"; otherwise it logs and
	 * throws IllegalArgumentException. "isSecondService" must be exactly "true" to set the flag,
	 * and anything else leaves "false".
	 */
	private void isSetMopInfo()
	{		
		// Get mopAppId
		Map<String, Object> purchaseInitMap = ((PPImpl)PPImpl.getInstance()).getPurchaseInitMap();
		if(purchaseInitMap != null) {
			Object objMopAppId = purchaseInitMap.get("mopAppId");
			if(objMopAppId != null && objMopAppId instanceof String) {
				mopAppId = (String)objMopAppId;
			} else {
				Log.e("pplus_ui", "PurchaseExtraInfoConsts.MOP_APP_ID is null or not String type");
				throw new IllegalArgumentException("PurchaseExtraInfoConsts.MOP_APP_ID is null or not String type");
			}
		} else {
			Log.e("pplus_ui", "need PurchaseExtraInfoConsts.MOP_APP_ID! you must call initializePurchase api and put the PurchaseExtraInfoConsts.MOP_APP_ID");
			throw new IllegalArgumentException("need PurchaseExtraInfoConsts.MOP_APP_ID! you must call initializePurchase api and put the PurchaseExtraInfoConsts.MOP_APP_ID");
		}
		
		String secondServiceTemp = (String)purchaseInitMap.get("isSecondService");
		if(secondServiceTemp != null && secondServiceTemp.equals("true")) {
			isSecondService = "true";
		}
	}

	/**
	 * Every exit except the 1123898 paths sets RESULT_OK with the google_extra_result extra; those
	 * paths keep the result code 1 from goToMobil.
	 */
	@Override
	public void finish() {
		if (currentResultCode != 1123898) {
			setResult(RESULT_OK, makeIntentResult());
		}
		super.finish();
	}

	/**
	 * -1 gives "success", 0 gives "cancel" and 1123899 gives "already"; any other code, 1123901
	 * included, gives "error".
	 */
	private Intent makeIntentResult() {
		Intent i = new Intent();
		switch (currentResultCode) {
		case -1:
			i.putExtra("google_extra_result", "success");
			break;
		case 0:
			i.putExtra("google_extra_result", "cancel");
			break;
		case 1123899:
			i.putExtra("google_extra_result", "already");
			break;
		default:
			i.putExtra("google_extra_result", "error");
			break;
		}

		return i;
	}

	/**
	 * Each listed code maps to the string resource named after it. Any other code gives the MOP
	 * message with the code appended, e.g. "Failed" with "1234" gives "Failed(1234).".
	 */
	private String refineMopErrorString(String code, String msg)
	{
		int nCode = Integer.parseInt(code);
		String newMsg;
		switch (nCode) {
		case 1011: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1011")); break;
		case 1012: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1012")); break;
		case 1013: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1013")); break;
		case 1014: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1014")); break;
		case 1015: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1015")); break;
		case 1016: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1016")); break;
		case 1017: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1017")); break;
		case 1018: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1018")); break;
		case 1023: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1023")); break;
		case 1031: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1031")); break;
		case 1032: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1032")); break;
		case 1033: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1033")); break;
		case 1034: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1034")); break;
		case 1036: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1036")); break;
		case 1037: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1037")); break;
		case 1038: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1038")); break;
		case 1039: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1039")); break;
		case 1041: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1041")); break;
		case 1048: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1048")); break;
		case 1051: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1051")); break;
		case 1052: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1052")); break;
		case 1054: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1054")); break;
		case 1058: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1058")); break;
		case 1059: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1059")); break;
		case 1099: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_1099")); break;
		case 9005: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_9005")); break;
		case 9103: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_9103")); break;
		case 9201: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_9201")); break;
		case 9300: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_9300")); break;
		case 9991: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_9991")); break;
		case 9992: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_9992")); break;
		case 9993: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_9993")); break;
		case 9994: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_9994")); break;
		case 9998: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_9998")); break;
		case 9999: newMsg = getString(ResourceUtil.get_string("pp_moppayment_msg_moperr_9999")); break;
		default:   newMsg = String.format("%1$s(%2$s).", msg, code); break;
		}

		return newMsg;
	}

	/**
	 * CONSUMABLE, NONCONSUMABLE or SUBSCRIPTION in any letter case gives "APP"; anything else,
	 * empty or null included, gives "VCASH", which selects the VA product request and response
	 * key.
	 */
	private String getProductType() {
		String value = "VCASH";

		String productType = reqInfo.getProduct().getUseType();
		if (!TextUtils.isEmpty(productType) && (productType.equalsIgnoreCase("CONSUMABLE") || productType.equalsIgnoreCase("NONCONSUMABLE") || productType.equalsIgnoreCase("SUBSCRIPTION"))) {
			value = "APP";
		}

		return value;
	}

	/**
	 * Runs the blocking MOP payment on its own thread, then posts the outcome to the PPCore
	 * handler. On "0000" that outcome is the checkout via mopCheckOut; on any other code it is an
	 * error mapping that may keep the form open for a retry.
	 */
	private class mopPayThread extends Thread {
		public void run() {
			Member member = PPCore.getInstance().getLoginMember();
			// The name sent to MOP has the app title prefixed, e.g. "[Title] Gems".
			String  newProductName = String.format("[%1$s] %2$s", app.getAppTitle(), productName);
			final String resultCd;

			// sendPayMopA takes the full 13-character number from the first form, and sendPayMopB
			// the 7-character part.
			if (isFirstMop) {
				resultCd = sendPayMopA(
					mopAppId,               // Mop AppID
					phoneNo,                // 회원 휴대폰번호
					mnoName,                // 통신사명
					price,                  // 결제금액
					ssn,                    // 주민번호
					newProductName,         // 제품명
					"",
					member.getEmail(),      // 회원이메일
					"",
					"",
					"",
					isConnectRealServer
				);
			}
			else {
				resultCd = sendPayMopB(
					mopAppId,               // Mop AppID
					phoneNo,                // 회원 휴대폰번호
					mnoName,                // 통신사명
					price,                  // 결제금액
					ssn,                    // 뒷자리(7자리)
					newProductName,         // 제품명
					"",
					member.getEmail(),      // 회원이메일
					"",
					"",
					"",
					isConnectRealServer
				);				
			}
			
			if (resultCd.equals("0000")) {
				// A successful payment clears the shared count of identity-number errors.
				UIHelper.mopSsnErrorCnt = 0;

				// API호출은 UIThread에서 하도록 함.
				mopTrxId = mopTrxId.trim();
				PPCore.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						PPCore.getInstance().mopCheckOut(reqInfo.getProductId(), reqInfo.getProduct().getPayType().toLowerCase(), reqInfo.getTransactionId(), mopTrxId, isSecondService, 
							reqInfo.getGameAuth(), new ApiCallbackAdapter<Boolean>()
						{
							@Override
							public void onError(Throwable e) {
								dismissDialog(DIAG_LOADING_PAYMENT);
								isPaymentProcessing = false;
								// Defaults to 0 ("cancel"); only the already-owned and game-auth
								// cases change it.
								currentResultCode = 0;

								if (e instanceof ApiFailException) {
									ApiFailException apiE = (ApiFailException)e;
									switch (apiE.resultCode) {
									case API_ERR_ALREADY_HAVE_PRODUCT:
										currentResultCode = 1123899;
										String msg = getString(ResourceUtil.get_string("pp_payment_error_already_have_product"));
										showErrorDialog(msg);
										break;
									case API_ERR_EXCEED_PAY_AMOUNT_MEMBER:
										msg = String.format(getString(ResourceUtil.get_string("pp_payment_error_limit_member")), PPCore.getInstance().getLoginMember().getNickname());
										showErrorDialog(msg);
										break;
									case API_ERR_EXCEED_PAY_AMOUNT_APP:
										msg = String.format(getString(ResourceUtil.get_string("pp_payment_error_limit_app")), app.getAppTitle());
										showErrorDialog(msg);
										break;
									case API_ERR_EXCEED_PAY_AMOUNT_PG:
										msg = getString(ResourceUtil.get_string("pp_payment_error_limit"));
										showErrorDialog(msg);
										break;
									case API_ERR_NOT_EXIST_MEMBER_PAY_INFO:
									case API_ERR_NOT_EXIST_PRODUCT:
										msg = getString(ResourceUtil.get_string("pp_payment_error"));
										showErrorDialog(msg);
										break;
									// Shows the success dialog but records 1123901, so the result
									// extra is "error".
									case API_ERR_MOBILE_GAMEAUTH:
										currentResultCode = 1123901;
										showDialog(DIAG_ID_PAYMENT_SUCCESS);
										break;
									default:
										msg = getString(ResourceUtil.get_string("pp_payment_error_retry"));
										showErrorDialog(msg);
									}
								} else {
									showErrorDialog(getString(ResourceUtil.get_string("pp_payment_error_retry")));
								}
							}

							@Override
							public void onSuccess(Boolean result) {
								dismissDialog(DIAG_LOADING_PAYMENT);
								isPaymentProcessing = false;
								// A false checkout result is reported as cancel with a plain
								// "error" message.
								if (result) {
									currentResultCode = -1;
									showDialog(DIAG_ID_PAYMENT_SUCCESS);
								}
								else {
									dismissDialog(DIAG_LOADING_PAYMENT);
									currentResultCode = 0;
									showErrorDialog("error");
								}
							}
						});
					}
				});
			}
			else {
				// The message is built on the worker thread; only the view work is posted.
				final String resultCdTemp = resultCd;
				final String msg = refineMopErrorString(resultCd, getResultMsg());
				Log.d("pplus_temp", "sendPayMop Fail:" + msg);
				PPCore.getInstance().getHandler().post(new Runnable() {
					@Override
					public void run() {
						dismissDialog(DIAG_LOADING_PAYMENT);
						isPaymentProcessing = false;

						// Only "9005" counts toward the five-error limit. "1012" and "9005" keep
						// the form open with a normal dialog, while every other code ends the
						// activity through the error dialog.
						if (resultCdTemp.equals("9005")) {
							UIHelper.mopSsnErrorCnt++;
						}

						if (resultCdTemp.equals("1012") || resultCdTemp.equals("9005")) {
							showNormalDialog(msg);
							
							// At five counted errors on the second form, that form is hidden and
							// the first form is inflated, so the next try sends the full
							// 13-character number via sendPayMopA.
							if(!isFirstMop && UIHelper.mopSsnErrorCnt >= 5) {
								findViewById(ResourceUtil.get_id("input_second")).setVisibility(View.GONE);
								getLayoutInflater().inflate(ResourceUtil.get_layout("pp_diag_mop_input_first"),
										(ViewGroup)findViewById(ResourceUtil.get_id("pp_diag_mop_input_ssn")));
								isFirstMop = true;
								
								settingSsnCtrl();
							}				
						}
						else {
							currentResultCode = 0;
							showErrorDialog(msg);
						}
					}
				});
			}			
		}
	}
}
