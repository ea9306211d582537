/*
 * Connects a map of tool names to ImageButtons with a whiteboard Room. Clicking a button sends
 * that name as the member's current appliance, but only after setRoom has supplied a room; clicks
 * before that are dropped. Highlighting is separate: setState swaps the previous button to its
 * normal icon and the new one to its highlighted icon. A click never calls setState itself, so a
 * caller must do that.
 */
package com.lorderel.profyteacher.live.manager;

import android.view.View;
import android.widget.ImageButton;

import com.herewhite.sdk.Room;
import com.herewhite.sdk.domain.MemberState;
import com.lorderel.profyteacher.R;

import java.util.Map;

public class AppliancesTooBar {
    /**
     * Keys are sent to the room verbatim as appliance names; setColorWithButton has icons for only
     * four of them.
     */
    private final Map<String, ImageButton> appliances;
    /**
     * Stays null until setRoom, and clicks do nothing while it is null.
     */
    private Room room = null;

    public AppliancesTooBar(Map<String,ImageButton> appliances) {
        this.appliances = appliances;
        for (Map.Entry<String, ImageButton> entry : appliances.entrySet()) {
            // Each listener captures its own entry's key, so every button reports its own name.
            final String applianceName = entry.getKey();
            entry.getValue().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickApplianceButton(applianceName);
                }
            });
        }
    }

    /**
     * An empty string means no button is currently highlighted.
     */
    private String currentApplianceName = "";

    /**
     * Unhighlights the old name, then highlights the new one; either step is skipped when its name
     * is empty. Going from "pencil" to "eraser" gives pencil its _n icon and eraser its _h icon.
     * Passing the same name twice ends with it highlighted.
     */
    public void setState(String currentApplianceName) {
        String lastApplianceName = this.currentApplianceName;
        this.currentApplianceName = currentApplianceName;
        if (!lastApplianceName.isEmpty()) {
            ImageButton prevApplianceButton = appliances.get(lastApplianceName);
            setColorWithButton(lastApplianceName,prevApplianceButton,false);
        }
        if (!this.currentApplianceName.isEmpty()) {
            ImageButton currentApplianceButton = appliances.get(currentApplianceName);
            setColorWithButton(currentApplianceName,currentApplianceButton,true);
        }
    }

    public void setRoom(Room room) {
        this.room = room;
    }

    /**
     * Applies the same enabled state to every button in the map.
     */
    public void setButtonsEnable(boolean enable) {
        for (ImageButton button : appliances.values()) {
            button.setEnabled(enable);
        }
    }

    /**
     * Picks the _h or _n drawable for pencil, selector, eraser or rectangle; any other name leaves
     * id at 0, so the button is untouched.
     */
    private void setColorWithButton(String applianceName,ImageButton button,boolean hightlight) {
        int id = 0;
        switch (applianceName) {

            case "pencil":
                if (hightlight) {
                    id = R.drawable.live_pencil_icon_h;
                } else {
                    id = R.drawable.live_pencil_icon_n;
                }
                break;
            case "selector":
                if (hightlight) {
                    id = R.drawable.live_mouse_icon_h;
                } else {
                    id = R.drawable.live_mouse_icon_n;
                }
                break;
            case "eraser":
                if (hightlight) {
                    id = R.drawable.live_remove_icon_h;
                } else {
                    id = R.drawable.live_remove_icon_n;
                }
                break;
            case "rectangle":
                if (hightlight) {
                    id = R.drawable.live_rectangle_icon_h;
                } else {
                    id = R.drawable.live_rectangle_icon_n;
                }
                break;
        }
        if (id != 0) {
            button.setImageResource(id);
        }
    }

    /**
     * Builds a fresh MemberState holding only the appliance name and sends it to the room.
     */
    private void onClickApplianceButton(String applianceName) {

        if (room != null) {
            MemberState memberState = new MemberState();
            memberState.setCurrentApplianceName(applianceName);
            room.setMemberState(memberState);
        }

    }



}
