/*
 * Forwards a click on the achievements button to the fragment's listener, which the fragment took
 * from its host activity.
 */
package com.bradeno.base;

import android.view.View;

final class AchievementsClickListener implements View.OnClickListener {
    final GameCircleLoginFragment fragment;

    AchievementsClickListener(GameCircleLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.listener.gameCircleFragmentAchievements();
    }
}
