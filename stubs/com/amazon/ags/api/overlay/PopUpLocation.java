// Amazon GameCircle stand-in (plain): where the achievement pop-up shows.
package com.amazon.ags.api.overlay;

public enum PopUpLocation {
    TOP_CENTER,
    BOTTOM_CENTER
}
