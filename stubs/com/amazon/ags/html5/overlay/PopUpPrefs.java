// Amazon GameCircle stand-in (plain): pop-up settings.
package com.amazon.ags.html5.overlay;

public enum PopUpPrefs {
    INSTANCE;

    public boolean enabled = true;

    public void disable() {
        enabled = false;
    }
}
