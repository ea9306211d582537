// Stand-in for io.agora.rtm.RtmStatusCode of the Agora RTM SDK 1.x (native cloud client, not served
// by any registry): the states, reasons and error codes the app and the stand-in client use, with
// the SDK's values.
package io.agora.rtm;

public class RtmStatusCode {

    public interface ConnectionState {
        int CONNECTION_STATE_DISCONNECTED = 1;
        int CONNECTION_STATE_CONNECTING = 2;
        int CONNECTION_STATE_CONNECTED = 3;
        int CONNECTION_STATE_RECONNECTING = 4;
        int CONNECTION_STATE_ABORTED = 5;
    }

    public interface ConnectionChangeReason {
        int CONNECTION_CHANGE_REASON_LOGIN = 1;
        int CONNECTION_CHANGE_REASON_LOGIN_SUCCESS = 2;
        int CONNECTION_CHANGE_REASON_LOGOUT = 6;
    }

    public interface LoginError {
        int LOGIN_ERR_INVALID_ARGUMENT = 3;
        int LOGIN_ERR_ALREADY_LOGIN = 8;
    }

    public interface LogoutError {
        int LOGOUT_ERR_USER_NOT_LOGGED_IN = 102;
    }

    public interface PeerMessageError {
        int PEER_MESSAGE_ERR_INVALID_USERID = 6;
        int PEER_MESSAGE_ERR_INVALID_MESSAGE = 7;
        int PEER_MESSAGE_ERR_USER_NOT_LOGGED_IN = 102;
    }
}
