/*
 * Base activity for the membership dialog flows. It opens each dialog screen as a child activity
 * and packs the flow and the screen into one request code, so subclasses can tell in
 * onActivityResult which screen returned. The first dialog is shown once from onResume, guarded by
 * a flag that survives activity recreation. Finishing always clears LoginControllerDataStore, so
 * data kept there lasts only as long as one controller.
 */
package com.brareno.ui.dialog.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brareno.ui.activity.PPBaseActivity;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPPmangLogin;
import com.brareno.ui.dialog.PPTwtLogin;

public abstract class MembershipProcessController extends PPBaseActivity {

  public static final String LOGIN_BUNDLE_KEY_FLOW = "FLOW";

  /**
   * Request codes use each constant's ordinal, so reordering or inserting entries changes every
   * request code a flow produces.
   */
  public enum LoginFlow {
    SignUp, // 회원가입후
    AutoLoginFirstRunPassword, // 소셜 로그인 첫로그인시, 패스워드 강제 변경 수행
    AutoLoginAdultAuth,
    // 자동 로그인시, 미인증 회원이면 본인
    // 인증을 요루한다
    Merge
  }


  /**
   * Each screen pairs a four-digit id with the activity class that shows it. The id must stay
   * below 10000 and unique for the FlowStep encoding to decode back to the same screen.
   */
  protected enum MembershipScreen {
    SignUp(7102, PPSignup.class),
    Login(7103, PPLogin.class),
    FirstPassword(7104, PPFirstrunCheckPasswd.class),
    ResetPassword(7105, PPResetPasswd.class),
    ApproveAdultFromAutologin(7106, PPAdultApprove.class),
    ApproveAdultFromLogin(7107, PPAdultApprove.class),
    ApproveAdultFromSignup(7108, PPAdultApprove.class),
    OptionalInfo(7109, PPOptionalInfo.class),
    Complete(7110, PPMemberMergeOk.class),
    MergeConfirmFromMemberMerge(7111, PPMemberMergeConfirm.class),
    MergeConfirmFromLogin(7112, PPMemberMergeConfirm.class),
    MemberMerge(7113, PPMemberMerge.class),
    LoginFB(7114, PPFbLogin.class),
    LoginTWT(7115, PPTwtLogin.class),
    LoginPMANG(7116, PPPmangLogin.class),
    ApproveAdultFromAnonymous(7117, PPAdultApproveAnonymous.class);

    int screenId;
    Class<? extends PPBaseActivity> screenActivity;

    MembershipScreen(int screenId, Class<? extends PPBaseActivity> screenActivity) {
      this.screenId = screenId;
      this.screenActivity = screenActivity;
    }

    /**
     * Linear search over all screens; an id with no matching screen yields null.
     */
    static MembershipScreen getScreenByScreenId(int screenId) {

      for (MembershipScreen ms : MembershipScreen.values()) {
        if (ms.screenId == screenId) {
          return ms;
        }
      }
      return null;
    }
  }

  static class FlowStep {
    final LoginFlow flow;
    final MembershipScreen requestedScreen;

    /**
     * Inverse of getRequestCode. The code must have come from that method, otherwise the quotient
     * can index outside LoginFlow.
     */
    FlowStep(int requestCode) {
      this.flow = LoginFlow.values()[requestCode / 10000];
      this.requestedScreen = MembershipScreen.getScreenByScreenId(requestCode % 10000);
    }


    FlowStep(LoginFlow flow, MembershipScreen screen) {
      this.flow = flow;
      this.requestedScreen = screen;
    }

    /**
     * Flow ordinal times 10000 plus screen id; for example, Merge with Login gives 3 * 10000 +
     * 7103 = 37103.
     */
    int getRequestCode() {
      return flow.ordinal() * 10000 + requestedScreen.screenId;
    }
  }


  protected abstract void showInitialDialog(LoginFlow flow);

  @Override
  protected void onResume() {
    super.onResume();

    // The flag is cleared before showing, so later resumes, such as returning from a child screen,
    // do not restart the flow.
    if (showDiagFlag) {
      showDiagFlag = false;
      LoginFlow flow = (LoginFlow) getIntent().getSerializableExtra(LOGIN_BUNDLE_KEY_FLOW);
      showInitialDialog(flow);
    }
  }

  private final String showDiagFlagName = "show_diag_flag";
  /**
   * Saved in onSaveInstanceState and restored afterwards, so a recreated controller does not open
   * its first dialog again.
   */
  boolean showDiagFlag = true;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    outState.putBoolean(showDiagFlagName, showDiagFlag);
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    if (savedInstanceState != null) {
      showDiagFlag = savedInstanceState.getBoolean(showDiagFlagName);
    }
  }

  /**
   * Empty override: no superclass handling runs when the content view changes.
   */
  @Override
  public void onContentChanged() {
  }

  /**
   * Reports every key-down as consumed without calling the superclass.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return true;
  }

  protected void openDialog(FlowStep taskFlow) {
    openDialog(taskFlow, null);
  }

  /**
   * If the target screen is already in the task, CLEAR_TOP closes the activities above it instead
   * of adding a second copy. Extras are added after the flow, so a FLOW key inside them would
   * replace it.
   */
  protected void openDialog(FlowStep taskFlow, Intent extras) {
    Intent i = new Intent(this, taskFlow.requestedScreen.screenActivity);
    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    i.putExtra(LOGIN_BUNDLE_KEY_FLOW, taskFlow.flow);
    if (extras != null) i.putExtras(extras);
    startActivityForResult(i, taskFlow.getRequestCode());
  }

  @Override
  public void finish() {
    LoginControllerDataStore.clearData();
    super.finish();
  }

  public static final int RESCODE_COMMON_MEMBER_MERGE = 777;
}
