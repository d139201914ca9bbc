// Amazon GameCircle stand-in (plain): the answer to an achievement progress update.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.RequestResponse;

public final class UpdateProgressResponse implements RequestResponse {
    private final boolean error;

    UpdateProgressResponse(boolean error) {
        this.error = error;
    }

    @Override
    public boolean isError() {
        return error;
    }
}
