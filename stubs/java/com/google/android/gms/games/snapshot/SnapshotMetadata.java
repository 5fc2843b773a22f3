/*
 * Keeps only name, description and modified time; Play Games' metadata also has cover image,
 * played time and progress.
 */
package com.google.android.gms.games.snapshot;

/** Stand-in for a saved game's metadata: its name, description and last modified time. */
public final class SnapshotMetadata {
    private final String uniqueName;
    private final String description;
    private final long lastModifiedTimestamp;

    public SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }
}
