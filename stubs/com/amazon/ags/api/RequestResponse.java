// Amazon GameCircle stand-in (plain): the answer to a request.
package com.amazon.ags.api;

public interface RequestResponse {
    boolean isError();
}
