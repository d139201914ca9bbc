/*
 * When run, reports a failed sign-in to the helper's listener, with whatever failure reason the
 * helper holds.
 */
package com.bradeno.base;

final class GameHelperSignInFailedRunnable implements Runnable {
    final GameHelper gameHelper;

    GameHelperSignInFailedRunnable(GameHelper gameHelper) {
        this.gameHelper = gameHelper;
    }

    @Override
    public final void run() {
        gameHelper.notifyListener(false);
    }
}
