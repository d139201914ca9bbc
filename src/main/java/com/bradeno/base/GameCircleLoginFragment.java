/*
 * Fragment showing an achievements button and a dismiss button, both reporting to the host
 * activity. a(Activity) stores the host as listener. a(LayoutInflater, ViewGroup) builds the view
 * and wires both buttons to listeners that call it.
 */
package com.bradeno.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

public final class GameCircleLoginFragment extends Fragment {
    ImageButton achievementsButton;
    ImageButton dismissButton;
    GameCircleFragmentListener listener;

    private View rootView;

    /**
     * The root view is inflated once and reused on later calls, while the button listeners are
     * attached again each time. If a resource lookup throws, the ids keep their 0 defaults.
     */
    @Override
    public final View a(LayoutInflater inflater, ViewGroup container) {
        int layoutID = 0;
        int achievementsButtonID = 0;
        int dismissButtonID = 0;

        try {
            layoutID = BradenoApplication.resourceLookup.getResourceId("layout", "content_game_circle_login");
            achievementsButtonID = BradenoApplication.resourceLookup.getResourceId("id", "GameCircleAchievementsButton");
            dismissButtonID = BradenoApplication.resourceLookup.getResourceId("id", "GameCircleDismissButton");
        }
        catch (Exception ignored) {
        }

        if (this.rootView == null)
            this.rootView = inflater.inflate(layoutID, container, false);

        this.achievementsButton = (ImageButton) this.rootView.findViewById(achievementsButtonID);
        this.achievementsButton.setOnClickListener(new AchievementsClickListener(this));

        this.dismissButton = (ImageButton) this.rootView.findViewById(dismissButtonID);
        this.dismissButton.setOnClickListener(new DismissClickListener(this));

        return this.rootView;
    }

    /**
     * Any host that does not implement GameCircleFragmentListener gets a ClassCastException, so
     * the click listeners can use listener without a type check.
     */
    @Override
    public final void a(Activity activity) {
        super.a(activity);

        if (activity instanceof GameCircleFragmentListener)
            this.listener = (GameCircleFragmentListener) activity;
        else
            throw new ClassCastException(activity.toString() + "must implement GamePlayFragmentListener");
    }

    @Override
    public final void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
    }
}
