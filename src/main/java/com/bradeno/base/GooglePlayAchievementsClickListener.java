/*
 * Forwards a tap on the overlay's achievements button to the host activity, through the fragment's
 * listener.
 */
package com.bradeno.base;

import android.view.View;

final class GooglePlayAchievementsClickListener implements View.OnClickListener {
    final GooglePlayLoginFragment fragment;

    GooglePlayAchievementsClickListener(GooglePlayLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.listener.googlePlayFragmentAchievements();
    }
}
