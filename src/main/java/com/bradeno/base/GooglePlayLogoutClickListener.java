/*
 * Forwards a tap on the overlay's logout button to the host activity, through the fragment's
 * listener.
 */
package com.bradeno.base;

import android.view.View;

final class GooglePlayLogoutClickListener implements View.OnClickListener {
    final GooglePlayLoginFragment fragment;

    GooglePlayLogoutClickListener(GooglePlayLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.listener.googlePlayFragmentLogout();
    }
}
