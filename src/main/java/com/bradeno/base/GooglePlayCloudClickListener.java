/*
 * Forwards a tap on the overlay's cloud button to the host activity, through the fragment's
 * listener.
 */
package com.bradeno.base;

import android.view.View;

final class GooglePlayCloudClickListener implements View.OnClickListener {
    final GooglePlayLoginFragment fragment;

    GooglePlayCloudClickListener(GooglePlayLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.listener.googlePlayFragmentCloud();
    }
}
