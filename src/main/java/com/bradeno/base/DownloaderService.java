/*
 * Subclass of the library's downloader service that supplies three values: a fixed string from
 * e(), the static salt array from f(), and AlarmReceiver's class name from g().
 */
package com.bradeno.base;

public class DownloaderService extends com.google.android.vending.expansion.downloader.impl.DownloaderService {
    private static final byte[] salt = new byte[]{
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20
    };

    @Override
    public final String e() {
        return "YOUR_LICENSE_PUBLIC_KEY";
    }

    @Override
    public final byte[] f() {
        return salt;
    }

    @Override
    public final String g() {
        return AlarmReceiver.class.getName();
    }

}
