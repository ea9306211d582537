// Stand-in for the one-key login SDK com.g.gysdk (not served by any registry): the answer of a
// pre-login or a login (see GYManager).
package com.g.gysdk;

public interface GyCallBack {
    void onSuccess(GYResponse response);

    void onFailed(GYResponse response);
}
