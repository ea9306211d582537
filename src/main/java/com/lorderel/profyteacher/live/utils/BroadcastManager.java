/*
 * Ties one button to a whiteboard room's view mode. A click only asks the room for the opposite
 * mode. The button and the stored mode change only when setState reports the room's mode. Clicks
 * are ignored until setRoom is called, and dispose detaches both the button and the room.
 */
package com.lorderel.profyteacher.live.utils;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.herewhite.sdk.Room;
import com.herewhite.sdk.domain.ViewMode;

/**
 * 白板视角（主播/跟随）管理：点击跟随按钮时，在主播模式与自由模式之间切换，
 * 主播模式下房间内其他人跟随自己的视角；按钮文字随房间返回的视角模式更新。
 */
public class BroadcastManager {
    private Context mContext;
    private Button mButton;
    private Room mRoom;
    /**
     * Starts as Freedom, so the button reads "跟随" before the room reports a mode.
     */
    private ViewMode mViewMode = ViewMode.Freedom;

    public BroadcastManager(Context context, Button button) {
        mContext = context;
        mButton = button;
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickButton();
            }
        });
        // Shows the initial state at once.
        updateButton();
    }

    public void setRoom(Room room) {
        mRoom = room;
    }

    /**
     * 房间的视角模式变化后调用
     */
    public void setState(ViewMode viewMode) {
        // A null mode is ignored, so the last known mode stays.
        if (viewMode == null) {
            return;
        }
        mViewMode = viewMode;
        updateButton();
    }

    /**
     * 退出房间时释放按钮与房间
     */
    public void dispose() {
        if (mButton != null) {
            mButton.setOnClickListener(null);
        }
        mButton = null;
        mRoom = null;
    }

    private void onClickButton() {
        //房间未加入时不处理
        if (mRoom == null) {
            return;
        }
        // Toggles from the last reported mode, not the last requested one, so a second click
        // before setState arrives sends the same request again.
        if (mViewMode == ViewMode.Broadcaster) {
            mRoom.setViewMode(ViewMode.Freedom);
        } else {
            mRoom.setViewMode(ViewMode.Broadcaster);
        }
    }

    private void updateButton() {
        // After dispose the button is gone, so a late setState only updates the stored mode.
        if (mButton == null) {
            return;
        }
        boolean isBroadcaster = mViewMode == ViewMode.Broadcaster;
        mButton.setSelected(isBroadcaster);
        mButton.setText(isBroadcaster ? "取消跟随" : "跟随");
    }
}
