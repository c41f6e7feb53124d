/*
 * Fetches the popup banner and owns the single popup window that shows it. The constructor runs
 * init, which loads a default image and, unless the banner type is NONE, posts a banner request to
 * the core handler. On success, the banner image is downloaded and swapped into any open window.
 * Each activity calls setPopupBannerVisible to create, move or remove the window. createWindow
 * asks checkCoverViewCanPopuped, which allows a popup while the data is still loading. Once the
 * data is in, it allows one only for a banner of another app whose exclude list does not contain
 * this app.
 */
package com.brareno.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.PPConfig;
import com.brareno.core.internal.ImageGetter;
import com.brareno.core.internal.PPCore;
import com.brareno.core.internal.model.CoverView;
import com.brareno.core.internal.model.CoverViewWrapper;
import com.brareno.core.internal.model.ImageCallbackAdapter;
import com.brareno.ui.internal.ResourceUtil;
import com.brareno.ui.internal.Utility;

public class CoverViewManager {
  public PPCoverViewWindow coverViewWindow = null;
  public CoverView coverViewData = null;
  public Bitmap coverViewImage = null;
  /**
   * Set on both success and error. Until it is set, checkCoverViewCanPopuped answers true.
   */
  private boolean coverViewDataCallCompleted = false;
  /**
   * Passed to the window as isFirstShow, so only the first window created auto-collapses after its
   * delay. Later windows start collapsed unless stateShowed is set.
   */
  private boolean stateFirst = true;
  /**
   * Written by the window's expand and close buttons. It records whether the user last left the
   * banner expanded.
   */
  public boolean stateShowed = false;
  
  public CoverViewManager(){
    init();
  }
  
  public void init(){    

    // Gives a window created before the download finishes an image to show.
    coverViewImage = 
        BitmapFactory.decodeResource(PPCore.getInstance().getCtx().getResources(), ResourceUtil.get_drawable("pp_coverview_default"));
    final PPConfig.PopupBannerType type = PPCore.getInstance().getConfig().optionalConfig.popupBannerType;
    if(type != PPConfig.PopupBannerType.NONE){
      PPCore.getInstance().getHandler().post(new Runnable() {
        public void run() {
          
          String bannerType = PPCore.getInstance().getConfig().optionalConfig.popupBannerType.toString();
          PPCore.getInstance().getPopupBanner(bannerType, new ApiCallbackAdapter<CoverViewWrapper>() {

            @Override
            public void onError(Throwable e) {
              coverViewDataCallCompleted = true;
              Utility.Log.d("pplus", "getPopupBanner error: " + e.toString());
            }

            @Override
            public void onSuccess(CoverViewWrapper result) {
              coverViewData = result.getCoverViewData();
              coverViewDataCallCompleted = true;
              
              if(coverViewData != null){
                String url = coverViewData.getImgPath1();
                if(url != null && url.length()  > 0){
                  // Adds the app id as from_app. For example, appId 42 yields "...&from_app=42".
                  url += "&from_app=";
                  url += Long.toString(PPCore.getInstance().getConfig().appId);
                  ImageGetter.getImage(new ImageCallbackAdapter() {                    
                    @Override
                    public void onLoad(Bitmap content) {
                      // Stored even when no window exists, so the next window created uses the
                      // downloaded image.
                      coverViewImage = content;
                      try{
                        // Checked again because the banner data is now known. A window for a
                        // banner that is not allowed keeps its old image.
                        if(coverViewWindow != null && checkCoverViewCanPopuped()){
                          coverViewWindow.setContentImage(coverViewImage);
                        }
                      }catch(Exception e){
                      }
                    }

                    @Override
                    public void onError(Throwable e) {
                      Utility.Log.d("pplus", "coverview image download error: "+e.toString());
                    }}, url, false);    
                }
              }
            }});
        }});
    }
  }

  /**
   * If visible and there is no window, one is created. If the activity class matches, the window
   * is rebuilt only when the old parent is finishing. If the class differs, the window moves to
   * the new activity. Not visible removes it. Nothing happens when the type is NONE.
   */
  public void setPopupBannerVisible(Activity act, boolean visible){
    
    PPConfig.PopupBannerType type = PPCore.getInstance().getConfig().optionalConfig.popupBannerType;
    if(type != PPConfig.PopupBannerType.NONE){
      // 창을 생성해야할때
      if(visible){
        // 최초에 창이 없는경우 -> 생성
        if(coverViewWindow == null){
            createWindow(act);
        }else{
          // Compares class names, so a new instance of the same activity class keeps the existing
          // window unless the old instance is finishing.
          if(act.getClass().getName().equals(coverViewWindow.getParentActivity().getClass().getName())){
            // 이미 창이 있는데... 이전에 하던 액티비티가 finishing 상태이다? -> 창을 새로 생성
            if(coverViewWindow.getParentActivity().isFinishing()){
              // The old window is dismissed and the field cleared first, because createWindow
              // does nothing while one exists.
              destroyWindow();
              createWindow(act);
            }
          }else{
            // 창이 이미 있지만 가야할 액티비티가 다른 경우 -> 창을 죽이고 가야할 액티비티를 바로 넣어준다.
            destroyWindow();
            createWindow(act);
          } 
        }
      }else{
        // 창 죽이기
        destroyWindow();
      }
    }
  }
  
  /**
   * The field is cleared in finally, so even if dismiss throws, a later createWindow can build
   * again.
   */
  private void destroyWindow(){
    if(coverViewWindow != null){
      try{
        coverViewWindow.dismiss();
      }catch(Exception e){
      }finally{
        coverViewWindow = null;
      }
    }
  }

  /**
   * Whether the cover view may pop up; true while the banner data is still loading.
   */
  private boolean checkCoverViewCanPopuped(){
    // After loading finishes, this returns false in three cases: no data (error or empty result),
    // the banner's app id equals this app's, or this app is in the exclude list.
    if(coverViewDataCallCompleted){
      boolean canPopup = false;
      if(coverViewData == null){return false;}
      long appId = coverViewData.getAppId();
      if(appId == PPCore.getInstance().getConfig().appId){
        canPopup = false;
      }else{
        if(isAmIExcludeApp()){
          canPopup = false;
        }else{
          canPopup = true;
        }
      }
      return canPopup;
    }else{
      return true;
    }

  }
  
  private void createWindow(Activity act){
    
    // 최초에 창이 없는경우 -> 생성
    if(coverViewWindow == null){
      // When the popup is refused, coverViewWindow stays null, so the next visible call tries
      // again.
      if(checkCoverViewCanPopuped()){
        View baseView = LayoutInflater.from(act.getApplicationContext()).inflate(ResourceUtil.get_layout("pp_popup_coverview"), null);      
        coverViewWindow = new PPCoverViewWindow(act, baseView, coverViewImage, stateFirst);
        // Cleared only once a window actually exists, so a refused attempt keeps the first-show
        // behaviour.
        stateFirst = false;
      }
    }    
  }
  
  /**
   * Spaces are removed and the list is split on commas, then each entry is matched exactly.
   * Example: "12, 42" with own id 42 gives ["12","42"] and returns true.
   */
  private boolean isAmIExcludeApp(){
    String excludeApps = coverViewData.getExcludeApps();
    String myId = Long.toString(PPCore.getInstance().getConfig().appId);
    boolean ret = false;

    String[] ar = excludeApps.replace(" ", "").split(",");
    for(String s : ar){
      if(myId.equals(s)){
        ret = true; break;
      }
    }
    
    return ret;
  }
}
