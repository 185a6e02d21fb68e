// Stand-in for Play Games Services v2 (com.google.android.gms.games.SnapshotsClient): the SDK is not served.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Saved games of the signed-in player, kept in memory by name. One device writes them, so an
 * open never meets a conflict.
 */
public class SnapshotsClient {
    private final GamesSignInClient signIn;
    private final Map<String, Snapshot> saved = new HashMap<>();

    SnapshotsClient(GamesSignInClient signIn) {
        this.signIn = signIn;
    }

    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        // Without a signed-in player the task fails with an IllegalStateException here, where the
        // SDK fails it with an ApiException.
        if (signIn.getPlayer() == null)
            return Tasks.forException(new IllegalStateException("Sign-in required"));
        Snapshot stored = saved.get(fileName);
        Snapshot opened;
        if (stored != null) {
            opened = new Snapshot(stored.getMetadata(), new SnapshotContents(stored.getSnapshotContents().readBytes()));
        } else if (createIfNotFound) {
            opened = new Snapshot(new SnapshotMetadata(fileName, "", 0L, signIn.getPlayer()), new SnapshotContents(new byte[0]));
        } else {
            return Tasks.forException(new IOException("Snapshot not found: " + fileName));
        }
        return Tasks.forResult(new DataOrConflict<>(opened, null));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        if (signIn.getPlayer() == null)
            return Tasks.forException(new IllegalStateException("Sign-in required"));
        SnapshotMetadata old = snapshot.getMetadata();
        String description = change.getDescription() != null ? change.getDescription() : old.getDescription();
        SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(), description, System.currentTimeMillis(), signIn.getPlayer());
        saved.put(old.getUniqueName(), new Snapshot(metadata, new SnapshotContents(snapshot.getSnapshotContents().readBytes())));
        return Tasks.forResult(metadata);
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        // The snapshot is not closed here, so it can still be committed afterwards, whereas the
        // SDK closes it on discard.
        return Tasks.forResult(null);
    }

    /** An open never meets a conflict here, so resolving only opens the snapshot again. */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        return open(snapshot.getMetadata().getUniqueName(), true);
    }

    public Task<String> delete(SnapshotMetadata metadata) {
        if (saved.remove(metadata.getUniqueName()) == null)
            return Tasks.forException(new IOException("Snapshot not found: " + metadata.getUniqueName()));
        return Tasks.forResult(metadata.getUniqueName());
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }
    }

    public static class SnapshotConflict {
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;

        SnapshotConflict(Snapshot snapshot, Snapshot conflictingSnapshot) {
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
        }

        public String getConflictId() {
            return snapshot.getMetadata().getUniqueName();
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }
    }
}
