// Google Play services stand-in (game server, plain): an open snapshot and its contents.
package com.google.android.gms.games.snapshot;

public final class Snapshot {
    public final String name;
    public byte[] data;

    public Snapshot(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    /** getSnapshotContents */
    public Contents b() {
        return new Contents();
    }

    public final class Contents {
        /** readFully */
        public byte[] d() throws java.io.IOException {
            return data.clone();
        }

        /** writeBytes */
        public boolean a(byte[] content) {
            data = content.clone();
            return true;
        }
    }
}
