// Amazon GameCircle stand-in (plain): why the games client is not ready.
package com.amazon.ags.api;

public enum AmazonGamesStatus {
    CANNOT_INITIALIZE
}
