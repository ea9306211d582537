// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): the local member's
// view mode as the room reports it.
package com.herewhite.sdk.domain;

public class BroadcastState {
    private final ViewMode mode;

    public BroadcastState(ViewMode mode) {
        this.mode = mode;
    }

    public ViewMode getMode() {
        return mode;
    }
}
