// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): the room's events,
// delivered on the main looper.
package com.herewhite.sdk;

import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;

public interface RoomListener {
    void onPhaseChanged(RoomPhase phase);

    /** Only the parts that changed are non-null. */
    void onRoomStateChanged(RoomState modifyState);
}
