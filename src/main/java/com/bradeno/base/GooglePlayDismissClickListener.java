/*
 * Forwards a tap on the overlay's dismiss button to the host activity, through the fragment's
 * listener.
 */
package com.bradeno.base;

import android.view.View;

final class GooglePlayDismissClickListener implements View.OnClickListener {
    final GooglePlayLoginFragment fragment;

    GooglePlayDismissClickListener(GooglePlayLoginFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.listener.googlePlayFragmentDismiss();
    }
}
