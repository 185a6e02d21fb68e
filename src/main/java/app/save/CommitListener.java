/*
 * Success callback for committing a snapshot: it logs, then calls load on the uploader's owner so
 * the committed save is read back from the server and load completion is reported.
 */
package app.save;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.OnSuccessListener;

class CommitListener implements OnSuccessListener<SnapshotMetadata> {
    final SnapshotUploader uploader;

    CommitListener(SnapshotUploader uploader) {
        this.uploader = uploader;
    }

    public void onCommitted(SnapshotMetadata snapshotMetadata) {
        Gdx.app.log("GoogleSaveGame", "commit success");
        uploader.owner.load();
    }

    @Override
    public void onSuccess(SnapshotMetadata snapshotMetadata) {
        onCommitted(snapshotMetadata);
    }
}
