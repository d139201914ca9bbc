package com.bradeno.base;

/**
 * Told by GameHelper how a Play Games sign-in ended.
 */
public interface GameHelperSignInListener {
    /**
     * Called on give-up; signInFailureReason may say why.
     */
    void onSignInFailed();

    /**
     * Called on connection, or when sign-in is asked for while already signed in.
     */
    void onSignInSucceeded();
}
