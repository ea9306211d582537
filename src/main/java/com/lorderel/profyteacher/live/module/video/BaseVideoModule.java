/*
 * Base video module for a live class: it wires three toolbar icons (refresh, remote playback
 * volume, AI noise reduction) to a VideoManager that subclasses provide. While no other
 * participant is marked present, each icon only shows a toast. init reads the access token and
 * registers with EventBus, and destroy unregisters, so init must run before destroy. Refresh and
 * destroy both leave the channel and destroy the RTC engine. Refresh then posts RefreshLiveAction,
 * while destroy uploads the SDK log file instead.
 */
package com.lorderel.profyteacher.live.module.video;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseModule;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.eventbus.RefreshLiveAction;
import com.lorderel.profyteacher.entity.eventbus.SendOpenWhiteAction;
import com.lorderel.profyteacher.live.utils.VideoManager;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.UpLoadLogRequest;
import com.lorderel.profyteacher.utils.SPUtils;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.view.dialog.CommonAlertDialog;

import io.agora.rtc.RtcEngine;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * <p>
 * 视频模块基类
 */

public class BaseVideoModule extends BaseModule {
    //token
    private String token = "";
    //麦克风相关
    protected int currentVoice = 1;
    /**
     * Noise-reduction state behind the icon; it is cleared by refresh and autoCloseJiangzao and
     * changed only through the confirm button of a dialog.
     */
    protected boolean isOpenJiangzao = false;
    /**
     * Gates all three toolbar actions; refresh resets it to false.
     */
    protected boolean isHaveOtherPeople = false;

    /**
     * Not assigned in this class. leaveAndDestroy checks it for null, but the click handlers,
     * onAction and autoCloseJiangzao call it directly.
     */
    protected VideoManager mVideoManager;
    protected int netWorkType;
    //UI
    private ImageView mRefreshIv;//刷新
    private ImageView mRemoteVoiceIv;//外放音量
    private ImageView mRemoteJiangZaoIv;//降噪



    public BaseVideoModule(Activity context) {
        super(context);
    }

    public BaseVideoModule(Activity context, ViewGroup viewGroup, LiveInfo liveInfo) {
        super(context, viewGroup, liveInfo);
    }

