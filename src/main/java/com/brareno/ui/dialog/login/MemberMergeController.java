/*
 * Routes every result that comes back from a member-merge flow screen and decides which screen to
 * open next or whether to finish. onActivityResult decodes the request code into a FlowStep and
 * passes the result code to one handler per screen group. Each handler either reopens a screen
 * through openDialog, returns to the merge dialog via showMergeDialog, or ends through mergeDone.
 * onCreate runs before the base class calls showInitialDialog from onResume, so the nickname and
 * the ETC value are already set when showMergeDialog forwards them.
 */
package com.brareno.ui.dialog.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brareno.ui.activity.BrareNoMain;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class MemberMergeController extends MembershipProcessController {
  /**
   * Value of the ETC extra. When it is 1123924, both start-up and completion take the dashboard
   * path, and a fixed set of other values is forwarded to the merge screen.
   */
  int reqCode;
  String nickname;
  /**
   * Tab handed to the dashboard. It is only read when reqCode is 1123924, so it stays null
   * otherwise.
   */
  BrareNoMain.TabId tabId;
  /**
   * Result code the MemberMerge screen can return to send the user to the plain Login screen.
   */
  public static final int RESCODE_MOVE_TO_LOGIN = 8820;
  public static final int RESCODE_MOVE_TO_CONFIRM = 777;

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("pplus_temp", "memberMergeControl:onActivityResult," + requestCode + ":" + resultCode);
    // The request code was built by FlowStep.getRequestCode, so decoding it gives the screen that
    // just closed; for example 37113 gives the Merge flow and the MemberMerge screen.
    FlowStep step = new FlowStep(requestCode);
    // 화면별 결과처리
    switch (step.requestedScreen) {
      case MemberMerge:
        handleMemberMerge(resultCode, data); // 통합서비스 회원머지 작업에서의 핸들링
        break;
      case MergeConfirmFromLogin:
      case MergeConfirmFromMemberMerge:
        handleMergeConfirm(step, resultCode, data);
        break;
      case ApproveAdultFromLogin:
        handleAdultApprove(step, resultCode);
        break;
      case Login:
      case LoginFB:
      case LoginTWT:
      case LoginPMANG:
        handleLogin(resultCode, data);
        break;
      case Complete:
        mergeDone();
        break;
      // Whatever the reset-password screen returns, the user goes back to Login, and the result
      // data is carried along.
      case ResetPassword:
        openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge,
            MembershipProcessController.MembershipScreen.Login), data);
        break;
      // Any other screen closes the controller as cancelled.
      default:
        setResult(Activity.RESULT_CANCELED);
        finish();
        break;
    }
  }

  /**
   * A cancelled confirm returns to the screen that led to it: Login for MergeConfirmFromLogin, the
   * merge dialog otherwise. An adult-login result moves on to adult approval with no extras.
   */
  private void handleMergeConfirm(FlowStep step, int resultCode, Intent data) {
    switch (resultCode) {
      case Activity.RESULT_OK:
        mergeDone();
        break;
      case Activity.RESULT_CANCELED:
        if (step.requestedScreen == MembershipScreen.MergeConfirmFromLogin) {
          openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge,
              MembershipProcessController.MembershipScreen.Login), data);
        } else {
          showMergeDialog();
        }
        break;
      case LoginController.RESCODE_LOGIN_ADULT:
        openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge,
            MembershipProcessController.MembershipScreen.ApproveAdultFromLogin));
        break;
    }
  }

  /**
   * Login screens reached from the merge flow. A reset request forwards the login data to
   * ResetPassword, and RESCODE_COMMON_MEMBER_MERGE asks for confirmation first, passing the same
   * data along.
   */
  private void handleLogin(int resultCode, Intent data) {
    switch (resultCode) {
      case Activity.RESULT_OK:
        mergeDone();
        break;
      case Activity.RESULT_CANCELED:
        showMergeDialog(); // 다른계정으로 로그인시 병합 다이얼로그
        break;
      case LoginController.RESCODE_LOGIN_RESETPASSWD:
        openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge,
            MembershipProcessController.MembershipScreen.ResetPassword), data);
        break;
      case 13:
        openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge,
            MembershipProcessController.MembershipScreen.ApproveAdultFromLogin));
        break;
      case RESCODE_COMMON_MEMBER_MERGE:
        openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge,
            MembershipProcessController.MembershipScreen.MergeConfirmFromLogin), data);
        break;
    }
  }

  /**
   * Approval success completes the merge. Cancelling, which PPAdultApprove does when its other-ID
   * login button is pressed, goes back to the merge dialog.
   */
  private void handleAdultApprove(FlowStep flowStep, int resultCode) {
    switch (resultCode) {
      case Activity.RESULT_OK:
        mergeDone();
        break;
      case Activity.RESULT_CANCELED:
        showMergeDialog();
        break;
    }
  }

  /**
   * Result of the merge dialog itself. A cancel here ends the whole controller as cancelled, while
   * each social sign-up code opens the matching social login screen with the returned data.
   */
  private void handleMemberMerge(int resultCode, Intent data) {
    switch (resultCode) {
      case Activity.RESULT_OK:
        mergeDone();
        break;
      case Activity.RESULT_CANCELED:
        setResult(Activity.RESULT_CANCELED);
        finish();
        break;
      case LoginController.RESCODE_SIGNUP_FB_LOGIN:
        openDialog(
            new FlowStep(MembershipProcessController.LoginFlow.Merge,
                MembershipProcessController.MembershipScreen.LoginFB), data);
        break;
      case LoginController.RESCODE_SIGNUP_TWT_LOGIN:
        openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge,
            MembershipProcessController.MembershipScreen.LoginTWT), data);
        break;
      case LoginController.RESCODE_SIGNUP_PMANG_LOGIN:
        openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge,
            MembershipProcessController.MembershipScreen.LoginPMANG), data);
        break;
      case RESCODE_MOVE_TO_LOGIN:
        openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge,
            MembershipProcessController.MembershipScreen.Login), data);
        break;
      case RESCODE_COMMON_MEMBER_MERGE:
        openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge,
            MembershipProcessController.MembershipScreen.MergeConfirmFromMemberMerge), data);
        break;
    }

  }

  /**
   * Exit after a successful merge. With reqCode 1123924 the dashboard opens on the stored tab and
   * no result is set; otherwise the caller receives RESULT_OK. Either way, finish in the base
   * class also clears LoginControllerDataStore.
   */
  private void mergeDone() {
    if (reqCode == 1123924) {
      UIHelper.openDashboard(this.getApplicationContext(), tabId);
    } else {
      setResult(Activity.RESULT_OK);
    }
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    nickname = getIntent().getExtras().getString("MEMBER_NAME");
    reqCode = getIntent().getExtras().getInt("ETC");
    // The tab and the background are only needed when completion goes to the dashboard.
    if (reqCode == 1123924) {
      tabId = (BrareNoMain.TabId) getIntent().getExtras().getSerializable("DASHBOARD_TAPID");
    }
    if (reqCode == 1123924) {
      Utility.setBackground(this);
    }
  }

  /**
   * The flow argument is ignored, so this controller always starts at the merge dialog.
   */
  @Override
  protected void showInitialDialog(LoginFlow flow) {
    showMergeDialog();
  }

  /**
   * Every entry into the merge dialog goes through here, so the nickname is always forwarded under
   * MEMBER_NAME; reqCodes outside the listed set send no ETC extra.
   */
  private void showMergeDialog() {
    Intent extraI = new Intent();
    extraI.putExtra("MEMBER_NAME", nickname);

    // 이 요청 코드들만 병합 다이얼로그에 전달한다
    if (reqCode == 1123922 || reqCode == 1123928 || reqCode == 1123923 || reqCode == 1123925
        || reqCode == 1123927) {
      extraI.putExtra("ETC", reqCode);
    }
    openDialog(new FlowStep(MembershipProcessController.LoginFlow.Merge,
        MembershipProcessController.MembershipScreen.MemberMerge), extraI);
  }

}
