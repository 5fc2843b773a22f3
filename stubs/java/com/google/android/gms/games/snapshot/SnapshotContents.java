package com.google.android.gms.games.snapshot;

import java.io.IOException;

/** Stand-in for a saved game's contents: its bytes. */
public final class SnapshotContents {
    private byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public byte[] bytes() {
        return bytes.clone();
    }

    /**
     * Always true here; Play Games returns false when the write fails.
     */
    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        return true;
    }

    public byte[] readFully() throws IOException {
        return bytes.clone();
    }
}
