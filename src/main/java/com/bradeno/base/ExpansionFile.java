package com.bradeno.base;

import java.io.File;

/**
 * One expansion file to download: where it goes, its size, and its ETag with the prefs key that
 * keeps it.
 */
final class ExpansionFile {
    final File file;
    final long size;
    /**
     * Not final: a new ETag from the server replaces it, and is saved under etagKey.
     */
    String etag;
    final String etagKey;

    ExpansionFile(File file, long size, String etag, String etagKey) {
        this.file = file;
        this.size = size;
        this.etag = etag;
        this.etagKey = etagKey;
    }
}
