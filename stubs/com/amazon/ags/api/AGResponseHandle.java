// Amazon GameCircle stand-in (plain): a request whose answer is ready; the callback hears it.
package com.amazon.ags.api;

public final class AGResponseHandle {
    private final RequestResponse response;

    public AGResponseHandle(RequestResponse response) {
        this.response = response;
    }

    public void setCallback(AGResponseCallback callback) {
        callback.onComplete(response);
    }
}
