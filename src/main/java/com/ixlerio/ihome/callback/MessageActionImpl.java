/*
 * Implements IMessageAction by wrapping a single Handler. Each send builds a Message and hands it
 * to that Handler, and the convenience overloads fill the fields they don't take with 0 or null.
 * The remove and query methods pass straight through to the Handler's own queue operations.
 */
package com.ixlerio.ihome.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixlerio.ihome.activity.MainApplication;

class MessageActionImpl extends IMessageAction {
    
    /**
     * Null until a setMessageHandler overload runs; every other method dereferences it.
     */
    private Handler mHandler;
    
    @Override
    public IMessageAction setMessageHandler(Context context) {
        // Requires the application object to be a MainApplication, otherwise the cast throws
        // ClassCastException.
        mHandler = ((MainApplication) context.getApplicationContext()).childHandler;
        return this;
    }
    
    @Override
    public IMessageAction setMessageHandler(Handler mHandler) {
        this.mHandler = mHandler;
        return this;
    }
    
    @Override
    public void sendMessage(int what) {
        sendMessage(what, 0, 0, null);
    }
    
    public void sendMessage(int what, int arg1, int arg2) {
        sendMessage(what, arg1, arg2, null);
    }
    
    public void sendMessage(int what, Object obj) {
        sendMessage(what, 0, 0, obj);
    }
    
    public void sendMessageDelay(int what, long delay){
        // Only what is set, so arg1, arg2 and obj stay at the Message defaults of 0, 0 and null.
        Message message = new Message();
        message.what = what;
        mHandler.sendMessageDelayed(message, delay);
        
    }
    public void sendMessage(int what, int arg1, int arg2, Object obj) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        mHandler.sendMessage(message);
    }
    
    @Override
    public void postRunnable(Runnable action) {
        // A zero delay still queues the runnable on the Handler rather than running it on the
        // calling thread.
        postRunnableDelay(action, 0);
    }

    @Override
    public void postRunnableDelay(Runnable action, long delay) {
        mHandler.postDelayed(action, delay);
    }

    @Override
    public void removeMessage(int what) {
        mHandler.removeMessages(what);
        
    }

    @Override
    public void removeRunnable(Runnable action) {
        mHandler.removeCallbacks(action);
        
    }

    @Override
    public void removeMsgAndRunnable(int what, Runnable action) {
        removeMessage(what);
        removeRunnable(action);
    }
    @Override
    public boolean hasMessage(int what) {
        return mHandler.hasMessages(what);
    }
}
