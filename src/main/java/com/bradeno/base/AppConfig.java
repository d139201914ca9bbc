package com.bradeno.base;

/**
 * Build-time switches: AMAZON_KINDLE and the key are final, while NDK_PROFILER can be changed at
 * run time.
 */
public class AppConfig {
    // Enables native profiling.
    public static boolean NDK_PROFILER = false;

    // Whether this is the Amazon build; otherwise the Google Play expansion files are used.
    public static final boolean AMAZON_KINDLE = false;

    // Base URL for expansion downloads in the Amazon build.
    public static final String AMAZON_DOWNLOAD_URL
        = "https://downloads.example/expansion";


    // Base64-encoded licensing public key
    public static final String PUBLIC_KEY = "BASE64_PUBLIC_KEY_PLACEHOLDER";
}
