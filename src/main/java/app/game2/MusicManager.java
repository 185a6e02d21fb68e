/*
 * Streams named music tracks found in a list of directories and controls their volume, fades and
 * lifetime. play looks up a loaded track by name or loads the first directory match through
 * CacheFileResolver, then starts it. The master volume set by setMuted multiplies each track's own
 * volume. update must be called each frame to run fades. stop and stopAll dispose players and
 * remove tracks, so a later play loads the file again. The only instance is created by init;
 * getInstance returns null until then.
 */
package app.game2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.Array;

public class MusicManager {

 public static interface CompletionListener {
    void onComplete();

 }

 public static interface TrackHandle {

    

 }

 /**
  * Per-track state; the enclosing manager reads and writes its private fields directly.
  */
 public static class MusicTrack {

    public Music player;
    private boolean fading;
    private float fadeSpeed;
    private CompletionListener listener;
    private String name;
    private float volume = 1.0f;
    private float targetVolume = 1.0f;
    private boolean stopOnFade = true;
    /**
     * Playback position seen in the previous update, used to detect a looping track wrapping to
     * its start.
     */
    private float lastPosition = -1;

    public void setCompletionListener(CompletionListener music) {
        listener = music;
    }

 }
    private static MusicManager instance;
    private final Array<MusicTrack> sounds = new Array<>();
    private final Array<String> musicDirs = new Array<>();
    private float volume = 1.0f;
    private Array queue = new Array();

    /**
     * Linear search by name that returns the first match or null. Because play reuses an existing
     * match, each name appears once.
     */
    private MusicTrack findSound(String music) {
        for (int i = 0, len = sounds.size; i < len; i++) {
            MusicTrack track = sounds.get(i);
            if (track.name.equals(music)) {
                return track;
            }

        }

        return null;
    }

    public static MusicManager getInstance() {
        return instance;
    }

    public static void init(String param) {
        instance = new MusicManager(param);
    }

    /**
     * Runs the caller's listener first, then stops the track, which disposes its player.
     */
    private void onSoundComplete(MusicTrack b, String music, Music soundHandle) {
        if (b.listener != null) {
            b.listener.onComplete();
        }

        stop(music);
    }

    private MusicManager(String context) {
        addDirectory(context);
    }

    public void addDirectory(String music) {
        musicDirs.add(music);
    }

    public void pause(String sound) {
        MusicTrack b = findSound(sound);
        if (b != null) {
            b.player.pause();
            return;
        }

    }

    /**
     * The third argument sets looping. The player volume is the track volume times the master
     * volume, so play("x", 0.5f, false) while muted sets 0. Directories are tried in insertion
     * order, and null is returned if no file is found.
     */
    public MusicTrack play(final String music, float voice, boolean pitch) {
        MusicTrack b = findSound(music);
        if (b == null) {
            String string = "";
            boolean phrase = false;
            for (String str : musicDirs) {
                string = str + "/" + music;
                if (CacheFileResolver.resolve(string).exists()) {
                    phrase = true;
                    break;
                }

            }

            if (phrase) {
                b = new MusicTrack();
                b.player = Gdx.audio.newMusic(CacheFileResolver.resolve(string));
                b.name = music;
                sounds.add(b);
            }

        }

        if (b != null) {
            b.targetVolume = voice;
            b.volume = voice;
            b.fading = false;
            b.player.setLooping(pitch);
            b.player.setVolume(voice * volume);
            b.player.play();
            // Only non-looping tracks get a completion callback, which stops and disposes them
            // when they end.
            if (!pitch) {
                final MusicManager pan = this;
                final MusicTrack b2 = b;
                b.player.setOnCompletionListener((Music s) -> pan.onSoundComplete(b2, music, s));
            } else {
                b.player.setOnCompletionListener(null);
            }

            return b;
        }

        return null;
    }

    public void setMuted(boolean param) {
        if (param) {
            volume = 0.0f;
        } else {
            volume = 1.0f;
        }

        // Tracks that are fading are skipped here; their next update applies the new master
        // volume.
        for (MusicTrack music : sounds) {
            if (!music.fading) {
                music.player.setVolume(music.targetVolume * volume);
            }

        }

    }

    public void stop(String soundId) {
        MusicTrack b = findSound(soundId);
        if (b != null) {
            // The listener is detached before the player is stopped and disposed, and the track is
            // removed so findSound no longer returns it.
            b.player.setOnCompletionListener(null);
            b.player.stop();
            b.player.dispose();
            sounds.removeValue(b, true);
        }

    }

    /**
     * Disposes every player inside the loop and clears the list afterwards, instead of calling
     * stop, which would remove items from the list being iterated.
     */
    public void stopAll() {
        for (MusicTrack b : sounds) {
            b.player.setOnCompletionListener(null);
            b.player.stop();
            b.player.dispose();
        }

        sounds.clear();
    }

    public void update(float s) {
        // Clamps the frame time to 0.033 s so a long frame cannot jump a fade.
        if (s > 0.033f) {
            s = 0.033f;
        }

        MusicTrack scheduleFadeOut = null;
        for (MusicTrack b : sounds) {
            if (b.fading) {
                float currentVolume = b.player.getVolume();
                float fadeVolume = 0.0f;
                if (b.fadeSpeed > 0.0f) {
                    // Fade-in example: at volume 0.5 with fadeSpeed 0.5 and s 0.033, the volume
                    // becomes 0.5165. It is capped at targetVolume, and the fade ends there.
                    fadeVolume = currentVolume + b.fadeSpeed * s;
                    if (fadeVolume >= b.targetVolume) {
                        fadeVolume = b.targetVolume;
                        b.fading = false;
                    }

                } else {
                    float newFadeVolume = currentVolume + b.fadeSpeed * s;
                    // When a fade-out reaches zero, fadeVolume stays 0. The track is then either
                    // paused or marked to be stopped.
                    if (newFadeVolume <= 0.0f) {
                        b.fading = false;
                        if (b.stopOnFade) {
                            scheduleFadeOut = b;
                        } else {
                            pause(b.name);
                        }

                    } else {
                        fadeVolume = newFadeVolume;
                    }

                }

                b.player.setVolume(fadeVolume * volume);
                if (scheduleFadeOut != null) {
                    // The loop stops at the first finished fade-out, because that track is removed
                    // only after the loop, by stop.
                    break;
                }

            }

            float currentPos = b.player.getPosition();
            if (b.player.isLooping() && (currentPos < b.lastPosition)) {
                // the looping track has wrapped around to its start
            }

            b.lastPosition = b.player.getPosition();
        }

        if (scheduleFadeOut != null) {
            stop(scheduleFadeOut.name);
        }

    }
}
