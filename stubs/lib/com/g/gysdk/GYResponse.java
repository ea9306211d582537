// Stand-in for the one-key login SDK com.g.gysdk (not served by any registry): one answer of the SDK;
// msg is a JSON text whose keys depend on the call (see GYManager).
package com.g.gysdk;

public class GYResponse {
    private final boolean success;
    private final String gyuid;
    private final String msg;

    public GYResponse(boolean success, String gyuid, String msg) {
        this.success = success;
        this.gyuid = gyuid;
        this.msg = msg;
    }

    public String getGyuid() {
        return gyuid;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "GYResponse{success=" + success + ", gyuid='" + gyuid + "', msg='" + msg + "'}";
    }
}
