package com.bradeno.base;

/**
 * Implemented by the host activity to receive the button actions of the Play Games overlay.
 */
public interface GooglePlayFragmentListener {
    /**
     * Each is called from the matching button of GooglePlayLoginFragment.
     */
    void googlePlayFragmentLogin();
    void googlePlayFragmentLogout();
    void googlePlayFragmentAchievements();
    void googlePlayFragmentCloud();
    void googlePlayFragmentDismiss();
}
