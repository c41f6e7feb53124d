/*
 * A popup at the bottom centre of the activity that shows the banner image and slides between
 * expanded and collapsed. The constructor sizes the window to the frame drawable and shows it at
 * once. A first window auto-collapses after a delay. A later window starts collapsed unless the
 * user last left it expanded. Clicks on the image open a link. The news and close buttons start
 * resizeView, which moves the inner view's bottom edge 30 px every 20 ms between minBottom and
 * maxBottom. isShowMode gives the direction and isSizeChanging blocks overlapping runs. Touches on
 * the popup are passed on to the activity.
 */
package com.brareno.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.CoverView;
import com.brareno.core.internal.util.Util;
import com.brareno.ui.PPImpl;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.UIHelper;
import com.brareno.ui.internal.Utility;

public class PPCoverViewWindow extends PopupWindow {
  
  /**
   * Pixels moved per animation step.
   */
  private final int PLUS = 30;
  /**
   * Milliseconds between animation steps.
   */
  private final int MOVE_TIME = 20;
  /**
   * Milliseconds before the first window collapses by itself.
   */
  private final int AUTO_HIDE_TIME = 8000;
  
  /**
   * Bottom edge of the inner view when collapsed (36 dp).
   */
  private int minBottom = 0;
  /**
   * Bottom edge when expanded, equal to the frame height.
   */
  private int maxBottom = 0;
  
  // true: show, false: hide
  private boolean isShowMode = true;
  /**
   * True while an animation chain runs. Button clicks do not start another while it is set.
   */
  private boolean isSizeChanging = false;
  /**
   * Set by either button, which cancels the pending auto-collapse.
   */
  private boolean isUserChangeThis = false;
  
  private ImageView ivFrame = null;
  private ImageView ivNews = null;
  private ImageView ivClose = null;
  private ImageView ivContent = null;
  
  /**
   * Used when no banner data exists. No tracking parameters are added in that case.
   */
  private final String defaultLinkUrl = "http://shortlink.example/home";
  private Activity parentAct = null;
  
