/*
 * Starts a social-network login screen for a given service and later routes that screen's result.
 * The two open methods choose a login activity class by service and start it for a result, passing
 * the service name in the "SNS" extra. When the result comes back, handleActivityResult reads the
 * service from the returned "SNS" extra and opens either the friends screen or the posting screen,
 * depending on the request code.
 */
package com.brareno.ui.internal;

import android.app.Activity;
import android.content.Intent;

import com.brareno.core.model.SnsService;
import com.brareno.ui.dialog.PPChineseSnsLogin;
import com.brareno.ui.dialog.PPFbLogin;
import com.brareno.ui.dialog.PPTwtLogin;

public class SnsLoginHelper {
  
  /**
   * Returns true for both login request codes, even when the result is cancelled or carries no
   * service, so the caller treats the result as consumed. Any other code returns false. Example:
   * code 1123403 with RESULT_OK and a service in the extras leads to openSnsFriend.
   */
  public static boolean handleActivityResult(int requestCode, int resultCode, Intent data, Activity act, SnsLoginListener listener) {
    boolean isOurRequestCode = true;
    // 1123401: SNS login for posting, 1123403: SNS login for friends
    switch (requestCode) {          
    case 1123401:
    case 1123403:
      if (resultCode == Activity.RESULT_OK) {
        SnsService svc = null;
        // If the extras are absent, svc stays null and no screen opens.
        if(data.getExtras()!=null){
          svc = (SnsService)data.getExtras().get("SNS");
        }
           if (svc != null) {
            switch (requestCode) {
            case 1123403:
              UIHelper.openSnsFriend(act, svc, listener);
              break;
            case 1123401:
              UIHelper.openSnsPost(act, svc, listener);
              break;
            } 
          }
      }
      break;
    default:
      isOurRequestCode = false;
      break;
    }
    return isOurRequestCode;
  }
  
  public static void openSnsLogin(Activity act, SnsService svc, int reqCode) {
    Class<?> targetClass = null;
    // WEIBO and KAIXIN share one dialog. Any other service leaves targetClass null, so nothing is
    // started.
    switch (svc) {
    case FB:
      targetClass = PPFbLogin.class;
      break;
    case TWT:
      targetClass = PPTwtLogin.class;
      break;
    case WEIBO:
    case KAIXIN:
      targetClass = PPChineseSnsLogin.class;
      break;
    default:  
      break;
    }      
    if (targetClass != null) {
      Intent i = new Intent(act, targetClass);
      i.putExtra("SNS", svc.name());
      act.startActivityForResult(i, reqCode);
    }
    
  }
  /**
   * Handles only FB and TWT, and also marks the request with SNS_LOGIN_REGISTER set to "login".
   */
  public static void openSnsLoginEx(Activity act, SnsService svc, int reqCode) {
      Class<?> targetClass = null;
      switch (svc) {
      case FB:
        targetClass = PPFbLogin.class;
        break;
      case TWT:
        targetClass = PPTwtLogin.class;
        break;
      default:  
        break;
      }        
      if (targetClass != null) {
        Intent i = new Intent(act, targetClass);
        i.putExtra("SNS", svc.name());
        i.putExtra("SNS_LOGIN_REGISTER", "login");
        act.startActivityForResult(i, reqCode);
      }
      
    }
}
