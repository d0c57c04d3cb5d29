/*
 * Abstract helper for posting messages and runnables to an Android Handler. The two static
 * factories build the package-private MessageActionImpl and bind it either to a given Handler or
 * to the application's shared child handler.
 */
package com.ixlerio.ihome.callback;

import android.content.Context;
import android.os.Handler;

public abstract class IMessageAction {
    
    public static IMessageAction getInstance(Handler handler) {
        return new MessageActionImpl().setMessageHandler(handler);
    }
    
    public static IMessageAction getInstance(Context context) {
        return new MessageActionImpl().setMessageHandler(context);
    }
    
    /**
     * Both setMessageHandler overloads return the same instance, so a factory can bind the handler
     * and hand back the object in one expression.
     */
    public abstract IMessageAction setMessageHandler(Handler mHandler);
    
    public abstract IMessageAction setMessageHandler(Context context);
    
    public abstract void sendMessage(int what);
    
    public abstract void sendMessageDelay(int what,long delay);
    
    public abstract void sendMessage(int what, int arg1, int arg2);
    
    public abstract void sendMessage(int what, Object obj);
    
    public abstract void sendMessage(int what, int arg1, int arg2, Object obj);
    
    public abstract void postRunnable(Runnable action);
    
    public abstract void postRunnableDelay(Runnable action, long delay);

    public abstract void removeMessage(int what);

    public abstract void removeRunnable(Runnable action);

    public abstract void removeMsgAndRunnable(int mGetHomeRoomList, Runnable mSendGetHomeRoomListTask);
    
    public abstract boolean hasMessage(int what);
}
