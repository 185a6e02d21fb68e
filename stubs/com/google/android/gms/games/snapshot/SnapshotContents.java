// Stand-in for Play Games Services v2 (com.google.android.gms.games.snapshot.SnapshotContents): the SDK is not served.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] bytes;

    public SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    /** For the snapshot store, which copies contents in and out. */
    public byte[] readBytes() {
        return bytes.clone();
    }
}
