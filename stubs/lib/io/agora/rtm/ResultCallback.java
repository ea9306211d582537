// Stand-in for io.agora.rtm.ResultCallback of the Agora RTM SDK 1.x (native cloud client, not served
// by any registry): the result of an asynchronous RtmClient call, delivered on the SDK's thread.
package io.agora.rtm;

public interface ResultCallback<T> {

    void onSuccess(T responseInfo);

    void onFailure(ErrorInfo errorInfo);
}
