// Stand-in for the Unicom WoReader billing SDK (com.zte.woreader), which Maven Central does not
// serve: the answer callback of its order requests.
package com.zte.woreader.net;

public interface RequestDelegate {

    void requestFinished(Object response);

    void requestFailed(String message);
}
