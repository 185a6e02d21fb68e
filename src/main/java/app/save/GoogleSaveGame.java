/*
 * Keeps the game's save in a single Play Games snapshot named "save" and reports sign-in and load
 * states through the base class listener. The constructor initializes the SDK, creates the sign-in
 * and snapshot clients, and starts an authentication check. load opens the snapshot, parses it
 * into savedData and reports GOOGLE_LOAD_COMPLETE. save first runs the same load, then uploadSave
 * writes local progress only if it is not behind the server's; SnapshotUploader does the write,
 * and its commit triggers another load. The synced flag lets a load reuse savedData, and upload,
 * delete, sign-in and sign-out clear it so the next load reads the server again.
 */
package app.save;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.AuthenticationResult;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ralronix.poconghunter3.GamePrefs;
import p8.MenuSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GoogleSaveGame extends SaveGame {

    /**
     * Single-method hook that loadSnapshot runs once data is available: load passes
     * notifyLoadComplete and save passes uploadSave.
     */
    private interface Callback {
        void run2();
    }

    private final Activity activity;
    private final GamesSignInClient signInClient;
    /**
     * Package-private so SnapshotUploader can resolve conflicts and commit through the same
     * client.
     */
    final SnapshotsClient snapshotsClient;
    /**
     * True only after a snapshot has been read and parsed; while it is true and savedData is set,
     * loadSnapshot skips the network.
     */
    private boolean synced;


    public GoogleSaveGame(Activity activity, StateListener listener) {
        super(listener);
        this.activity = activity;
        Gdx.app.log("GoogleSaveGame", "initialize");

        // The SDK is initialized before any client is obtained from PlayGames.
        PlayGamesSdk.initialize(activity);
        signInClient = PlayGames.getGamesSignInClient(activity);
        snapshotsClient =
                PlayGames.getSnapshotsClient(activity);
        // The check completes asynchronously, so the listener may receive GOOGLE_SIGN_IN or
        // GOOGLE_SIGN_OUT after the constructor has returned.
        checkAuthentication();
    }

    private void checkAuthentication() {
        signInClient.isAuthenticated().addOnCompleteListener(this::onAuthenticationChecked);
    }

    private void onAuthenticationChecked(Task<AuthenticationResult> task) {

        // The && short-circuit keeps getResult from being called on a failed task; a failed check
        // is reported the same way as a signed-out user.
        if (task.isSuccessful() && task.getResult().isAuthenticated()) {
            Gdx.app.log("GoogleSaveGame", "authenticated");
            setAuthenticated(true);
        } else {
            Gdx.app.log("GoogleSaveGame", "NOT authenticated");
            setAuthenticated(false);
        }
    }


    /**
     * Fills savedData from the server snapshot and then runs callback. If opening fails, savedData
     * becomes a new MenuSettings and callback still runs. If the snapshot is null or reading it
     * throws, callback is not run.
     */
    private void loadSnapshot(Callback callback) {
        Gdx.app.log("GoogleSaveGame", "Google Load");
        // use cached data if already synced

        if (synced && savedData != null) {
            callback.run2();
            return;
        }


        // false means this read does not create the snapshot; the result goes to either the
        // success listener or the failure listener below.
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open("save", false);
        task.addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {

            public void handleOpened(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
                Gdx.app.log("GoogleSaveGame", "load success");
                Snapshot snapshot = null;
                if (dataOrConflict.isConflict()) {
                    SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
                    snapshot = conflict.getSnapshot();
                    Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
                    // On a conflict the copy with the later last-modified time is kept: 1000
                    // against 2000 picks the conflicting copy, and on a tie the first copy stays.
                    if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp())
                        snapshot = conflictSnapshot;
                } else {
                    // task.getResult() is the same DataOrConflict passed in, and in this branch it
                    // holds plain data.
                    snapshot = task.getResult().getData();
                }

                if (snapshot != null) {

                    try {
                        byte[] bytes = snapshot.getSnapshotContents().readFully();
                        // Decodes with the platform default charset, the same one SnapshotUploader
                        // uses in getBytes when writing.
                        String decoded = new String(bytes);

                        // A fresh MenuSettings replaces any earlier data, and saveString receives
                        // the raw encoded save text.
                        savedData = new MenuSettings("");
                        savedData.saveString = decoded;

                        SnapshotMetadata metadata = snapshot.getMetadata();
                        // The description is read as two dash-separated integers, so "3-5" gives
                        // ppggrrsstValue 3 and pggllvvValue 5; uploadSave compares these against
                        // local progress.
                        String[] string_values = metadata.getDescription().split("-");
                        savedData.ppggrrsstValue = Integer.parseInt(string_values[0]);
                        savedData.pggllvvValue = Integer.parseInt(string_values[1]);

                        long updateTime = metadata.getLastModifiedTimestamp();
                        Date date = new Date(updateTime);
                        // SimpleDateFormat uses the device's default locale and time zone, so
                        // saveDate is local time.
                        DateFormat simple = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                        // Formatting Date according to the
                        // given format
                        String result = simple.format(date);
                        savedData.saveDate = result;
                        savedData.playerName = metadata.getOwner().getDisplayName();
                        Uri iconImageUri = metadata.getOwner().getIconImageUri();
                        Gdx.app.log("GoogleSaveGame", "user pp  " + iconImageUri);

                        // Set once contents and metadata are parsed, before the profile image
                        // loads; the image is written asynchronously and does not gate the
                        // callback.
                        synced = true;
                        // load the owner's profile picture
                        ImageManager manager = ImageManager.create(activity);
                        manager.loadImage(new ImageManager.OnImageLoadedListener() {
                            @Override
                            public void onImageLoaded(Uri uri, Drawable drawable, boolean b) {
                                // A null drawable also fails the instanceof test, so nothing is
                                // written in that case.
                                if (!(drawable instanceof BitmapDrawable))
                                    return;
                                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                // The image is compressed as JPEG at quality 100 into memory, then
                                // stored as the local file "fb_pp", replacing any earlier copy.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                                byte[] b2 = baos.toByteArray();

                                FileHandle fileHandle = Gdx.files.local("fb_pp");
                                if(fileHandle.exists())
                                    fileHandle.delete();

                                fileHandle.writeBytes(b2, false);
                                Gdx.app.log("GoogleSaveGame", "Write pp");
                            }
                        }, iconImageUri);

                    } catch (IOException e) {
                        // Read errors are logged, and the callback is skipped.
                        Gdx.app.log("GoogleSaveGame", "read failed : " + e.getMessage());
                        // Returning here still runs the finally block, which closes the snapshot,
                        // but the callback below is skipped.
                        return;
                    } finally {
                        // The snapshot is closed on both success and read failure. On a conflict
                        // the chosen copy is submitted through resolveConflict, and the open
                        // snapshot that comes back is discarded unchanged. Otherwise the snapshot
                        // is discarded directly.
                        if (dataOrConflict.isConflict())
                            snapshotsClient.resolveConflict(dataOrConflict.getConflict().getConflictId(), snapshot)
                                    .addOnSuccessListener(resolved -> {
                                        // The resolved snapshot comes back open; it is only read here.
                                        if (!resolved.isConflict()) snapshotsClient.discardAndClose(resolved.getData());
                                    });
                        else
                            snapshotsClient.discardAndClose(snapshot);
                    }
                    // Reached only when the read and parse finished without an IOException.
                    callback.run2();
                }
            }

            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
                handleOpened(dataOrConflict);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Gdx.app.log("GoogleSaveGame", "load failed : " + e.getMessage());
                // The callback still runs on open failure, so load still reports completion and
                // save still goes on to uploadSave; synced is left unchanged.
                savedData = new MenuSettings("");
                callback.run2();
            }
        });
    }


    private void notifyLoadComplete() {
        notifyListener(StateListener.GOOGLE_LOAD_COMPLETE);
    }

    /**
     * Skips the upload when server progress is ahead. ppggrrsstValue is compared first and
     * pggllvvValue breaks ties: with server 3-5, local 3-4 returns early, while local 3-5 or 4-0
     * uploads. A server save with an empty saveString is not compared.
     */
    private void uploadSave() {

        MenuSettings menuSettings = getData2();
        // When no data has been loaded, the upload goes ahead without any comparison.
        if (menuSettings != null) {
            if (menuSettings.saveString.isEmpty()) {
                Gdx.app.log("GoogleSaveGame", "server empty");
            } else {
                int serverFirstValue = menuSettings.ppggrrsstValue;
                int serverSecondValue = menuSettings.pggllvvValue;
                int localFirstValue = GamePrefs.getInstance().getPpggrrsstValue();
                int localSecondValue = GamePrefs.getInstance().getPggllvvValue();
                if (localFirstValue < serverFirstValue) {
                    return;
                }
                if (localFirstValue == serverFirstValue && localSecondValue < serverSecondValue) {
                    return;
                }
            }
        }

        // Cleared before writing so the load that follows the commit fetches fresh data instead of
        // the cache.
        synced = false;
        Gdx.app.log("GoogleSaveGame", "upload data to google");
        // Nothing is uploaded when the encoded local save is empty.
        if (!GamePrefs.getInstance().exportEncoded().isEmpty()) {
            // true creates the snapshot if it is absent. A failure is only logged by
            // UploadFailureListener, and a success goes to SnapshotUploader, which is also given
            // this task.
            final Task<SnapshotsClient.DataOrConflict<Snapshot>> confilcts =
                    snapshotsClient.open("save", true);

            confilcts.addOnFailureListener(new UploadFailureListener(this));

            confilcts.addOnSuccessListener(new SnapshotUploader(this, confilcts));
        }
    }

    @Override
    public void delete() {
        Gdx.app.log("GoogleSaveGame", "delete");
        // Cleared first so the reload after deletion goes to the server instead of reusing
        // savedData.
        synced = false;

        Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapshotsClient.open("save", true);
        task.addOnSuccessListener(new OnSuccessListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
            public void handleOpened(SnapshotsClient.DataOrConflict<Snapshot> dataOrConflict) {
                Snapshot snapshot = null;
                if (dataOrConflict.isConflict()) {
                    SnapshotsClient.SnapshotConflict conflict = dataOrConflict.getConflict();
                    snapshot = conflict.getSnapshot();
                    Snapshot conflictSnapshot = conflict.getConflictingSnapshot();
                    if (snapshot.getMetadata().getLastModifiedTimestamp() < conflictSnapshot.getMetadata().getLastModifiedTimestamp())
                        snapshot = conflictSnapshot;
                } else {
                    snapshot = task.getResult().getData();
                }
                if (snapshot != null) {
                    snapshotsClient.delete(snapshot.getMetadata()).addOnSuccessListener(new OnSuccessListener<String>() {
                        @Override
                        public void onSuccess(String s) {
                            Gdx.app.log("GoogleSaveGame", "delete success");
                            // With synced false this reopens the snapshot without creating it,
                            // then reports GOOGLE_LOAD_COMPLETE if that read completes.
                            load();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(SnapshotsClient.DataOrConflict<Snapshot> o) {
                handleOpened(o);
            }
        });
    }

    @Override
    public void load() {
        Gdx.app.log("GoogleSaveGame", "Load");
        loadSnapshot(this::notifyLoadComplete);
    }

    @Override
    public void signIn() {
        Gdx.app.log("GoogleSaveGame", "Login");
        // Cleared so data cached for a previous account is not reused after signing in.
        synced = false;
        Task<AuthenticationResult> task = signInClient.signIn();

        task.addOnSuccessListener(new OnSuccessListener<AuthenticationResult>() {
            public void handleSignIn(AuthenticationResult authenticationResult) {
                Gdx.app.log("GoogleSaveGame", "SUCCESS : " + authenticationResult.isAuthenticated());
                // The listener receives GOOGLE_SIGN_IN or GOOGLE_SIGN_OUT according to the result.
                // The complete and failure listeners below only log, so a failed sign-in sends no
                // state.
                setAuthenticated(authenticationResult.isAuthenticated());
            }

            @Override
            public void onSuccess(AuthenticationResult o) {
                handleSignIn(o);
            }
        });
        task.addOnCompleteListener(new OnCompleteListener<AuthenticationResult>() {
            @Override
            public void onComplete(Task<AuthenticationResult> task) {
                Gdx.app.log("GoogleSaveGame", "COMPLETE : ");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Gdx.app.log("GoogleSaveGame", "FAIL : " + e.toString());
            }
        });
    }

    @Override
    public void signOut() {
        // Changes only local state and reports GOOGLE_SIGN_OUT; no Play Games call is made.
        setAuthenticated(false);
        synced = false;
    }

    @Override
    public void notifyDataAvailable() {
        // Posts GOOGLE_LOAD_GAME_EXISTS to the libGDX render thread, only when loaded data exists
        // and its saveString is non-empty; otherwise nothing is reported.
        if (savedData != null) {
            if (!savedData.saveString.isEmpty()) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        notifyListener(StateListener.GOOGLE_LOAD_GAME_EXISTS);
                    }
                });
            }
        }
    }

    @Override
    public void save() {
        Gdx.app.log("GoogleSaveGame", "Save");
        // Loading first gives uploadSave the server's progress values to compare against.
        loadSnapshot(this::uploadSave);
    }

    @Override
    protected void setAuthenticated(boolean authenticated) {
        super.setAuthenticated(authenticated);
    }
}
