package com.google.android.gms.games.snapshot;

/** Stand-in for a change to a saved game's metadata: its new description. */
public final class SnapshotMetadataChange {
    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Sets only the description; Play Games' builder also sets played time, progress and cover
     * image.
     */
    public static final class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
