/*
 * Shows the Play Games overlay: it inflates a layout looked up by name and binds five buttons,
 * each to a listener that forwards the tap to the host activity. The host must implement
 * GooglePlayFragmentListener, which is checked when the fragment is given its activity. Which
 * buttons work is kept in loginEnabled, so setButtonsEnabled may be called before the view exists;
 * the stored state is applied once the buttons are bound.
 */
package com.bradeno.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public final class GooglePlayLoginFragment extends Fragment {
    Button loginButton;
    Button achievementsButton;
    Button cloudButton;
    Button logoutButton;
    Button dismissButton;
    GooglePlayFragmentListener listener;

    private View rootView;
    /**
     * Starts true, so a fresh overlay offers only login until told otherwise.
     */
    private boolean loginEnabled = true;

    private Button bindButton(String name, View.OnClickListener clickListener) {
        // The id comes from ResourceLookup by name, which throws when the app has no such id.
        Button button = (Button) rootView.findViewById(BradenoApplication.resourceLookup.getResourceId("id", name));
        button.setOnClickListener(clickListener);
        return button;
    }

    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        // As in GameCircleLoginFragment, the root view is inflated once and the listeners are bound
        // again each time.
        if (this.rootView == null)
            this.rootView = inflater.inflate(BradenoApplication.resourceLookup.getResourceId("layout", "content_google_play_login"), container, false);

        loginButton = bindButton("LoginButton", new GooglePlayLoginClickListener(this));
        achievementsButton = bindButton("AchievementsButton", new GooglePlayAchievementsClickListener(this));
        cloudButton = bindButton("CloudButton", new GooglePlayCloudClickListener(this));
        logoutButton = bindButton("LogoutButton", new GooglePlayLogoutClickListener(this));
        dismissButton = bindButton("DismissButton", new GooglePlayDismissClickListener(this));
        // Applies the last stored state, so a call made before the view existed still takes
        // effect.
        setButtonsEnabled(loginEnabled);
        return this.rootView;
    }

    /**
     * True while signed out: only the login button works. Otherwise the signed-in buttons work and
     * login does not; the button colours show which.
     */
    public final void setButtonsEnabled(boolean enable) {
        loginEnabled = enable;
        // Before the buttons are bound, only the stored state changes.
        if (loginButton == null) return;
        loginButton.setEnabled(enable);
        // The dismiss button is left out and keeps whatever state the layout gave it.
        achievementsButton.setEnabled(!enable);
        cloudButton.setEnabled(!enable);
        logoutButton.setEnabled(!enable);
    }

    @Override
    public final void a(Activity activity) {
        super.a(activity);

        // The check runs on attach, so a host without the interface fails at once rather than on
        // its first tap.
        if (activity instanceof GooglePlayFragmentListener)
            this.listener = (GooglePlayFragmentListener) activity;
        else
            throw new ClassCastException(activity.toString() + " must implement GooglePlayFragmentListener");
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }
}
