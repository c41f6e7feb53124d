/*
 * A compound input row made of an optional label, an EditText, two check icons and a progress bar,
 * inflated from pp_diag_edititem. The constructor reads the text, hint and textSize attributes
 * from XML. A text watcher keeps status at EMPTY or NON_EMPTY. DefaultOnClickListener clears the
 * text only when it is NON_EMPTY. Getters expose the child views so callers can drive the icons
 * and the loading indicator.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

public class PPDialogEditItem extends RelativeLayout{
  TextView label = null;
  EditText edit = null;
  ImageView iv_ok = null;
  ImageView iv_no = null;
  ProgressBar loading = null;
  EditStatus status = null;
  /**
   * All four statuses carry the same drawable id.
   */
  enum EditStatus{
    EMPTY( ResourceUtil.get_drawable("pp_diag_edititem_icon_blank")),
    NON_EMPTY( ResourceUtil.get_drawable("pp_diag_edititem_icon_blank")),
    ERROR( ResourceUtil.get_drawable("pp_diag_edititem_icon_blank")),
    OK( ResourceUtil.get_drawable("pp_diag_edititem_icon_blank"));

    int resId;

    EditStatus(int resId) {
      this.resId = resId;
    }
  }
  
  public class DefaultOnClickListener implements View.OnClickListener {
    public void onClick(View v) {
      // Only NON_EMPTY acts. Clearing the text makes the watcher set status back to EMPTY.
      switch (status) {
        case NON_EMPTY:
          edit.setText("");
          break;
        case EMPTY:
        case ERROR:
        case OK:
      }
    }
  }  

  public PPDialogEditItem(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(ResourceUtil.get_layout("pp_diag_edititem"), this, true);
    String labelStr = Utility.getString(getResources(), attrs, "text");
    String hintStr = Utility.getString(getResources(), attrs, "hint");
    String textSize = Utility.getString(getResources(), attrs, "textSize");

    // The container itself takes no focus. A click on it moves focus to the EditText instead.
    setFocusable(false);

    label = (TextView) findViewById(ResourceUtil.get_id("diag_tv1"));
    edit = (EditText) findViewById(ResourceUtil.get_id("diag_et1"));
    
    iv_ok = (ImageView) findViewById(ResourceUtil.get_id("diag_iv_check_ok"));
    iv_no = (ImageView) findViewById(ResourceUtil.get_id("diag_iv_check_no"));
    loading = (ProgressBar) findViewById(ResourceUtil.get_id("pp_edit_prog"));
    
    status = EditStatus.EMPTY;
    
    // With no label text, the label is removed from the layout entirely.
    if (labelStr == null || labelStr.length() < 1) {
      removeView(label);
    } else {
      label.setText(labelStr);
      label.setVisibility(View.VISIBLE);
    }
    edit.setHint(hintStr);
    if (textSize != null) {
      // The last two characters (the unit) are dropped and the number is applied as sp. Example:
      // "14sp" becomes 14. Any unit is treated as sp, and a non-numeric value makes parseFloat
      // throw.
      edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, Float.parseFloat(textSize.substring(0, textSize.length() - 2)));
    }
    setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        edit.requestFocus();
      }
    });

    edit.addTextChangedListener(new TextWatcher() {

      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Runs after every edit. It only records status and does not change the icons.
      public void afterTextChanged(Editable s) {
        if (s.length() < 1) {
          setStatus(EditStatus.EMPTY);
        } else {
          setStatus(EditStatus.NON_EMPTY);
        }
      }
    });
  }

  /**
   * Stores the value only. ERROR and OK are set here by callers.
   */
  public void setStatus(EditStatus status) {
    this.status = status;
  }

  /**
   * @return {@link EditText} object allocated in this hybrid layout.
   */
  public EditText getEdit() {
    return edit;
  }

  public TextView getLabel() {
    return label;
  }
  
  public ImageView getIconOK(){
    return iv_ok;
  }
  
  public ImageView getIconNO(){
    return iv_no;
  }
  
  public ProgressBar getLoading(){
    return loading;
  }
  
  /**
   * Returns the current text, or an empty string when nothing is typed.
   */
  public String getEditVal(){
    return edit.getEditableText().toString();
  }
}
