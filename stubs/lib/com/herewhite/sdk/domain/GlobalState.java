// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): the room-wide state an
// app extends with its own fields (Room.setGlobalState / getGlobalState).
package com.herewhite.sdk.domain;

public class GlobalState {
}
