/*
 * Shows the elapsed lesson time and closes the screen when the scheduled duration runs out. init
 * reads the duration in minutes, binds the view and starts a five-minute polling loop. It also
 * requests the remaining time from the server right away. Each response resets spentTime, which a
 * single one-second CountDownTimer advances and displays. The exit button asks for confirmation
 * before finishing the activity. destroy cancels both the timer and the polling.
 */
package com.lorderel.profyteacher.live.module;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseModule;
import com.lorderel.profyteacher.entity.BaseEntity;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.eventbus.LiveFinishAction;
import com.lorderel.profyteacher.network.HttpRequestListener;
import com.lorderel.profyteacher.network.request.LiveClassTimeRequest;
import com.lorderel.profyteacher.utils.TimeUtils;
import com.lorderel.profyteacher.utils.ToastUtils;
import com.lorderel.profyteacher.view.dialog.CommonAlertDialog;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ViewControllerModule extends BaseModule {

    /**
     * Tick period of 1000 ms; each tick also adds exactly this amount to spentTime.
     */
    public static final long COUNT_DOWN_INTERVAL = TimeUnit.SECONDS.toMillis(1);

    private TextView mTimeTv;
    /**
     * 刷新时间的handler
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * 课程时长，单位（分钟）
     */
    private long mDuration;

    /**
     * 计时器
     */
    private CountDownTimer liveTimer;

    /**
     * 已花费的时间，毫秒
     */
    private long spentTime;

    public ViewControllerModule(Activity context, ViewGroup rootView, LiveInfo liveInfo) {
        super(context, rootView, liveInfo);
    }

    @Override
    public void init() {
        super.init();

        initVariables();

        initView();

        loadData();
    }

    /**
     * 初始化变量
     */
    private void initVariables() {
        mHandler=new Handler();
        mDuration=mLiveInfo.getDuration();
    }

    private void initView() {
        mTimeTv=mRootView.findViewById(R.id.live_time_tv);

        // Reloads the remaining time and then reposts itself, so it repeats every 300000 ms (5
        // minutes). The first run comes 5 minutes after init, because init already made the first
        // request.
        mRunnable= () -> {
            loadData();
            mHandler.postDelayed(mRunnable,5*60*1000);
        };
        mHandler.postDelayed(mRunnable,5*60*1000);

        findViewById(R.id.live_white_exit_bt).setOnClickListener(this);
    }

    private void loadData(){
        new LiveClassTimeRequest(mLiveInfo.getLessonId()).sendPost(new HttpRequestListener() {
            @Override
            public void onHttpSuccessResponse(Object entity) {
                // The response data is the remaining lesson time in milliseconds. On error nothing
                // happens, and a running timer keeps counting from its last value.
                BaseEntity<Long> result= (BaseEntity<Long>) entity;
                startCountDown(result.getData());
            }

            @Override
            public void onHttpErrorResponse(int errorCode, String errorMsg) {

            }
        },Long.class);
    }

    /**
     * 根据课程时长，结合后台返回的时间开始倒数计时
     * @param leftTime 后台返回的剩余时间，与课程时常之差即是课程已花费的时间
     */
    private void startCountDown(long leftTime){
        // Converts minutes to milliseconds, e.g. 45 minutes gives 2700000.
        long duration=60L*1000*mDuration;
        // Elapsed time is the duration minus the remaining time minus 5000 ms. With duration
        // 2700000 and leftTime 2000000, spentTime becomes 695000.
        spentTime=duration-leftTime-5*1000;
        // The timer is created only once. Later responses just overwrite spentTime, and the
        // running timer picks that value up on its next tick.
        if(liveTimer==null){
            // Long.MAX_VALUE keeps the timer ticking for the life of the screen, so onFinish is
            // never relied on.
            liveTimer =new CountDownTimer(Long.MAX_VALUE,COUNT_DOWN_INTERVAL) {
                @Override
                public void onTick(long millisUntilFinished) {
                    spentTime+=COUNT_DOWN_INTERVAL;

                    // A negative value (the server reported more time left than the duration) is
                    // shown as zero.
                    if(spentTime<0){
                        mTimeTv.setText(TimeUtils.getClssTime(0));
                        return;
                    }

                    // In the last 5 minutes the text turns colorAccent. Once spentTime reaches the
                    // duration, LiveFinishAction is posted, a toast is shown and the activity
                    // finishes.
                    if(duration-spentTime<5*60*1000){
                        if(spentTime>=duration){
                            //课程时间已到，结束课程
                            EventBus.getDefault().post(new LiveFinishAction());
                            ToastUtils.makeLongToast("课程结束");
                            mContext.finish();
                        }else{
                            mTimeTv.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
                        }
                    }
                    mTimeTv.setText(TimeUtils.getClssTime(spentTime));
                }

                @Override
                public void onFinish() {

                }
            }.start();
        }
    }

    @Override
    public void destroy() {
        if(liveTimer!=null){
            liveTimer.cancel();
        }
        // Removing the pending runnable stops further time requests after the module is destroyed.
        mHandler.removeMessages(0);
        mHandler.removeCallbacks(mRunnable);
        super.destroy();
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.live_white_exit_bt){
            //退出直播间
            showExitDialog();
        }
    }

    /**
     * Confirming finishes the activity; cancelling only closes the dialog.
     */
    public void showExitDialog() {
        new CommonAlertDialog.Builder(mContext)
                .setMessage(mContext.getString(R.string.live_edit_hint))
                .setPositiveButton(mContext.getString(R.string.common_ensure),new CommonAlertDialog.ClickListener() {
                    @Override
                    public void onClick() {
                        mContext.finish();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.common_cancel), new CommonAlertDialog.ClickListener() {
                    @Override
                    public void onClick() {

                    }
                })
                .build().show();
    }
}
