// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): which room to join
// (uuid and its room token) and as whom (uid).
package com.herewhite.sdk;

public class RoomParams {
    private final String uuid;
    private final String roomToken;
    private final String uid;
    private boolean disableEraseImage;

    public RoomParams(String uuid, String roomToken) {
        this(uuid, roomToken, null);
    }

    public RoomParams(String uuid, String roomToken, String uid) {
        this.uuid = uuid;
        this.roomToken = roomToken;
        this.uid = uid;
    }

    public String getUuid() {
        return uuid;
    }

    public String getRoomToken() {
        return roomToken;
    }

    /** Images on the board cannot be erased. */
    public void setDisableEraseImage(boolean disableEraseImage) {
        this.disableEraseImage = disableEraseImage;
    }
}
