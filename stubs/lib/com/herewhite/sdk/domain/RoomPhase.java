// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): the room's connection
// phase, reported through RoomListener.onPhaseChanged.
package com.herewhite.sdk.domain;

public enum RoomPhase {
    connecting,
    connected,
    reconnecting,
    disconnecting,
    disconnected
}
