// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): a RoomListener whose
// events are ignored unless overridden.
package com.herewhite.sdk;

import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;

public abstract class AbstractRoomCallbacks implements RoomListener {

    @Override
    public void onPhaseChanged(RoomPhase phase) {
    }

    @Override
    public void onRoomStateChanged(RoomState modifyState) {
    }
}
