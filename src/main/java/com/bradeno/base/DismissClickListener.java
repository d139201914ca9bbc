/*
 * Tells the fragment's listener to dismiss, but only when the clicked view is visible. A click
 * from a hidden or gone view is ignored.
 */
package com.bradeno.base;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final GameCircleLoginFragment fragment;

    DismissClickListener(GameCircleLoginFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onClick(View v) {
        if (v.getVisibility() == View.VISIBLE)
            fragment.listener.gameCircleFragmentDismiss();
    }
}
