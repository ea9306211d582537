// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): a member's view mode.
// While one member is Broadcaster, every other member of the room is a Follower.
package com.herewhite.sdk.domain;

public enum ViewMode {
    Freedom,
    Follower,
    Broadcaster
}
