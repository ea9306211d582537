// Stand-in for the whiteboard SDK (com.herewhite, a cloud whiteboard in a WebView; not served by any
// registry): joins rooms kept in memory by Room instead of the whiteboard service. The join result
// arrives on the main looper, after the connecting and connected phases.
package com.herewhite.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.herewhite.sdk.domain.Promise;
import com.herewhite.sdk.domain.SDKError;

import java.util.ArrayList;
import java.util.List;

public class WhiteSdk {
    private final WhiteboardView whiteboardView;
    private final Context context;
    private final WhiteSdkConfiguration configuration;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // 本 SDK 加入的房间，releaseRoom 时断开它们的回调
    private final List<Room> rooms = new ArrayList<>();

    public WhiteSdk(WhiteboardView whiteboardView, Context context, WhiteSdkConfiguration configuration) {
        this.whiteboardView = whiteboardView;
        this.context = context;
        this.configuration = configuration;
    }

    /**
     * A room needs its uuid and room token; without either the promise gets an SDKError, as the
     * service refuses the join.
     */
    public void joinRoom(RoomParams roomParams, RoomListener roomListener, Promise<Room> roomPromise) {
        mainHandler.post(() -> {
            if (TextUtils.isEmpty(roomParams.getUuid()) || TextUtils.isEmpty(roomParams.getRoomToken())) {
                roomPromise.catchEx(new SDKError("invalid room uuid or room token"));
                return;
            }
            Room room = Room.join(roomParams.getUuid(), roomListener);
            rooms.add(room);
            // join posted the phase events first, so the result follows them
            mainHandler.post(() -> roomPromise.then(room));
        });
    }

    /**
     * Stops every room joined here from reporting to its listener. It does not leave the room;
     * Room.disconnect does.
     */
    public void releaseRoom() {
        for (Room room : rooms) {
            room.release();
        }
        rooms.clear();
    }

    /** Replay players are not part of this stand-in, so there is none to release. */
    public void releasePlayer() {
    }
}
