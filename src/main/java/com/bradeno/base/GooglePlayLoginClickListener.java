/*
 * Forwards a tap on the overlay's login button to the host activity, through the fragment's
 * listener.
 */
package com.bradeno.base;

import android.view.View;

final class GooglePlayLoginClickListener implements View.OnClickListener {
    final GooglePlayLoginFragment fragment;

    GooglePlayLoginClickListener(GooglePlayLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.listener.googlePlayFragmentLogin();
    }
}