  public PPCoverViewWindow(final Activity act, 
      View contentView, Bitmap content, boolean isFirstShow){
    
    super(contentView);

    parentAct = act;
    
    ivFrame = (ImageView)contentView.findViewById(ResourceUtil.get_id("pp_coverview_frame"));
    ivNews = (ImageView)contentView.findViewById(ResourceUtil.get_id("pp_btn_coverview_news"));
    ivClose = (ImageView)contentView.findViewById(ResourceUtil.get_id("pp_btn_coverview_close"));
    ivContent = (ImageView)contentView.findViewById(ResourceUtil.get_id("pp_coverview_content"));
    
    ivContent.setImageBitmap(content);

    int imgWidth = ivFrame.getDrawable().getIntrinsicWidth();
    int imgHeight = ivFrame.getDrawable().getIntrinsicHeight();                 
    
    setWidth(imgWidth);
    setHeight(imgHeight);
    
    minBottom = Utility.convertDpToPx(36, act.getResources());
    maxBottom = imgHeight;

    View parentView = act.getWindow().getDecorView().findViewById(android.R.id.content);
    
    DisplayMetrics dm = new DisplayMetrics();
    act.getWindowManager().getDefaultDisplay().getMetrics(dm);
    
    // Centres the window horizontally. Example: screen width 1080 and image width 600 give left
    // 240. top is the screen height minus the content view's height.
    int left = (dm.widthPixels - imgWidth) / 2;
    int top = dm.heightPixels - parentView.getHeight();
    
    showAtLocation(parentView, Gravity.NO_GRAVITY, left, top);
    
    // isShowMode starts true, so the delayed resizeView collapses the banner unless a button was
    // pressed first.
    if(isFirstShow){     
        ivContent.postDelayed(new Runnable() {
          @Override
          public void run() {
            if(!isUserChangeThis){
              isSizeChanging = true;
              resizeView(getContentView().findViewById(ResourceUtil.get_id("pp_coverview")));
            }
          } }, AUTO_HIDE_TIME);
    }else{      
      // The inner view stays invisible until, after one second, it is laid out collapsed at
      // minBottom and shown.
      if(!((PPImpl)PPImpl.getInstance()).coverViewManager.stateShowed){
        final View innerView = getContentView().findViewById(ResourceUtil.get_id("pp_coverview"));
        innerView.setVisibility(View.INVISIBLE);
        innerView.postDelayed(new Runnable() {
          @Override
          public void run() {
            isShowMode = false;
            ivNews.setVisibility(View.VISIBLE);
            ivClose.setVisibility(View.INVISIBLE);        
            
            int newBottom = minBottom;
            // Places the bottom at newBottom while keeping the view's height.
            innerView.layout(
                innerView.getLeft(), 
                newBottom - innerView.getHeight(), 
                innerView.getRight(), 
                newBottom);
            isSizeChanging = false;
            innerView.setVisibility(View.VISIBLE);
          } }, 1000);        
      }
    }

    // 이미지 클릭
    ivContent.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
        
        String linkUrl = null;
        CoverView cvdata = ((PPImpl)PPImpl.getInstance()).coverViewManager.coverViewData;
        
        // Without banner data, the default link opens and no parameters are added.
        if(cvdata == null){
          linkUrl = defaultLinkUrl;
        }else{
          linkUrl = cvdata.getMarketLnkUrl();
        }
        
        if(linkUrl != null && linkUrl.length() > 0){
          
          StringBuilder sb = new StringBuilder();
          sb.append(linkUrl);
          if(cvdata != null){
            String param1 = null;
            String param2 = null;
            String param3 = null;
            String param4 = null;
            String hashedUdid = Util.getMd5(PPCore.getInstance().getUdid());
            
            // Example result: link?coverview_id=5&from_app_id=42&to_app_id=7&ud_id=<MD5 of the
            // device id>.
            param1 = "?" + "coverview_id" + "=" + cvdata.getAppCoverviewId();
            param2 = "&" + "from_app_id" + "=" + PPCore.getInstance().getConfig().appId;
            param3 = "&" + "to_app_id" + "=" + cvdata.getAppId();
            param4 = "&" + "ud_id" + "=" + hashedUdid;
            
            sb.append(param1).append(param2).append(param3).append(param4);
          }
          UIHelper.openUrl(parentAct.getApplicationContext(), sb.toString() );
          
          // The delegate is told only when a non-empty link was opened.
          PPImpl.getInstance().getDelegate().onPopupBannerTouched();
        }
      }
    });
    
    // 이미지 펼치기
    ivNews.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
        // resizeView picks the direction from isShowMode, so this button and the close button both
        // just start the animation.
        isUserChangeThis = true;
        if(!isSizeChanging){
          isSizeChanging = true;
          resizeView(getContentView().findViewById(ResourceUtil.get_id("pp_coverview")));
        }        
        ((PPImpl)PPImpl.getInstance()).coverViewManager.stateShowed = true;
      }
    });

    // 이미지 숨기기
    ivClose.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
        isUserChangeThis = true;
        if(!isSizeChanging){
          isSizeChanging = true;
          resizeView(getContentView().findViewById(ResourceUtil.get_id("pp_coverview")));
        }
        ((PPImpl)PPImpl.getInstance()).coverViewManager.stateShowed = false;
      }
    });
    
    contentView.setOnTouchListener(new View.OnTouchListener(){
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Shifts the event from window-local coordinates by the window's left and top before
        // handing it to the activity. Returning true keeps the popup from handling it further.
        final float motionX = event.getX() + left;
        final float motionY = event.getY() + top;
        event.setLocation(motionX, motionY);
        act.dispatchTouchEvent(event);
        return true;
      }});
  }
  
  /**
   * Sets up only the PopupWindow base, so the view fields stay null.
   */
  public PPCoverViewWindow(Context ctx) {
    super(ctx);
  }
  
  /**
   * Each call moves one step and reschedules itself. When the target edge is reached, it flips
   * isShowMode, clears isSizeChanging and swaps the button visibility. Clamping ensures the
   * exact-equality stop is hit. Example with max 300 and min 108: 300, 270, ..., 120, then 108
   * (clamped), then stop.
   */
  public void resizeView(final View coverView){

    int newBottom = 0;
    int curBottom = coverView.getBottom();
    
    if(!isShowMode){
      // hide -> show
      
      if(curBottom == maxBottom){
        isShowMode = true;
        isSizeChanging = false;
        ivNews.setVisibility(View.INVISIBLE);
        ivClose.setVisibility(View.VISIBLE);         
        return;
      }
      
      newBottom = curBottom + PLUS;
      if(newBottom > maxBottom){
        newBottom = maxBottom; 
      }   
    }else{
      // show -> hide
      if(minBottom == curBottom){
        isShowMode = false;
        isSizeChanging = false;
        ivNews.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.INVISIBLE);      
        return;
      }    
      newBottom = curBottom - PLUS;
      if(newBottom < minBottom){
        newBottom = minBottom;
      }    
    }
    
    coverView.layout(
        coverView.getLeft(), 
        newBottom - coverView.getHeight(), 
        coverView.getRight(), 
        newBottom);
    
    ivFrame.postDelayed(new Runnable() {
      @Override
      public void run() {
        resizeView(coverView);
      } }, MOVE_TIME);
  }
  
  /**
   * Called by the manager when the banner download finishes.
   */
  public void setContentImage(Bitmap image){
    ivContent.setImageBitmap(image);
  }
  
  public Activity getParentActivity(){
    return parentAct;
  }
  
  
}
