/*
 * Failure callback for opening the snapshot before an upload; it only logs the message, so the
 * listener receives no state.
 */
package app.save;

import com.badlogic.gdx.Gdx;
import com.google.android.gms.tasks.OnFailureListener;

class UploadFailureListener implements OnFailureListener {
    final GoogleSaveGame owner;

    UploadFailureListener(GoogleSaveGame owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Exception e) {
        Gdx.app.log("GoogleSaveGame", "upload failed : " + e.getMessage());
    }
}
