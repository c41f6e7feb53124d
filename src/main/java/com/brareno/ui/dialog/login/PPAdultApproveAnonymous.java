/*
 * Same adult verification screen with only a different login-button label; the click listener set
 * by the superclass stays on that button.
 */
package com.brareno.ui.dialog.login;

import android.os.Bundle;
import android.widget.Button;

import com.brareno.ui.internal.ResourceUtil;

public class PPAdultApproveAnonymous extends PPAdultApprove {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    loginBtn = (Button) findViewById(ResourceUtil.get_id("pp_diag_signup_loginBtn"));
    loginBtn.setText(ResourceUtil.get_string("pp_adult_anony_login"));
  }
}
