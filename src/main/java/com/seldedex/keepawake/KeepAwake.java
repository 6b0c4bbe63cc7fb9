/*
 * Lets JavaScript, under the module name KeepAwakeAndroid, read and change the current activity's
 * keep-screen-on window flag. Reads test the flag bit directly in the window attributes. Writes
 * are posted to the UI thread, so a read made right after a write may still see the old value.
 */
package com.seldedex.keepawake;

import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class KeepAwake extends ReactContextBaseJavaModule {

    public KeepAwake(ReactApplicationContext context) {
      super(context);
    }

    @ReactMethod
    public void getKeepScreenOn(Promise promise){
        if(getFlagKeepScreenOn()) {
          // The state is resolved as the string true or false, not as a boolean.
          promise.resolve("true");
        } else {
          promise.resolve("false");
        }
    }

    @ReactMethod
    public void setKeepScreenOn(boolean keepScreen) {
        // Only when the flag is off and false is requested is nothing posted; in every other case
        // the requested value is applied.
        if(getFlagKeepScreenOn()){
          this.setFlagKeepScreenOn(keepScreen);
        }else{
          if(keepScreen){this.setFlagKeepScreenOn(true);}
        }
    }

  boolean getFlagKeepScreenOn(){
      return ((getCurrentActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)!=0);
  }

  void setFlagKeepScreenOn(final boolean keepScreen){
        getCurrentActivity().runOnUiThread(new Runnable(){
          @Override
            public void run(){
              // The activity is looked up again inside the runnable, at the time it runs on the UI
              // thread.
              final Window window = getCurrentActivity().getWindow();
              if(keepScreen){
                  window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
              }else{
                  window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
              }
          }
        });
  }

    @Override
    public String getName() {
        return "KeepAwakeAndroid";
    }
}
