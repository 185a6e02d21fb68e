/*
 * Success listener for opening the "save" snapshot during an upload. If the result is a conflict,
 * it keeps the copy with the later timestamp, resolves the conflict and handles the next result
 * the same way. Once it has a plain snapshot, it writes the encoded local save and a progress
 * description, then commits. CommitListener then makes the owner reload the data.
 */
package app.save;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ralronix.poconghunter3.GamePrefs;

class SnapshotUploader implements OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>> {
    final GoogleSaveGame owner;
    final Task<SnapshotsClient.DataOrConflict<Snapshot>> task;

    SnapshotUploader(GoogleSaveGame owner, Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
        this.owner = owner;
        this.task = task;
    }
    // resolves a conflict by taking the newer snapshot, then writes the local save

    public void resolveAndWrite(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
        {
            Snapshot snapshot = null;
            if (dataOrConflict.isConflict()) {
                SnapshotsClient.SnapshotConflict mSnapshotConflict = dataOrConflict.getConflict();
                snapshot = mSnapshotConflict.getSnapshot();
                Snapshot conflictSnapshot = mSnapshotConflict.getConflictingSnapshot();
                if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp())
                    snapshot = conflictSnapshot;
                // resolveConflict yields another DataOrConflict task, and this same object is its
                // success listener, so resolution repeats until a non-conflict result arrives,
                // which is then written.
                owner.snapshotsClient.resolveConflict(mSnapshotConflict.getConflictId(), snapshot).addOnSuccessListener(this);
                return;

            } else {
                snapshot = dataOrConflict.getData();
            }

            if (snapshot != null) {
                // Encoded with the platform default charset, the same one loadSnapshot uses when
                // decoding.
                byte[] bytes = GamePrefs.getInstance().exportEncoded().getBytes();
                snapshot.getSnapshotContents().writeBytes(bytes);
                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
                        .setDescription(GamePrefs.getInstance().getCombinedPggValue()).build();
                Gdx.app.log("GoogleSaveGame", "commit data");
                CommitListener commitListener = new CommitListener(this);
                owner.snapshotsClient.commitAndClose(snapshot, metadataChange).addOnSuccessListener(commitListener);
            }
        }
    }

    @Override
    public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
        resolveAndWrite(dataOrConflict);
    }
}
