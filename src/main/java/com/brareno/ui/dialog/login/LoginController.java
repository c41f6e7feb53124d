/*
 * Runs a membership process across several dialog screens, moving to the next screen each time one
 * of them returns a result. onActivityResult builds a FlowStep from the request code and sends the
 * result to a handler chosen by that step's LoginFlow; the handler opens the next screen,
 * completes the login or fails it. Handlers are created lazily and cached, one per flow. On
 * success, completeLogin may open a follow-up screen chosen by the ACTION extra before it notifies
 * the delegate. The handlers share skipInputOptionalInfoAfterAdultVerify, which lets a later adult
 * approval skip the OptionalInfo screen.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.core.exception.ApiFailException;
import com.brareno.core.exception.TaskCanceledException;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.YN;
import com.brareno.ui.PPImpl;
import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.UIHelper;

import java.io.Serializable;
import java.util.WeakHashMap;

public class LoginController extends MembershipProcessController {

	public static final String LOGIN_BUNDLE_KEY_ACTION = "ACTION";

	/**
	 * Read as a Serializable; action 1122001 casts it to a dashboard tab id and action 1122004
	 * casts it to Long.
	 */
	public static final String LOGIN_BUNDLE_KEY_ACTION_OPTION = "ACTION_OPTION";

	/**
	 * Result codes that the screens return; each handler matches them against the screen that was
	 * requested.
	 */
	public static final int RESCODE_LOGIN_RESETPASSWD = 16;
	public static final int RESCODE_LOGIN_ADULT = 17;
	public static final int RESCODE_SIGNUPOK_FINDFRND = 18;
	public static final int RESCODE_FIRSTPASSWORD_LOGIN = 19;
	public static final int RESCODE_TOKEN_EXPIRED = 20;

	public static final int RESCODE_FIRSTPASSWORD_ADULT = 22;
	public static final int RESCODE_SIGNUP_FB_LOGIN = 23;
	public static final int RESCODE_SIGNUP_TWT_LOGIN = 24;
	public static final int RESCODE_SIGNUP_PMANG_LOGIN = 25;
	public static final int RESCODE_ADULTANONY_LOGIN = 26;

	public static final int RESCODE_SIGNUP_LOGIN = 12;
	public static final int RESCODE_SIGNUP_ADULT = 13;
	public static final int RESCODE_SIGNUP_OPTIONINFO = 14;
	public static final int RESCODE_SIGNUP_EULA = 15;
	/**
	 * DialogLoginCallback also sets this when a special-case app certifies a member whose
	 * registration path is "PMANG".
	 */
	public static final int RESCODE_ERROR = 400;	

	/**
	 * The default 1122000 matches no case in completeLogin, so the login completes without opening
	 * a follow-up screen.
	 */
	private int loginSuccessAction = 1122000;
	/**
	 * Set by merge-confirm and login results that lead to adult approval, and never cleared within
	 * this activity.
	 */
	private boolean skipInputOptionalInfoAfterAdultVerify = false;

	FlowHandlerFactory factory = new FlowHandlerFactory();
	interface FlowHandler {
		boolean handleFlow(FlowStep flow, int resultCode, Intent data);
	}

	class FlowHandlerFactory {
		/**
		 * Keys are enum constants, which stay reachable through their class, so cached handlers
		 * persist for the controller's lifetime.
		 */
		WeakHashMap<LoginFlow, FlowHandler> flowHandlerMap = new WeakHashMap<LoginFlow, FlowHandler>();
		
		/**
		 * Synchronized so two callers can't build and cache two handlers for the same flow.
		 */
		synchronized FlowHandler getFlowHandler(LoginFlow flow) {
			FlowHandler handler = flowHandlerMap.get(flow);
			// A flow outside the three cases leaves handler null, and that null is cached and
			// returned.
			if (handler == null) {
				switch (flow) {
					case AutoLoginAdultAuth:
						handler =  new AutoLoginAdultAuthFlowHandler();
						break;
					case AutoLoginFirstRunPassword:
						handler = new FirstRunPasswordFlowHandler();
						break;
					case SignUp:
						handler = new SignUpFlowHandler();
						break;
				}
				flowHandlerMap.put(flow, handler);
			}
			return handler;
		}
	}

	/**
	 * Returning false makes onActivityResult fail the login with an ApiFailException.
	 */
	class FirstRunPasswordFlowHandler implements FlowHandler {

		@Override
		public boolean handleFlow(FlowStep flow, int resultCode, Intent data) {
			boolean ret = true;

			switch (flow.requestedScreen) {
				case FirstPassword:
					switch (resultCode) {
						case Activity.RESULT_OK:
							completeLogin();
							break;
						case RESCODE_FIRSTPASSWORD_LOGIN:
							openDialog(new FlowStep(flow.flow, MembershipScreen.Login));
							break;
						case RESCODE_FIRSTPASSWORD_ADULT:
							// Moves to the SignUp flow, so the adult screen's result goes to
							// SignUpFlowHandler and not back to this handler.
							openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.ApproveAdultFromSignup));
							break;
						default:
							ret = false;
							break;
					}
					break;

				case Login:
					switch (resultCode) {
						case Activity.RESULT_OK:
							completeLogin();
							break;
						case RESCODE_LOGIN_ADULT:
							openDialog(new FlowStep(
											LoginFlow.SignUp, MembershipScreen.ApproveAdultFromLogin));
							break;
						// A cancel on Login goes back to the first-password screen instead of
						// failing.
						case Activity.RESULT_CANCELED:
							openDialog(new FlowStep(flow.flow, MembershipScreen.FirstPassword));
							break;
						case RESCODE_LOGIN_RESETPASSWD:
							openDialog(new FlowStep(flow.flow, MembershipScreen.ResetPassword));
							break;
						case RESCODE_COMMON_MEMBER_MERGE:
							openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.MergeConfirmFromLogin), data);
							break;
						default:
							ret = false;
							break;
					}
					break;

				// Any result from ResetPassword, including a cancel, returns to Login.
				case ResetPassword:
					openDialog(new FlowStep(flow.flow, MembershipScreen.Login));
					break;
					
				default:
					ret = false;
					break;
			}

			return ret;
		}
	}

	class AutoLoginAdultAuthFlowHandler implements FlowHandler {

		@Override
		public boolean handleFlow(FlowStep flow, int resultCode, Intent data) {
			boolean ret = true;

			switch (flow.requestedScreen) {
				case ApproveAdultFromAutologin:
				case ApproveAdultFromAnonymous:
					switch (resultCode) {
						case Activity.RESULT_OK:
							completeLogin();
							break;
							
						// An anonymous member who cancels is sent to Login; any other member is
						// sent to the SignUp screen.
						case Activity.RESULT_CANCELED:
							if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y) {
								openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.Login));
							} else {
								openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.SignUp));
							}
							break;

						default:
							ret = false;
							break;
					}
					break;
					
				default:
					ret = false;
					break;
			}

			return ret;
		}
	}

	class SignUpFlowHandler implements FlowHandler {
		
		@Override
		public boolean handleFlow(FlowStep flowStep, int resultCode, Intent data) {
			boolean ret = true;

			switch (flowStep.requestedScreen) {
				case Login:
					handleLogin(flowStep, resultCode, data);
					break;
					
				case LoginFB:
				case LoginTWT:
				case LoginPMANG:
					handleLogin(flowStep, resultCode, data);
					break;
					
				case SignUp:
					handleSignUp(flowStep, resultCode, data);
					break;
					
				case MergeConfirmFromLogin:
					handleMergeConfirm(flowStep, resultCode);
					break;
					
				case ApproveAdultFromLogin:
				case ApproveAdultFromSignup:
					handleAdultApprove(flowStep, resultCode);
					break;

				// The result code is ignored; an intentional logout completes the login directly
				// instead of showing Complete.
				case OptionalInfo:
					if (PPCore.getInstance().isIntentionalLogout()) {
						completeLogin();
					} else {
						openDialog(new FlowStep(flowStep.flow, MembershipScreen.Complete));
					}
					break;
					
				case Complete:
					handleComplete(resultCode);
					break;
					
				case ResetPassword:
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.Login));
					break;

				default:
					ret = false;
					break;
			}
			
			return ret;
		}
		
		/**
		 * Other result codes open nothing and still count as handled, so the activity stays open
		 * with no new screen.
		 */
		private void handleAdultApprove(FlowStep flowStep, int resultCode) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					// When the flag is set, the OptionalInfo screen is skipped after a successful
					// adult approval.
					if (!skipInputOptionalInfoAfterAdultVerify) {
						openDialog(new FlowStep(flowStep.flow, MembershipScreen.OptionalInfo));
					} else {
						completeLogin();
					}
					break;
				case Activity.RESULT_CANCELED:
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.SignUp));
					break;
				default:
					break;			
			}
		}
		
		private void handleComplete(int resultCode) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				completeLogin();
				break;
			// Notifies the delegate and finishes with RESULT_OK directly, skipping the
			// loginSuccessAction follow-up that completeLogin would run.
			case RESCODE_SIGNUPOK_FINDFRND:
				PPImpl.getInstance().getDelegate().onLogin(PPImpl.getInstance().getMemberInfo());
				setResult(Activity.RESULT_OK);
				finish();
				break;
			default :
				break;
			}
		}
		
		private void handleMergeConfirm(FlowStep flowStep, int resultCode) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.Complete));
				break;

			case Activity.RESULT_CANCELED:
				// For special-case apps, a cancelled merge moves to the AutoLoginAdultAuth flow,
				// so that handler receives the next result.
				if (Util.isSpecialCase(PPCore.getInstance().getConfig().appId)) {
					openDialog(new FlowStep(LoginFlow.AutoLoginAdultAuth, MembershipScreen.ApproveAdultFromAnonymous));
				} else {
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.SignUp));
				}
				break;

			case RESCODE_LOGIN_ADULT:
				skipInputOptionalInfoAfterAdultVerify = true;
				openDialog(new FlowStep(flowStep.flow, MembershipScreen.ApproveAdultFromLogin));
				break;
				
			case RESCODE_ERROR:
				// The two-argument failLogin sets the result and finishes without calling the
				// delegate's onLoginFail.
				failLogin(new TaskCanceledException("FailedToCertifyAdultPmang"), null);
				break;
				
			default:
				break;
			}
		}

		/**
		 * Result codes not listed here open nothing, yet handleFlow still reports them as handled.
		 */
		private void handleLogin(FlowStep flowStep, int resultCode, Intent data) {
			switch (resultCode) {
				case Activity.RESULT_OK:
					completeLogin();
					break;

				case Activity.RESULT_CANCELED:
					// A logged-in anonymous member in an app that requires adult auth goes to
					// anonymous adult approval; every other cancel goes back to SignUp.
					if (PPCore.getInstance().isLoggedIn()) {
						if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y && PPCore.getInstance().getConfig().adultAuthRequired) {
							openDialog(new FlowStep(LoginFlow.AutoLoginAdultAuth, MembershipScreen.ApproveAdultFromAnonymous));
						} else {
							openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.SignUp));
						}
					} else {
						openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.SignUp));
					}
					break;

				case RESCODE_LOGIN_RESETPASSWD: // reset password
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.ResetPassword));
					break;

				case RESCODE_COMMON_MEMBER_MERGE:
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.MergeConfirmFromLogin), data);
					break;

				case RESCODE_LOGIN_ADULT:
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.ApproveAdultFromLogin));
					break;
					
				case RESCODE_SIGNUP_ADULT:
					skipInputOptionalInfoAfterAdultVerify = true;
					openDialog(new FlowStep(flowStep.flow, MembershipScreen.ApproveAdultFromLogin));
					break;
					
				case RESCODE_ERROR:
					failLogin(new TaskCanceledException("FailedToCertifyAdultPmang"), null);
					break;

			}
		}

		/**
		 * Maps the SignUp screen's result to the next screen; only the FB, TWT, PMANG and merge
		 * results pass the incoming intent on as extras.
		 */
		private void handleSignUp(FlowStep flowStep, int resultCode, Intent data) {
			MembershipScreen targetScreen = null;
			Intent bdlExtra = null;
			switch (resultCode) {
				case RESCODE_SIGNUP_LOGIN:
					targetScreen = MembershipScreen.Login;
					break;
					
				case RESCODE_SIGNUP_ADULT:
					targetScreen = MembershipScreen.ApproveAdultFromSignup;
					break;
					
				case RESCODE_SIGNUP_OPTIONINFO:
					targetScreen = MembershipScreen.OptionalInfo;
					break;
					
				case RESCODE_SIGNUP_FB_LOGIN:
					targetScreen = MembershipScreen.LoginFB;
					bdlExtra = data;
					break;
					
				case RESCODE_SIGNUP_TWT_LOGIN:
					targetScreen = MembershipScreen.LoginTWT;
					bdlExtra = data;
					break;
					
				case RESCODE_COMMON_MEMBER_MERGE:
					targetScreen = MembershipScreen.MergeConfirmFromLogin;
					bdlExtra = data;
					break;

				case RESCODE_SIGNUP_PMANG_LOGIN:
					targetScreen = MembershipScreen.LoginPMANG;
					bdlExtra = data;
					break;
					
				// This covers RESULT_OK (-1) and RESULT_CANCELED (0) too, so either one ends the
				// login here and skips openDialog.
				default: // user canceled login
					failLogin(new TaskCanceledException("user canceled login"));
					return;
			}
			openDialog(new FlowStep(flowStep.flow, targetScreen), bdlExtra);
		}
	}
	
	/* override methods */
	/*===================================================================*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra falls back to 1122000, which gives no follow-up action.
		loginSuccessAction = getIntent().getIntExtra(LOGIN_BUNDLE_KEY_ACTION, 1122000);	
	}
	
	@Override
	protected void showInitialDialog(LoginFlow flow) {
		
		showDiagFlag = false;
		
		MembershipScreen targetScreen = null;
		switch (flow) {
			case SignUp:
				targetScreen = MembershipScreen.SignUp;
				break;
				
			case AutoLoginFirstRunPassword:
				targetScreen = MembershipScreen.FirstPassword;
				break;

			case AutoLoginAdultAuth:
					
				// Anonymous members get the anonymous approval screen; any other member gets the
				// auto-login one.
				if (PPCore.getInstance().getLoginMember().getAnonymousYn() == YN.Y){
					targetScreen = MembershipScreen.ApproveAdultFromAnonymous;
				} else {
					targetScreen = MembershipScreen.ApproveAdultFromAutologin;
				}
		}
		
		// targetScreen stays null only for a flow that matches none of the three cases, and then
		// no dialog opens.
		if (null != targetScreen) {
			openDialog(new FlowStep(flow, targetScreen), null);
		}
	}

	private Serializable getLoginSuccessActionOption() {
		return getIntent().getSerializableExtra(LOGIN_BUNDLE_KEY_ACTION_OPTION);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		FlowStep flowStep = new FlowStep(requestCode);

		// Token expiry opens Login; no flow handler sees that result.
		if (resultCode == RESCODE_TOKEN_EXPIRED) {
			openDialog(new FlowStep(LoginFlow.SignUp, MembershipScreen.Login), null);
			return;
		}
		
		// A handler that returns false fails the login through the one-argument failLogin, which
		// notifies the delegate.
		boolean isHandled = factory.getFlowHandler(flowStep.flow).handleFlow(flowStep, resultCode, data);
		if (!isHandled) {
			failLogin(new ApiFailException(null));
		}
	}

	/* internal methods */
	/*===================================================================*/
	private void completeLogin() {
		// The result is set before any follow-up screen opens, and finish runs only after the
		// delegate has been told about the login.
		setResult(Activity.RESULT_OK);
		switch (loginSuccessAction) {
			case 1122001:
				UIHelper.openDashboard(LoginController.this,
						(BrareNoMain.TabId) getLoginSuccessActionOption());
				break;

			case 1122002:
				PPImpl.getInstance().openAchievement(LoginController.this);
				break;

			case 1122003:
				PPImpl.getInstance().openLeaderboard(LoginController.this);
				break;

			case 1122004:
				// A missing option is null, and unboxing it throws NullPointerException.
				PPImpl.getInstance().openLeaderboard(LoginController.this, ((Long) getLoginSuccessActionOption()).longValue());
				break;

			default:
				break;
		}
		PPImpl.getInstance().getDelegate().onLogin(PPImpl.getInstance().getMemberInfo());
		finish();
	}

	private void failLogin(Throwable e) {
		Intent i = new Intent();
		// The exception goes back as a Serializable extra under "exception", next to
		// RESULT_CANCELED.
		i.putExtra("exception", e);
		setResult(Activity.RESULT_CANCELED, i);
		PPImpl.getInstance().getDelegate().onLoginFail(false, e);
		finish();
	}
	
	/**
	 * Same result as the one-argument form, but the delegate is not notified.
	 */
	private void failLogin(Throwable e, String pmang) {
		Intent i = new Intent();
		i.putExtra("exception", e);
		setResult(Activity.RESULT_CANCELED, i);
		finish();
	}

}
