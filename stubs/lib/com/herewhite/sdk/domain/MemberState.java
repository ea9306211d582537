// Stand-in for the whiteboard SDK (com.herewhite, not served by any registry): the local member's
// tool. Fields left null are not changed by Room.setMemberState.
package com.herewhite.sdk.domain;

public class MemberState {
    private String currentApplianceName;
    private int[] strokeColor;

    public MemberState() {
    }

    public String getCurrentApplianceName() {
        return currentApplianceName;
    }

    public void setCurrentApplianceName(String currentApplianceName) {
        this.currentApplianceName = currentApplianceName;
    }

    /** RGB, each component 0 to 255. */
    public int[] getStrokeColor() {
        return strokeColor;
    }

    public void setStrokeColor(int[] strokeColor) {
        this.strokeColor = strokeColor;
    }
}
