// Amazon GameCircle stand-in (plain): told when a request is answered.
package com.amazon.ags.api;

public interface AGResponseCallback {
    void onComplete(RequestResponse response);
}
