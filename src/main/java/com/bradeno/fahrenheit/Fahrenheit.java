package com.bradeno.fahrenheit;

import android.os.Bundle;

import com.bradeno.base.BRADENO;

/**
 * The game's main activity: the game screen, Play Games sign-in and the expansion file check.
 */
public class Fahrenheit extends BRADENO {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        setupGameHelper(this);
        setupOBB();
    }

    /**
     * The sound is native: these hooks switch it on and off.
     */
    @Override
    protected void startMiddlewareSound() {
        nativeSoundOn();
    }

    @Override
    protected void stopMiddlewareSound() {
        nativeSoundOff();
    }
}
