/*
 * Shows a live camera stream on a SurfaceView and turns touches and button taps into camera
 * commands sent over JNI. startPlaySurfaceView connects a native device handle (conn) on a
 * background thread and starts a session that receives this activity as its ColorArray callback.
 * Through that callback dimensionChanged sizes the bitmap and pixel buffer, getColorBuffer hands
 * out the buffer, and frameReady paints it letterboxed. Creating, connecting and destroying conn
 * are serialized by connLock, while touch, button and timer code read conn without it.
 * dimensionChanged must run before frameReady, because frameReady draws from the buffers it
 * allocates.
 */
package com.ixlerio.ihome.activity.childActivity;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixlerio.customview.ui.CustomToast;
import com.ixlerio.ihome.R;
import com.ixlerio.ihome.camera.CameraInfo;
import com.ixlerio.ihome.util.LogUtil;
import com.ixlerio.netsdk.ColorArray;
import com.ixlerio.netsdk.JNI;

import java.nio.IntBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class MonitorTTActivity extends MonitorAbstractActivity implements ColorArray, View.OnClickListener  {
    private final String TAG                = MonitorTTActivity.class.getSimpleName();
    /** 缩放开关 true==开启缩放功能 **/
    private final boolean mbScale           = true;

    private LinearLayout ctrlGroup;
    private Button cruiseButton;
    private Button flipHorButton;
    private Button flipVerButton;
    private Button snapshotButton;

    private LinearLayout ctrlGroupLand;
    private Button cruiseButtonLand;
    private Button flipHorButtonLand;
    private Button flipVerButtonLand;
    private Button snapshotButtonLand;

    private SurfaceView surfaceView;
    private SurfaceHolder mHolder;

    /**
     * Set on ACTION_DOWN and cleared after one PTZ move is sent, so each touch sends at most one
     * move command.
     */
    private boolean mbDrag;
    /**
     * mTgtW/H/X/Y hold the letterboxed target rectangle on the surface, computed in
     * dimensionChanged.
     */
    private int mTgtW;
    private int mTgtH;
    private int mTgtX;
    private int mTgtY;

    private int mPicWidth;
    private int mPicHeight;
    private Rect mSrcR;
    private RectF mDstR;
    private IntBuffer mBmpBuffer;
    private int[] mColors;
    private Bitmap mBmp;
    /**
     * Pixels per centimetre; a drag shorter than this on both axes sends nothing.
     */
    private float minimumDelta;
    /**
     * Counts dimensionChanged calls; once above 1, frameReady clears the whole canvas so pixels
     * left from an earlier layout are painted over.
     */
    private int mInvalidCnt    = 0;

    /**
     * Drag reference point. mT0 is reset after each command, while mC0 keeps the touch-down time.
     */
    private float mX0;
    private float mY0;
    private long mT0;
    private long mC0;

    /**
     * Runs the delayed PTZ stop tasks.
     */
    private final Timer timer	= new Timer();
    /**
     * Native device handle; 0 means no device exists.
     */
    private int conn	= 0;
    private final Object connLock = new Object();

    @Override
    public void initContentView(){
        setContentView(R.layout.monitor_sv);
    }

    @Override
    public void initUi() {
        getIntentData();

        surfaceView       = (SurfaceView) findViewById(R.id.surfaceview);
        mHolder           = surfaceView.getHolder();
        surfaceView.setOnTouchListener(surfaceListener);

        initPortCtrlUI();
        initLandCtrlUI();

        Configuration config = getResources().getConfiguration();
        initRotationUI(config);
    }

    /**
     * 获取设备信息和设备的dpi
     */
    private void getIntentData(){
        // Holds the host, port, credentials and stream index that startPlaySurfaceView uses.
        mCamInfo = (CameraInfo) getIntent().getSerializableExtra("camera");

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // xdpi divided by 2.54 gives pixels per centimetre; for example, 320 dpi gives about 126
        // px.
        minimumDelta = (float)(dm.xdpi / 2.54);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initRotationUI(newConfig);
        // Tears down the stream and reconnects it after the layout switch.
        stopPlaySurfaceView();
        startPlaySurfaceView();
    }

    @Override
    public void onClick(View v) {
        // Buttons of both orientation groups run the same action.
        if (v == cruiseButton || v == cruiseButtonLand){
            cruise();
        }else if (v == flipHorButton || v == flipHorButtonLand){
            horizontalRotation();
        }else if (v == flipVerButton || v == flipVerButtonLand){
            verticalRotation();
        }else if (v == snapshotButton || v == snapshotButtonLand){
            snapshot();
        }
    }

    @Override
    public void initPortCtrlUI() {
        ctrlGroup       = (LinearLayout)    findViewById(R.id.ctrl_group);
        cruiseButton    = (Button)          findViewById(R.id.cruise);
        flipHorButton   = (Button)          findViewById(R.id.flip_hor);
        flipVerButton   = (Button)          findViewById(R.id.flip_ver);
        snapshotButton  = (Button)          findViewById(R.id.snapshot);

        cruiseButton.setOnClickListener(this);
        flipHorButton.setOnClickListener(this);
        flipVerButton.setOnClickListener(this);
        snapshotButton.setOnClickListener(this);
        /** 设置巡航状态, false:停止状态; true:巡航状态 **/
        cruiseButton.setTag(false);
    }

    @Override
    public void initLandCtrlUI() {
        ctrlGroupLand   = (LinearLayout) findViewById(R.id.ctrl_group_land);
        cruiseButtonLand    = (Button) findViewById(R.id.cruise_land);
        flipHorButtonLand   = (Button) findViewById(R.id.flip_hor_land);
        flipVerButtonLand   = (Button) findViewById(R.id.flip_ver_land);
        snapshotButtonLand  = (Button) findViewById(R.id.snapshot_land);

        cruiseButtonLand.setOnClickListener(this);
        flipHorButtonLand.setOnClickListener(this);
        flipVerButtonLand.setOnClickListener(this);
        snapshotButtonLand.setOnClickListener(this);
        /** 设置巡航状态, false:停止状态; true:巡航状态 **/
        cruiseButtonLand.setTag(false);
    }

    @Override
    public void initRotationUI(Configuration newConfig) {
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
            /** 横屏 **/
            getActionBarView().setActionBarShow(false);
            ctrlGroup.setVisibility(View.GONE);
            ctrlGroupLand.setVisibility(View.VISIBLE);
        }else{
            /** 竖屏 **/
            getActionBarView().setActionBarShow(true);
            ctrlGroupLand.setVisibility(View.GONE);
            ctrlGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initSDK() {}

    @Override
    public void uninitSDK() {}

    /** 声音播放 **/
    @Override
    protected void listenin() {

    }

    /** 声音采集 **/
    @Override
    protected void speakout() {

    }

    @Override
    public void cruise() {
        if (cruiseButton != null && cruiseButtonLand != null){
            // Only the portrait tag is read; the landscape tag is written the same value so both
            // groups agree. For example, tag false calls startCruise and both tags become true.
            boolean ctrlflag = Boolean.parseBoolean(String.valueOf(cruiseButton.getTag()));
            if (ctrlflag){
                JNI.stopCruise(conn);
            }else{
                JNI.startCruise(conn);
            }
            cruiseButton.setTag(!ctrlflag);
            cruiseButtonLand.setTag(!ctrlflag ? true : false);
        }
    }

    @Override
    public void horizontalRotation() {
        // Toggles bit 0 of the rotation value read from the device at connect; for example, 0
        // becomes 1.
        rotation ^= 1;
        JNI.setRotation(conn, rotation);
    }

    @Override
    public void verticalRotation() {
        // Toggles bits 0 and 1; for example, 1 becomes 2.
        rotation ^= 3;
        JNI.setRotation(conn, rotation);
    }

    @Override
    protected void snapshot() {
        // mBmp holds the last frame copied in frameReady and is null before the first
        // dimensionChanged.
        saveSnapshot(mBmp);
    }

    @Override
    protected void showErrToast(int errCode) {
        String errMsg = getString(R.string.hint_connect_fail);
        // Codes 401 and 6 share one message; any code not listed keeps the generic connect-failure
        // text.
        switch(errCode){
            case 1:
                errMsg	= getString(R.string.hint_neterror);
                break;
            case 4:		//  unknown host
                errMsg	= getString(R.string.monitor_result_unknow_host);
                break;
            case 5:		//  no such host
                errMsg = getString(R.string.monitor_result_no_such_host);
                break;
            case 401: 	//	401 Unauthorized
            case 6:
                errMsg = getString(R.string.monitor_result_error_userinfo);
                break;
            default:
                break;
        }

        CustomToast.showToast(this, errMsg, 1, true);
    }

    @Override
    public void startPlaySurfaceView() {
        // Message 101 here is always followed by message 100 in the finally block, whatever the
        // outcome.
        getMessageAction().sendMessage(101);
        new Thread(){
            @Override
            public void run() {
                try {
                    // The lock is held for the whole connect, so stopPlaySurfaceView waits until
                    // it finishes rather than destroying a handle mid-connect.
                    synchronized (connLock) {
                    // Reuses an existing handle and only creates one when conn is 0.
                    if (MonitorTTActivity.this.conn == 0){
                        MonitorTTActivity.this.conn	= JNI.createDevice();
                    }

                    LogUtil.log(TAG,"conn=" + MonitorTTActivity.this.conn + ",host=" + mCamInfo.host + ",port=" + mCamInfo.port
                            + ",username=" + mCamInfo.username + ",istream=" + mCamInfo.istream);
                    /** 连接网络 **/
                    int err	= JNI.connectDevice(MonitorTTActivity.this.conn, mCamInfo.host, mCamInfo.port, mCamInfo.username, mCamInfo.password);
                    LogUtil.log(TAG, "startPlaySurfaceView:err="+err);

                    // On success the session calls back into this activity, and rotation is read
                    // from the device so later XOR flips start from its current value.
                    if (err == 0){
                        JNI.startSession(MonitorTTActivity.this.conn, mCamInfo.istream, MonitorTTActivity.this);
                        MonitorTTActivity.this.rotation	= JNI.getRotation(MonitorTTActivity.this.conn);
                        LogUtil.log(TAG, "startPlaySurfaceView:rotation="+ MonitorTTActivity.this.rotation);
                    }else{
                        // On failure the handle is destroyed and reset to 0, so the next start
                        // creates a fresh one.
                        if (MonitorTTActivity.this.conn != 0){
                            JNI.destroyDevice(MonitorTTActivity.this.conn);
                            MonitorTTActivity.this.conn	= 0;
                        }
                        showErrToast(err);
                    }
                    }
                }catch(Exception e){
                    // Exceptions are only printed; the finally block still sends message 100.
                    e.printStackTrace();
                }finally{
                    getMessageAction().sendMessage(100);
                }
            }
        }.start();
    }

    @Override
    public void stopPlaySurfaceView() {
        LogUtil.log(TAG, "stopPlaySurfaceView:conn=" + conn);

        synchronized (connLock) {
        // The session is stopped before the device is destroyed, and conn returns to 0 so a
        // repeated stop does nothing.
        if (conn != 0){
            JNI.stopSession(conn);
            JNI.destroyDevice(conn);
            conn	= 0;
            // Reset content
            Canvas c = mHolder.lockCanvas();
            if (c != null) {
                c.drawColor(Color.BLACK);
                mHolder.unlockCanvasAndPost(c);
            }
        }
        }
    }

    @Override
    public boolean dimensionChanged(int width, int height) {

        boolean result = false;

        this.mPicWidth	= width;
        this.mPicHeight	= height;

        int w = surfaceView.getRight() - surfaceView.getLeft();
        int h = surfaceView.getBottom() - surfaceView.getTop();

        // 比较宽高比: 图像比视图更宽时按宽度适配, 否则按高度适配
        if((long) this.mPicWidth * h > (long) w * this.mPicHeight) {
            mTgtX = 0;
            mTgtW = w;
            mTgtH = this.mPicHeight*w/this.mPicWidth;
            mTgtY = (h - mTgtH)/2;
        }else{
            mTgtY = 0;
            mTgtH = h;
            mTgtW = this.mPicWidth*h/this.mPicHeight;
            mTgtX = (w - mTgtW)/2;
        }

        if(mbScale) {
            //设置为true,以FIT_CENTER适应窗口方式创建位图
            this.mBmp	= Bitmap.createBitmap(this.mPicWidth, this.mPicHeight, Bitmap.Config.ARGB_8888);
            // One int per picture pixel; the wrapped IntBuffer shares this array, so frameReady
            // copies whatever the native side writes into it.
            this.mColors	= new int[width * height];
            this.mBmpBuffer = IntBuffer.wrap(mColors);
        }

        /** 设置源区域和目标区域 **/
        if(this.mSrcR == null) {
            this.mSrcR	= new Rect();
            this.mDstR	= new RectF();
        }

        this.mSrcR.top		= 0;
        this.mSrcR.left		= 0;
        this.mSrcR.right	= this.mPicWidth;
        this.mSrcR.bottom	= this.mPicHeight;
        this.mDstR.left		= this.mTgtX;
        this.mDstR.top		= this.mTgtY;
        this.mDstR.right	= this.mTgtX + this.mTgtW;
        this.mDstR.bottom	= this.mTgtY + this.mTgtH;

        this.mInvalidCnt++;

        // Returns true once a pixel buffer exists.
        result = this.mColors != null;

        return result;
    }

    @Override
    public int[] getColorBuffer() {
        // Returns null until dimensionChanged has allocated the buffer.
        return mColors;
    }

    @Override
    public void frameReady() {
        // Put image into canvas
        Canvas canvas	= mHolder.lockCanvas();

        if(canvas != null) {
            if(this.mInvalidCnt > 1) {
                canvas.drawRGB(0,0,0);
            }

            if(this.mbScale) {
                // copyPixelsFromBuffer advances the buffer position, so without the rewind the
                // next frame would read from the end.
                this.mBmpBuffer.rewind();
                this.mBmp.copyPixelsFromBuffer(this.mBmpBuffer);
                final Rect r = new Rect();
                r.left	= (int)this.mDstR.left;
                r.right = (int)this.mDstR.right;
                r.top	= (int)this.mDstR.top;
                r.bottom= (int)this.mDstR.bottom;
                // Clipping to the target rectangle limits the black fill to the picture area, and
                // drawBitmap scales the full bitmap into mDstR.
                canvas.clipRect(r);
                canvas.drawRGB(0, 0, 0);
                canvas.drawBitmap(mBmp, null, mDstR, null);
            }

            mHolder.unlockCanvasAndPost(canvas);
        }
    }

    @Override
    public void onProgress(int thousandth, int milliseconds) {}

    /**
     * Each touch sends at most one PTZ move, when the drag first passes the size threshold;
     * lifting the finger may then send a stop command.
     */
    private final View.OnTouchListener surfaceListener	= new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            boolean result	= false;
            if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                if (mbDrag)
                {
                    float x = event.getX();
                    float y = event.getY();
                    // Moves under a centimetre on both axes are consumed without clearing mbDrag,
                    // so the drag keeps being checked until it passes the threshold.
                    if(Math.abs(x - mX0) < minimumDelta && Math.abs(y - mY0) < minimumDelta)return true;
                    // 微小偏移视为在该方向上未移动
                    if(Math.abs(x - mX0) < minimumDelta/10.0)
                    {
                        x = mX0;
                    }
                    if(Math.abs(y - mY0) < minimumDelta/10.0)
                    {
                        y = mY0;
                    }
                    int act	= -1;
                    // The action runs opposite to the finger: a move right (x grows) sends a LEFT
                    // action, and a move down (y grows) sends an UP action.
                    if(x > mX0)
                    {
                        if(y > mY0)act	= JNI.PTZACTION.PTZ_MOVE_UPLEFT.ordinal();
                        else if(y < mY0)act	= JNI.PTZACTION.PTZ_MOVE_DOWNLEFT.ordinal();
                        else act	= JNI.PTZACTION.PTZ_MOVE_LEFT.ordinal();
                    }
                    else if(x < mX0)
                    {
                        if(y > mY0)act	= JNI.PTZACTION.PTZ_MOVE_UPRIGHT.ordinal();
                        else if(y < mY0)act	= JNI.PTZACTION.PTZ_MOVE_DOWNRIGHT.ordinal();
                        else act	= JNI.PTZACTION.PTZ_MOVE_RIGHT.ordinal();
                    }
                    else if(y > mY0)
                    {
                        act	= JNI.PTZACTION.PTZ_MOVE_UP.ordinal();
                    }
                    else if(y < mY0)
                    {
                        act	= JNI.PTZACTION.PTZ_MOVE_DOWN.ordinal();
                    }
                    else return true;

                    final long t = System.currentTimeMillis();
                    long dt = t - mT0;
                    // Guards against division by zero when the move comes in the same millisecond
                    // as the reference time.
                    if(dt == 0)dt = 1;

                    // Speed is pixels per millisecond times 200, capped at 100; for example, 150
                    // px in 100 ms gives 300, capped to 100, and 30 px in 200 ms gives 30.
                    int spdX = Math.abs((int)((x - mX0)*200/dt));
                    int spdY = Math.abs((int)((y - mY0)*200/dt));
                    if(spdX > 100)spdX = 100;
                    if(spdY > 100)spdY = 100;
                    JNI.ptzControl(conn, act, spdX, spdY);

                    mX0	= x;
                    mY0	= y;
                    mT0	= t;

                    mbDrag	= false;
                }
                result	= true;
            }
            else if(event.getAction() == MotionEvent.ACTION_DOWN)
            {
                mbDrag	= true;
                mX0	= event.getX();
                mY0	= event.getY();
                mT0	= System.currentTimeMillis();
                mC0	= System.currentTimeMillis();
                result	= true;
            }
            else if(event.getAction() == MotionEvent.ACTION_UP)
            {
                // If more than 300 ms have passed since the last command (or the touch-down), stop
                // at once. Otherwise, if the touch lasted over 120 ms, schedule a stop 600 ms
                // later; shorter taps send nothing.
                if(System.currentTimeMillis() - mT0 > 300)
                {
                    JNI.ptzControl(conn, 0, 0,0);
                }
                else if(System.currentTimeMillis() - mC0 > 120)timer.schedule(new PTZStopTask(), 600);
                result	= true;
            }

            return result;
        }
    };

    /**
     * Runs on the Timer thread and reads conn when it fires, so it uses whatever handle exists at
     * that moment.
     */
    private class PTZStopTask extends TimerTask
    {
        @Override
        public void run()
        {
            JNI.ptzControl(conn, 0, 0,0);
        }
    }
}
