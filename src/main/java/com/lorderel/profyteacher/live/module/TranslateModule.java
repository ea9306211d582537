/*
 * Shows live translation subtitles in a text view for a lesson. When the lesson has translation
 * off, the view is hidden and no RtmManager is created; otherwise one is built and initialized.
 * RtcTransAction events are delivered through EventBus on the main thread and appended to the
 * view, with student lines highlighted in green. init registers with EventBus, and destroy
 * unregisters and logs the manager out if one exists.
 */
package com.lorderel.profyteacher.live.module;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorderel.profyteacher.R;
import com.lorderel.profyteacher.base.BaseModule;
import com.lorderel.profyteacher.entity.LiveInfo;
import com.lorderel.profyteacher.entity.eventbus.RtcTransAction;
import com.lorderel.profyteacher.live.utils.RtmManager;
import com.lorderel.profyteacher.utils.ResourcesUtils;
import com.lorderel.profyteacher.utils.StringUtils;
import com.lorderel.profyteacher.utils.log.LogUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TranslateModule extends BaseModule {

    public static final int WEB_SOCKET_TYPE_STUDENT=1;
    public static final int WEB_SOCKET_TYPE_TEACHER=2;

    private TextView contentTv;

    private RtmManager mRtmManager;

    public TranslateModule(Activity context, ViewGroup rootView, LiveInfo liveInfo) {
        super(context, rootView, liveInfo);
    }

    @Override
    public void init() {
        super.init();
        EventBus.getDefault().register(this);
        contentTv=mRootView.findViewById(R.id.content_tv);
        if(mLiveInfo.getIsTranslate()==0){
            contentTv.setVisibility(View.GONE);
        }else{
            initRtmAndLogin();
        }
    }

    private void initRtmAndLogin(){
        mRtmManager=new RtmManager(mContext,mLiveInfo);
        mRtmManager.init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAction(RtcTransAction action){
        try{
            //字幕过长时截掉前面的内容
            String content=contentTv.getText().toString();
            // Bounds the text: once it reaches 500 characters, the first 300 are dropped before
            // the new line is added. For example, 520 characters leave 220, and the new line is
            // appended after them.
            if(content.length()>=500){
                String newContent=content.substring(300);
                contentTv.setText(newContent);
            }

            // Type 1 (student) text is coloured green across its whole length, from 0 to its
            // length; any other type is appended unstyled.
            if(action.getType()==WEB_SOCKET_TYPE_STUDENT){
                contentTv.append(StringUtils.highLightSubStr(action.getContent(), ResourcesUtils.getColor(R.color.green_trans),0,action.getContent().length()));
            }else{
                contentTv.append(action.getContent());
            }
        }catch (Exception e){
            // Any failure while showing a subtitle is logged with its content and swallowed, so
            // the event handler never throws.
            LogUtils.e("Live","Trans","翻译字幕显示出错："+action.getContent());
        }

    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        // The manager is null when translation was off, so there is nothing to log out.
        if(mRtmManager!=null){
            mRtmManager.logout();
        }
        super.destroy();
    }

    @Override
    public void onClick(View v) {

    }
}
