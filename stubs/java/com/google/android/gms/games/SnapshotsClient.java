package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games saved games (the cloud-save service is not rebuilt): it keeps each
 * account's named snapshots (bytes, description, modified time), so that an open reads back what
 * the last commit wrote. One copy is kept per name, so an open never meets a conflict.
 */
public final class SnapshotsClient {
    /** The service's snapshots: account, then snapshot name. */
    private static final Map<String, Map<String, Snapshot>> saved = new HashMap<>();

    private final String account;

    SnapshotsClient(String account) {
        this.account = account;
    }

    /**
     * conflictPolicy is ignored and the result is never a conflict; snapshots live only in this
     * process's memory, not in the cloud, so they vanish when the process ends.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        synchronized (saved) {
            Map<String, Snapshot> snapshots = saved.computeIfAbsent(account, k -> new HashMap<>());
            Snapshot stored = snapshots.get(fileName);
            if (stored == null) {
                if (!createIfNotFound) {
                    return Tasks.forException(new IllegalStateException("Snapshot not found: " + fileName));
                }
                stored = new Snapshot(new SnapshotMetadata(fileName, null, System.currentTimeMillis()), new byte[0]);
                snapshots.put(fileName, stored);
            }
            return Tasks.forResult(new DataOrConflict<>(stored.copy(), null));
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        SnapshotMetadata old = snapshot.getMetadata();
        String description = metadataChange.getDescription() != null ? metadataChange.getDescription() : old.getDescription();
        SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(), description, System.currentTimeMillis());
        synchronized (saved) {
            saved.computeIfAbsent(account, k -> new HashMap<>())
                    .put(metadata.getUniqueName(), new Snapshot(metadata, snapshot.getSnapshotContents().bytes()));
        }
        return Tasks.forResult(metadata);
    }

    /**
     * conflictId is ignored: the given snapshot is simply committed and reopened, unlike Play
     * Games, which resolves the named conflict.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build())
                .continueWithTask(task -> open(snapshot.getMetadata().getUniqueName(), true, 0));
    }

    public static final class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static final class SnapshotConflict {
        private final String conflictId;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(String conflictId, Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.conflictId = conflictId;
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
