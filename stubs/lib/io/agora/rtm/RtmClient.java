// Stand-in for io.agora.rtm.RtmClient of the Agora RTM SDK 1.x (a native cloud client, not served by
// any registry): answers the app's own calls as the service would, on the client's own background
// thread as the SDK does (callers must not touch views from the callbacks):
// - login(token, userId, callback): onConnectionStateChanged(CONNECTING, LOGIN), then
//   (CONNECTED, LOGIN_SUCCESS) and callback.onSuccess(null); fails with LOGIN_ERR_ALREADY_LOGIN when
//   not disconnected, LOGIN_ERR_INVALID_ARGUMENT for an empty user id;
// - sendMessageToPeer(peerId, message, options, callback): onSuccess once logged in (the peer is
//   played by the run or test), otherwise PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN; an empty peer id or
//   text fails with INVALID_USERID / INVALID_MESSAGE;
// - logout(callback): onConnectionStateChanged(DISCONNECTED, LOGOUT) and onSuccess, or
//   LOGOUT_ERR_USER_NOT_LOGGED_IN; release() stops the client, later callbacks are dropped.
// Hook for the other party: RtmClient.current() is the last client made by createInstance and not
// released; a run or a test delivers a peer message with
//   RtmClient c = RtmClient.current(); RtmMessage m = c.createMessage(); m.setText(json);
//   c.getListener().onMessageReceived(m, peerId);
package io.agora.rtm;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RtmClient {

    private static RtmClient sCurrent;

    private final RtmClientListener mListener;
    private final ExecutorService mSdkThread = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RtmClient");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** Read and written only on mSdkThread. */
    private int mState = RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED;
    private volatile boolean mReleased;

    private RtmClient(RtmClientListener listener) {
        mListener = listener;
    }

    public static synchronized RtmClient createInstance(Context context, String appId, RtmClientListener listener)
            throws Exception {
        if (context == null || TextUtils.isEmpty(appId) || listener == null) {
            throw new Exception("rtm init failed: context, App ID and listener are required");
        }
        sCurrent = new RtmClient(listener);
        return sCurrent;
    }

    /** The last client made by createInstance and not released, or null (hook for runs and tests). */
    public static synchronized RtmClient current() {
        return sCurrent;
    }

    public RtmClientListener getListener() {
        return mListener;
    }

    public RtmMessage createMessage() {
        return new RtmMessage();
    }

    public void login(String token, final String userId, final ResultCallback<Void> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mState != RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED) {
                    fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_ALREADY_LOGIN, "already logged in");
                    return;
                }
                if (TextUtils.isEmpty(userId)) {
                    fail(callback, RtmStatusCode.LoginError.LOGIN_ERR_INVALID_ARGUMENT, "invalid user id");
                    return;
                }
                changeState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTING,
                        RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN);
                changeState(RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED,
                        RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGIN_SUCCESS);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    public void logout(final ResultCallback<Void> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mState == RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED) {
                    fail(callback, RtmStatusCode.LogoutError.LOGOUT_ERR_USER_NOT_LOGGED_IN, "not logged in");
                    return;
                }
                changeState(RtmStatusCode.ConnectionState.CONNECTION_STATE_DISCONNECTED,
                        RtmStatusCode.ConnectionChangeReason.CONNECTION_CHANGE_REASON_LOGOUT);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    public void sendMessageToPeer(final String peerId, final RtmMessage message, SendMessageOptions options,
                                  final ResultCallback<Void> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mState != RtmStatusCode.ConnectionState.CONNECTION_STATE_CONNECTED) {
                    fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN,
                            "not logged in");
                    return;
                }
                if (TextUtils.isEmpty(peerId)) {
                    fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_INVALID_USERID, "invalid peer id");
                    return;
                }
                if (message == null || TextUtils.isEmpty(message.getText())) {
                    fail(callback, RtmStatusCode.PeerMessageError.PEER_MESSAGE_ERR_INVALID_MESSAGE, "invalid message");
                    return;
                }
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    public void release() {
        mReleased = true;
        mSdkThread.shutdown();
        synchronized (RtmClient.class) {
            if (sCurrent == this) {
                sCurrent = null;
            }
        }
    }

    private void post(final Runnable task) {
        if (mReleased) {
            return;
        }
        mSdkThread.execute(new Runnable() {
            @Override
            public void run() {
                if (!mReleased) {
                    task.run();
                }
            }
        });
    }

    private void changeState(int state, int reason) {
        mState = state;
        mListener.onConnectionStateChanged(state, reason);
    }

    private static void fail(ResultCallback<Void> callback, int code, String description) {
        if (callback != null) {
            callback.onFailure(new ErrorInfo(code, description));
        }
    }
}
