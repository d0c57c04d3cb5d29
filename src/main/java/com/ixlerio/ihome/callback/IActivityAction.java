/*
 * Declares what a screen activity offers to shared code: building its UI and content view,
 * reacting to list, gallery and back-key input, and starting other activities with optional extras
 * or for a result. It also covers switching skin, handling forwarded messages, and exposing its
 * action bar, drawables, speech controller and message helper, with boolean checks for which of
 * these it has.
 */
package com.ixlerio.ihome.callback;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;

import com.ixlerio.ihome.activity.MainApplication;
import com.ixlerio.ihome.speech.ISpeechCtrlManager;
import com.ixlerio.ihome.view.ActionBarView;

public interface IActivityAction {
    
    public void initUi();
    
    public void initContentView();
    
    public void doListViewClick();
    
    public void doGalleryClick();
    
    public void doBaseKeyBack();
    
    public void JumpTo(Class<? extends Activity> activityClass);
    
    public void JumpTo(Class<? extends Activity> activityClass, Bundle bundle);
    
    public void JumpForResult(Class<? extends Activity> activityClass, int requestCode, Bundle bundle);
    
    public void onChangeTheme(int skinNum);
    
    public void handleChildMessage(Message msg) throws MainApplication.HandleMessageException;

    public ActionBarView getActionBarView();
    
    public Drawable getDrawable(int resId);
    
    public boolean isHomeIconBack();
    
    public boolean hasActionBarView();
    
    public ISpeechCtrlManager getSpeechCtrlManager();
    
    public IMessageAction getMessageAction();
    
    public boolean hasSpeechCtrl();
}
