// Amazon GameCircle stand-in (plain): the features a game asks for.
package com.amazon.ags.api;

public enum AmazonGamesFeature {
    Achievements
}