    @Override
    public void init() {
        super.init();
        // The token is captured once here and used later by uploadLog during destroy.
        token=SPUtils.getPersonInfo().getAccessToken();
        // Registration is paired with the unregister call in destroy and makes onAction receive
        // SendOpenWhiteAction events.
        EventBus.getDefault().register(this);
        mRefreshIv=findViewById(R.id.live_white_refresh_bt);
        mRemoteVoiceIv=findViewById(R.id.live_remote_tools_voice_iv);
        mRemoteJiangZaoIv=findViewById(R.id.live_remote_tools_jiangzao_iv);

        mRefreshIv.setOnClickListener(this);
        mRemoteVoiceIv.setOnClickListener(this);
        mRemoteJiangZaoIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.live_white_refresh_bt:
                if(!isHaveOtherPeople){
                    ToastUtils.makeShortToast("对方未进入课堂");
                    return;
                }else {
                    // refreshLive runs first, then refresh() resets local state, tears down the
                    // channel and engine, and posts RefreshLiveAction.
                    mVideoManager.refreshLive();
                    refresh();
                }
                break;
            case R.id.live_remote_tools_voice_iv:
                if(!isHaveOtherPeople){
                    ToastUtils.makeShortToast("对方未进入课堂");
                    return;
                }
                // Cycles the level 1→2→3→4→1, with the icon tracking the level. For example, from
                // 3 a click gives 4 and setVoice(400), and the next click wraps to 1 and
                // setVoice(100).
                if (currentVoice==1){
                    currentVoice++;
                    mRemoteVoiceIv.setImageResource(R.drawable.live_voice_2);
                }else if(currentVoice==2){
                    currentVoice++;
                    mRemoteVoiceIv.setImageResource(R.drawable.live_voice_3);
                }else if(currentVoice==3){
                    currentVoice++;
                    mRemoteVoiceIv.setImageResource(R.drawable.live_voice_4);
                }else {
                    currentVoice=1;
                    mRemoteVoiceIv.setImageResource(R.drawable.live_voice_1);
                }
                mVideoManager.setVoice(currentVoice*100);
                ToastUtils.makeShortToast("音量设置成功");
                break;
            case R.id.live_remote_tools_jiangzao_iv:
                if(!isHaveOtherPeople){
                    ToastUtils.makeShortToast("对方未进入课堂");
                    return;
                }
                // Chooses the dialog that reverses the current state.
                if (isOpenJiangzao) {
                    showCloseJiangZaoDialog();
                }else{
                    showOpenJiangZaoDialog();
                }
        }
    }

    /**
     * 打开降噪选项
     */
    private void showOpenJiangZaoDialog() {
        new CommonAlertDialog.Builder(mContext)
                .setTitle("开启AI降噪")
                .setMessage("此功能对设备性能要求较高，影响运行将自动关闭")
                .setPositiveButton(mContext.getString(R.string.common_ensure), () -> {
                    // State, engine and icon change only on the positive button; cancel leaves
                    // everything as it was.
                    isOpenJiangzao = true;
                    ToastUtils.makeShortToast("已开启降噪");
                    mVideoManager.enableDeepLearningDenoise(true);
                    mRemoteJiangZaoIv.setImageResource(R.drawable.live_jiangzao_icon);
                })
                .setNegativeButton(mContext.getString(R.string.common_cancel), () -> {
                })
                .build().show();
    }

    /**
     * 关闭降噪选项
     */
    private void showCloseJiangZaoDialog() {
        new CommonAlertDialog.Builder(mContext)
                .setTitle("关闭AI降噪")
                .setMessage("再次开启需先刷新课堂")
                .setPositiveButton(mContext.getString(R.string.common_ensure), () -> {
                    isOpenJiangzao = false;
                    ToastUtils.makeShortToast("已关闭降噪");
                    mVideoManager.enableDeepLearningDenoise(false);
                    mRemoteJiangZaoIv.setImageResource(R.drawable.jiangzao_init_icon);
                })
                .setNegativeButton(mContext.getString(R.string.common_cancel), () -> {
                })
                .build().show();
    }


    /**
     * 提交日志
     */
    private void uploadLog() {
        // Looks for the SDK log under the app's external files directory; if it is absent, the
        // failure is logged and no request is sent.
        File file = new File(mContext.getExternalFilesDir(null), "agorasdk.log");
        if (!file.exists()) {
            e("Video","logUpload","上报失败，文件不存在");
            return;
        }
        // Lesson id comes from mLiveInfo and the token from the value read in init.
        UpLoadLogRequest upLoadLogRequest=new UpLoadLogRequest(mLiveInfo.getLessonId(),token,file);
        upLoadLogRequest.sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object response) {
                // The file is deleted only after a successful response, and the delete result is
                // logged. After an error the file stays in place for a later upload.
                BaseVideoModule.this.i("Video","logUpload","上报成功，删除："+file.delete());
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {
                BaseVideoModule.this.e("Video","logUpload","上报失败，code:"+errorCode+" msg:"+errorMsg);
            }
        },String.class);
    }

    /**
     * Invoked by EventBus for each posted SendOpenWhiteAction while this module is registered.
     */
    @Subscribe
    public void onAction(SendOpenWhiteAction action){
        mVideoManager.openWhite();
    }



    /*------------------------------------------生命周期------------------------------------------*/
    @Override
    public void destroy() {
        // Leaving the channel and destroying the engine come before the log upload, and the
        // EventBus unregister comes before the base teardown.
        leaveAndDestroy();
        uploadLog();
        EventBus.getDefault().unregister(this);
        super.destroy();
    }

    protected void leaveAndDestroy(){
        if (mVideoManager!=null) {
            mVideoManager.leaveChannel();
        }
        // The engine is destroyed even when no VideoManager was set.
        RtcEngine.destroy();
    }




    /*------------------------------------------公用方法------------------------------------------*/


    /**
     * 点击刷新
     */
    protected void refresh(){
        ToastUtils.makeLongToast("直播间重置中");
        // Restores the same defaults as the field initializers, including the icons, so that UI
        // and state match before the rebuild.
        currentVoice = 1;
        isOpenJiangzao = false;
        isHaveOtherPeople=false;
        mRemoteVoiceIv.setImageResource(R.drawable.live_voice_1);
        mRemoteJiangZaoIv.setImageResource(R.drawable.jiangzao_init_icon);
        leaveAndDestroy();
        // Posted after teardown so that subscribers can rebuild the live session from scratch.
        EventBus.getDefault().post(new RefreshLiveAction());
    }

    /**
     * 关闭降噪并重置图标
     */
    protected void autoCloseJiangzao(){
        // Unlike the dialog path, this turns noise reduction off without confirmation or a toast.
        isOpenJiangzao = false;
        mVideoManager.enableDeepLearningDenoise(false);
        mRemoteJiangZaoIv.setImageResource(R.drawable.jiangzao_init_icon);
    }


}
