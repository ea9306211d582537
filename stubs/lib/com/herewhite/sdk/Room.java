// Stand-in for the whiteboard SDK's room (com.herewhite, a cloud whiteboard in a WebView; not served
// by any registry): keeps the room in memory as the whiteboard service would, so that the app's
// whiteboard code runs.
//
// Rooms joined with the same uuid share the scenes, the current scene, the global state and the
// broadcaster; the tool (MemberState) and the view mode belong to each member. Every change is
// reported to the listener of each member it affects through onRoomStateChanged, posted on the main
// looper, with only the changed part non-null. A new room starts with the scene "/init".
//
// Hooks for tests (playing the other side of a lesson):
//   Room.current()                the room most recently joined through WhiteSdk.joinRoom, or null.
//   room.otherMember(listener)    another member (for example the teacher on the other device)
//                                 joined to the same room; listener may be null. What it does
//                                 reaches room's listener, e.g. otherMember(null)
//                                 .setViewMode(ViewMode.Broadcaster) makes room a Follower.
package com.herewhite.sdk;

import android.os.Handler;
import android.os.Looper;

import com.herewhite.sdk.domain.BroadcastState;
import com.herewhite.sdk.domain.CameraBound;
import com.herewhite.sdk.domain.CameraConfig;
import com.herewhite.sdk.domain.GlobalState;
import com.herewhite.sdk.domain.MemberState;
import com.herewhite.sdk.domain.RectangleConfig;
import com.herewhite.sdk.domain.RoomPhase;
import com.herewhite.sdk.domain.RoomState;
import com.herewhite.sdk.domain.Scene;
import com.herewhite.sdk.domain.SceneState;
import com.herewhite.sdk.domain.ViewMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Room {

    /** What the service keeps for one room uuid. */
    private static class Shared {
        // 场景目录 -> 目录下的场景
        final Map<String, List<Scene>> dirs = new HashMap<>();
        String scenePath = "/init";
        GlobalState globalState = new GlobalState();
        Room broadcaster;
        final List<Room> members = new ArrayList<>();

        Shared() {
            List<Scene> root = new ArrayList<>();
            root.add(new Scene("init"));
            dirs.put("/", root);
        }
    }

    private static final Map<String, Shared> ROOMS = new HashMap<>();
    private static Room current;

    private final Shared shared;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RoomListener listener;
    private boolean connected;

    // 本成员的工具和视角模式
    private String applianceName = "pencil";
    private int[] strokeColor = {0, 0, 0};
    private ViewMode viewMode = ViewMode.Freedom;


    private Room(Shared shared, RoomListener listener) {
        this.shared = shared;
        this.listener = listener;
    }

    /** Joins the room uuid: reports connecting, then connected. Called by WhiteSdk.joinRoom. */
    static Room join(String uuid, RoomListener listener) {
        Shared shared = ROOMS.get(uuid);
        if (shared == null) {
            shared = new Shared();
            ROOMS.put(uuid, shared);
        }
        Room room = new Room(shared, listener);
        room.connect();
        current = room;
        return room;
    }

    private void connect() {
        postPhase(RoomPhase.connecting);
        // 房间里已有主播时，新成员进入跟随模式
        if (shared.broadcaster != null) {
            viewMode = ViewMode.Follower;
        }
        shared.members.add(this);
        connected = true;
        postPhase(RoomPhase.connected);
    }

    /** Test hook: the room most recently joined through WhiteSdk.joinRoom. */
    public static Room current() {
        return current;
    }

    /** Test hook: another member joined to this room (see the top of this file). */
    public Room otherMember(RoomListener otherListener) {
        Room other = new Room(shared, otherListener);
        other.connect();
        return other;
    }

    /** WhiteSdk.releaseRoom: no more events reach the listener. */
    void release() {
        listener = null;
    }

    // ---- 连接 ----

    /** Leaves the room; a broadcaster leaving sets its followers free. Later calls do nothing. */
    public void disconnect() {
        if (!connected) {
            return;
        }
        postPhase(RoomPhase.disconnecting);
        if (shared.broadcaster == this) {
            shared.broadcaster = null;
            freeFollowers();
        }
        shared.members.remove(this);
        connected = false;
        postPhase(RoomPhase.disconnected);
    }

    // ---- 工具 ----

    public MemberState getMemberState() {
        MemberState state = new MemberState();
        state.setCurrentApplianceName(applianceName);
        state.setStrokeColor(strokeColor.clone());
        return state;
    }

    /** Only the non-null fields of memberState change the tool. */
    public void setMemberState(MemberState memberState) {
        if (!connected) {
            return;
        }
        if (memberState.getCurrentApplianceName() != null) {
            applianceName = memberState.getCurrentApplianceName();
        }
        if (memberState.getStrokeColor() != null) {
            strokeColor = memberState.getStrokeColor().clone();
        }
        postState(new RoomState(getMemberState(), null, null, null));
    }

    // ---- 视角模式 ----

    public BroadcastState getBroadcastState() {
        return new BroadcastState(viewMode);
    }

    /**
     * Broadcaster makes every other member a Follower (one broadcaster per room); a broadcaster
     * leaving that mode sets the followers free.
     */
    public void setViewMode(ViewMode mode) {
        if (!connected) {
            return;
        }
        if (mode == ViewMode.Broadcaster) {
            shared.broadcaster = this;
            changeViewMode(ViewMode.Broadcaster);
            for (Room member : shared.members) {
                if (member != this) {
                    member.changeViewMode(ViewMode.Follower);
                }
            }
        } else {
            boolean wasBroadcaster = shared.broadcaster == this;
            if (wasBroadcaster) {
                shared.broadcaster = null;
            }
            changeViewMode(mode);
            if (wasBroadcaster) {
                freeFollowers();
            }
        }
    }

    private void freeFollowers() {
        for (Room member : shared.members) {
            if (member != this && member.viewMode == ViewMode.Follower) {
                member.changeViewMode(ViewMode.Freedom);
            }
        }
    }

    private void changeViewMode(ViewMode mode) {
        if (viewMode != mode) {
            viewMode = mode;
            postState(new RoomState(null, getBroadcastState(), null, null));
        }
    }

    // ---- 全局状态 ----

    public GlobalState getGlobalState() {
        return shared.globalState;
    }

    public void setGlobalState(GlobalState globalState) {
        if (!connected) {
            return;
        }
        shared.globalState = globalState;
        for (Room member : shared.members) {
            member.postState(new RoomState(null, null, null, globalState));
        }
    }

    // ---- 场景 ----

    public SceneState getSceneState() {
        String name = nameOf(shared.scenePath);
        List<Scene> scenes = shared.dirs.get(dirOf(shared.scenePath));
        int index = 0;
        for (int i = 0; i < scenes.size(); i++) {
            if (scenes.get(i).getName().equals(name)) {
                index = i;
            }
        }
        return new SceneState(scenes.toArray(new Scene[0]), shared.scenePath, index);
    }

    /**
     * Inserts scenes into directory dir at index (a scene of the same name is replaced). Members
     * hear of it when the current scene is in that directory.
     */
    public void putScenes(String dir, Scene[] scenes, int index) {
        if (!connected) {
            return;
        }
        List<Scene> list = shared.dirs.get(dir);
        if (list == null) {
            list = new ArrayList<>();
            shared.dirs.put(dir, list);
        }
        for (Scene scene : scenes) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).getName().equals(scene.getName())) {
                    list.remove(i);
                }
            }
        }
        int at = Math.max(0, Math.min(index, list.size()));
        for (Scene scene : scenes) {
            list.add(at++, scene);
        }
        if (dirOf(shared.scenePath).equals(dir)) {
            postSceneStateToAll();
        }
    }

    /**
     * Shows the scene at path for everyone; a directory path shows its first scene. A path naming
     * no scene changes nothing.
     */
    public void setScenePath(String path) {
        if (!connected) {
            return;
        }
        List<Scene> dirScenes = shared.dirs.get(path);
        if (dirScenes != null && !dirScenes.isEmpty()) {
            moveTo(pathOf(path, dirScenes.get(0).getName()));
            return;
        }
        if (path.indexOf('/') < 0) {
            return;
        }
        String name = nameOf(path);
        List<Scene> scenes = shared.dirs.get(dirOf(path));
        if (scenes == null) {
            return;
        }
        for (Scene scene : scenes) {
            if (scene.getName().equals(name)) {
                moveTo(path);
                return;
            }
        }
    }

    /** Shows the scene at index of the current directory; an index outside it changes nothing. */
    public void setSceneIndex(int index) {
        if (!connected) {
            return;
        }
        SceneState state = getSceneState();
        if (index >= 0 && index < state.getScenes().length) {
            moveTo(pathOf(dirOf(state.getScenePath()), state.getScenes()[index].getName()));
        }
    }

    /** Scenes hold static images (no animation steps), so a step is one scene. */
    public void pptNextStep() {
        setSceneIndex(getSceneState().getIndex() + 1);
    }

    public void pptPreviousStep() {
        setSceneIndex(getSceneState().getIndex() - 1);
    }

    private void moveTo(String path) {
        if (!path.equals(shared.scenePath)) {
            shared.scenePath = path;
            postSceneStateToAll();
        }
    }

    private void postSceneStateToAll() {
        for (Room member : shared.members) {
            member.postState(new RoomState(null, null, getSceneState(), null));
        }
    }

    private static String pathOf(String dir, String name) {
        return dir.endsWith("/") ? dir + name : dir + "/" + name;
    }

    // "/ppt/a/3" -> "/ppt/a"，"/init" -> "/"
    private static String dirOf(String path) {
        int slash = path.lastIndexOf('/');
        return slash <= 0 ? "/" : path.substring(0, slash);
    }

    private static String nameOf(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // ---- 视角：没有画面可移动，调用只被接受 ----

    public void moveCamera(CameraConfig camera) {
    }

    public void moveCameraToContainer(RectangleConfig rectangle) {
    }

    public void setCameraBound(CameraBound bound) {
    }

    /** true stops the member's gestures from moving or zooming the view. */
    public void disableCameraTransform(boolean disable) {
    }

    // ---- 回调 ----

    private void postPhase(RoomPhase phase) {
        mainHandler.post(() -> {
            RoomListener l = listener;
            if (l != null) {
                l.onPhaseChanged(phase);
            }
        });
    }

    private void postState(RoomState state) {
        mainHandler.post(() -> {
            RoomListener l = listener;
            if (l != null) {
                l.onRoomStateChanged(state);
            }
        });
    }
}
