// Amazon GameCircle stand-in (plain): keeps each achievement's progress, in percent, in memory.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AchievementsClient {
    public final Map<String, Float> progress = new LinkedHashMap<>();

    public synchronized AGResponseHandle updateProgress(String achievementId, float percentComplete) {
        boolean error = percentComplete < 0 || percentComplete > 100;
        if (!error) progress.merge(achievementId, percentComplete, Math::max);
        return new AGResponseHandle(new UpdateProgressResponse(error));
    }
}
