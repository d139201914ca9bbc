/*
 * Callbacks a host activity must implement to receive the login fragment's two button clicks.
 */
package com.bradeno.base;

public interface GameCircleFragmentListener {
    void gameCircleFragmentAchievements();
    void gameCircleFragmentDismiss();
}
