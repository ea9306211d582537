// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): what changed in the
// room; a part that did not change is null.
package com.herewhite.sdk.domain;

public class RoomState {
    private final MemberState memberState;
    private final BroadcastState broadcastState;
    private final SceneState sceneState;
    private final GlobalState globalState;

    public RoomState(MemberState memberState, BroadcastState broadcastState, SceneState sceneState,
                     GlobalState globalState) {
        this.memberState = memberState;
        this.broadcastState = broadcastState;
        this.sceneState = sceneState;
        this.globalState = globalState;
    }

    public MemberState getMemberState() {
        return memberState;
    }

    public BroadcastState getBroadcastState() {
        return broadcastState;
    }

    public SceneState getSceneState() {
        return sceneState;
    }

    public GlobalState getGlobalState() {
        return globalState;
    }
}
