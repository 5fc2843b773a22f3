package com.google.android.gms.games.snapshot;

/** Stand-in for a saved game: its metadata and contents. */
public final class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, byte[] bytes) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(bytes);
    }

    /**
     * Not part of Play Games' Snapshot; it gives a snapshot with separate contents.
     */
    public Snapshot copy() {
        return new Snapshot(metadata, contents.bytes());
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
