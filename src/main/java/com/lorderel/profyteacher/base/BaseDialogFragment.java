/*
 * Base dialog fragment whose show(FragmentManager, String) does not commit at once. It stores the
 * manager and tag and posts a message to its own handler. When that message is handled, realShow
 * commits only if the fragment is not yet added and the manager has not saved its state.
 */
package com.lorderel.profyteacher.base;

import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;

/**
 * Dialog基类
 */

public abstract class BaseDialogFragment extends DialogFragment{

    /**
     * The only message the handler acts on. While one is queued, a show request is still pending.
     */
    private static final int MSG_QUERY_ADDED_STATE = 1;

    private String mTag;
    private FragmentManager mFragmentManager;

    /**
     * Created with the fragment through Handler's no-argument constructor, so it is bound to the
     * looper of the constructing thread.
     */
    private MyHandler myHandler = new MyHandler(this);

    public BaseDialogFragment(){

    }

    /**
     * 通过消息队列延迟显示，已有待处理的显示请求时忽略本次调用
     * @param manager
     * @param tag
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // A second show call made before the queued message runs returns here, so only one commit
        // is attempted.
        if (myHandler.hasMessages(MSG_QUERY_ADDED_STATE)){
            return;
        }
        mFragmentManager = manager;
        mTag = tag;
        Message.obtain(myHandler, MSG_QUERY_ADDED_STATE).sendToTarget();
    }

    private void realShow(){
        // Committing after the manager has saved state would throw, so the request is dropped
        // instead. The isAdded check stops the fragment from being added twice.
        if (!isAdded() && mFragmentManager != null && !mFragmentManager.isStateSaved()){
            super.show(mFragmentManager, mTag);
        }
    }

    /**
     * 请调用内部show方法
     * @param transaction
     * @param tag
     * @return
     */
    @Deprecated
    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // This overload skips the message queue and both checks in realShow.
        return super.show(transaction, tag);
    }

    /**
     * Static, and holding the fragment only weakly, so a queued message does not keep the fragment
     * alive. If the fragment has been collected, the message is ignored.
     */
    static class MyHandler extends Handler{

        WeakReference<BaseDialogFragment> mWeakReference;

        public MyHandler(BaseDialogFragment fragment) {
            mWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseDialogFragment fragment = mWeakReference.get();
            if (fragment == null || msg.what != MSG_QUERY_ADDED_STATE){
                return;
            }
            fragment.realShow();
        }
    }

}
