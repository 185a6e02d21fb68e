/*
 * Plays game music through libGDX Music objects held by the asset managers of SoundManager, and
 * adds per-track volume fades, group pause and resume, and loop-restart callbacks. Music is loaded
 * on demand through isMusicPlaying, looked up by loadMusic and tracked in playingTracks. Fades
 * live in fadeStates and move only when setVolume2 runs, so it must be called every frame for
 * fades to finish and for faded tracks to pause or stop. update records the tracks it pauses in
 * pausedNames, and setMasterVolume resumes those still in playingTracks and then clears the list.
 * The volume field is a master factor of 0 or 1 that is multiplied into every volume set.
 */
package com.ralronix.poconghunter3;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.game4.AssetFiles;

public class BoneRelic extends SoundManager {
    private static final String TAG = "x";

    /**
     * Volume ramp of one track: volumeStep is the change per second (negative for fade-outs),
     * currentVolume is the level before the master factor, and stopOnFinish picks stop over pause
     * when a fade-out reaches zero. Each creator reuses any entry that findFade returns, so one
     * name has at most one entry.
     */
    private class FadeState {
        String name;
        com.badlogic.gdx.audio.Music music;
        float volumeStep;
        float targetVolume;
        boolean stopOnFinish;
        float currentVolume = 1f;
    }

    /**
     * Entry for a started track. volume is the level it returns to on resume or unmute, and
     * lastPosition is the last position setVolume2 saw for loop detection; it starts at -1 so the
     * first sample never counts as a restart.
     */
    private class PlayingTrack {
        String name;
        com.badlogic.gdx.audio.Music music;
        float volume;
        PlaybackHandle handle;
        float lastPosition = -1f;
    }

    /**
     * Master factor, 0 when muted and 1 otherwise, multiplied into every volume handed to Music.
     */
    private float volume = 1f;
    private Array<PlayingTrack> playingTracks = new Array<>();
    private Array<FadeState> fadeStates = new Array<>();
    /**
     * Names paused by update, held until setMasterVolume resumes them.
     */
    private Array<String> pausedNames = new Array<>();

    public BoneRelic(String basePath) {
        super(basePath);
    }

    private FadeState findFade(String name) {
        for (FadeState f : fadeStates) {
            if (f.name.equals(name)) return f;
        }
        return null;
    }

    /**
     * Returns only music that is already loaded and never starts a load. Each search path is tried
     * with the name as given, in appAssets and then externalAssets, and then again with the name
     * mapped by toMp3Path; the result is null if nothing matches.
     */
    private Music loadMusic(String musicName) {
        for (String base : searchPaths) {
            String path = AssetFiles.resolveFile(base + "/" + musicName).path();
            if (appAssets.isLoaded(path)) {
                return appAssets.get(path, Music.class);
            }
            if (externalAssets.isLoaded(path)) {
                return externalAssets.get(path, Music.class);
            }
        }
        String mappedName = musicName;
        mappedName = toMp3Path(mappedName);
        for (String base : searchPaths) {
            String path = AssetFiles.resolveFile(base + "/" + mappedName).path();
            if (appAssets.isLoaded(path)) {
                return appAssets.get(path, Music.class);
            }
            if (externalAssets.isLoaded(path)) {
                return externalAssets.get(path, Music.class);
            }
        }
        return null;
    }

    private PlayingTrack findTrack(String name) {
        for (PlayingTrack t : playingTracks) {
            if (t.name.equals(name)) return t;
        }
        return null;
    }

    private void removeFade(String name) {
        for (FadeState f : fadeStates) {
            if (f.name.equals(name)) {
                fadeStates.removeValue(f, true);
                break;
            }
        }
    }

    /**
     * Unloads through the manager that matches the resolved file: internal files from appAssets,
     * every other type from externalAssets. A name that is not loaded is ignored.
     */
    public void unloadMusic(String name) {
        FileHandle file = this.resolveFile(name);
        if (file != null) {
            if (file.type() == Files.FileType.Internal) {
                if (appAssets.isLoaded(file.path())) {
                    appAssets.unload(file.path());
                    Gdx.app.log(TAG, "unload : " + name);
                }
            } else {
                if (externalAssets.isLoaded(file.path())) {
                    externalAssets.unload(file.path());
                    Gdx.app.log(TAG, "unload : " + name);
                }
            }
        }
    }

    /**
     * A track that is fading out already counts as stopped, so update neither pauses it again nor
     * adds it to pausedNames.
     */
    @Override
    public boolean isSoundPlaying(String name) {
        FadeState fade = findFade(name);
        if (fade != null && fade.volumeStep < 0) return false;

        PlayingTrack track = findTrack(name);
        if (track == null) return false;
        return track.music.isPlaying();
    }

    /**
     * Loads the named music synchronously, blocking in finishLoading, and returns true only when
     * it started a load here. An asset that is already loaded, or a name that resolves to null,
     * gives false. playMusic uses this as its loader.
     */
    @Override
    public boolean isMusicPlaying(String name) {
        FileHandle file = this.resolveFile(name);
        if (file != null) {
            if (file.type() == Files.FileType.Internal) {
                if (!appAssets.isLoaded(file.path(), Music.class)) {
                    appAssets.load(file.path(), Music.class);
                    appAssets.finishLoading();
                    Gdx.app.log(TAG, "Load : " + name);
                    return true;
                }
            } else {
                if (!externalAssets.isLoaded(file.path(), Music.class)) {
                    externalAssets.load(file.path(), Music.class);
                    externalAssets.finishLoading();
                    Gdx.app.log(TAG, "Load : " + name);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Starts a fade to zero that pauses the track once setVolume2 brings it down, and leaves it in
     * playingTracks. Example: volume 0.8 over 0.4 s gives a step of -2 per second, which reaches
     * zero after about 24 frames at 60 frames per second. update sends a zero fade time to
     * pauseSound instead.
     */
    @Override
    public void playSound(String name, float fadeTimeSecs) {
        Gdx.app.log(TAG, "Pause : " + name);
        PlayingTrack track = findTrack(name);
        if (track == null) return;

        FadeState fade = findFade(name);
        if (fade == null) {
            fade = new FadeState();
            fadeStates.add(fade);
        }
        fade.name = name;
        fade.targetVolume = 0;
        fade.stopOnFinish = false;
        fade.music = track.music;
        fade.currentVolume = track.music.getVolume();
        fade.volumeStep = (fade.targetVolume - track.music.getVolume()) / fadeTimeSecs;
    }

    /**
     * Pauses every track that is playing and not fading out, at once when fadeTimeSecs is zero and
     * by fade otherwise, and records each one in pausedNames for setMasterVolume.
     */
    @Override
    public void update(float fadeTimeSecs) {
        Gdx.app.log(TAG, "pause All : ");
        for (int i = 0; i < playingTracks.size; i++) {
            PlayingTrack track = playingTracks.get(i);
            if (isSoundPlaying(track.name)) {
                if (fadeTimeSecs == 0) {
                    this.pauseSound(track.name);
                } else {
                    this.playSound(track.name, fadeTimeSecs);
                }
                pausedNames.add(track.name);
            }
        }
    }

    /**
     * Starts the loaded music at the master volume, not at the stored level, and returns a fresh
     * handle on each call; the previous handle of that name stops getting loop callbacks. Returns
     * null when the music still cannot be found after the load attempt.
     */
    @Override
    public PlaybackHandle playMusic(String name, boolean repeat) {
        Gdx.app.log(TAG, "Play : " + name);
        if (!this.isAssetLoaded(name)) this.isMusicPlaying(name);

        // Drops any running fade first, so setVolume2 does not pause, stop or re-level the track
        // that was just started.
        removeFade(name);

        Music music = loadMusic(name);
        if (music == null) return null;

        music.setLooping(repeat);
        music.setVolume(volume);
        music.play();

        PlayingTrack track = findTrack(name);
        // An existing entry keeps its stored volume; only a new entry starts at 1.
        if (track == null) {
            track = new PlayingTrack();
            track.name = name;
            track.music = music;
            track.volume = 1f;
            playingTracks.add(track);
        }

        PlaybackHandle handle = new PlaybackHandle();
        handle.music = music;
        track.handle = handle;

        // Looping music never completes, so only one-shot play forwards completion. The handle's
        // listener is read when completion fires, so it can still be set after this method
        // returns.
        if (repeat) {
            music.setOnCompletionListener(null);
        } else {
            music.setOnCompletionListener(new com.badlogic.gdx.audio.Music.OnCompletionListener() {
                @Override
                public void onCompletion(com.badlogic.gdx.audio.Music music) {
                    if (handle.completionListener != null) {
                        handle.completionListener.onComplete();
                    }
                }
            });
        }

        return handle;
    }

    @Override
    public PlaybackHandle playMusicWithVolume(String name, boolean repeat, float fadeTimeSecs) {
        return playMusicFading(name, repeat, fadeTimeSecs, 1F);
    }

    /**
     * Starts the track and stores maxVolume as its resume level. With a zero fadeTimeSecs it then
     * sets that level at once; otherwise it fades in from silence. Example: maxVolume 0.5 over 2 s
     * gives a step of 0.25 per second, and the fade is removed after 2 s of setVolume2 calls.
     */
    @Override
    public PlaybackHandle playMusicFading(String name, boolean repeat, float fadeTimeSecs, float maxVolume) {
        Gdx.app.log(TAG, "Play fade : " + name);
        PlaybackHandle handle = playMusic(name, repeat);
        if (handle == null) return null;

        findTrack(name).volume = maxVolume;

        if (fadeTimeSecs == 0) {
            removeFade(name);
            findTrack(name).music.setVolume(maxVolume * volume);
        } else {
            FadeState fade = findFade(name);
            if (fade == null) {
                fade = new FadeState();
                fadeStates.add(fade);
            }
            fade.name = name;
            fade.targetVolume = maxVolume;
            fade.stopOnFinish = false;
            fade.music = handle.music;
            // The volume is forced to 0 before currentVolume is read, so this fade always starts
            // from silence.
            fade.music.setVolume(0);
            fade.currentVolume = handle.music.getVolume();
            fade.volumeStep = (fade.targetVolume - handle.music.getVolume()) / fadeTimeSecs;
        }
        return handle;
    }

    /**
     * Resumes the tracks that update paused, at once or by fade, and then forgets them; names no
     * longer in playingTracks are dropped with no effect.
     */
    @Override
    public void setMasterVolume(float fadeTimeSecs) {
        for (int i = 0; i < playingTracks.size; i++) {
            PlayingTrack track = playingTracks.get(i);
            if (pausedNames.contains(track.name, false)) {
                if (fadeTimeSecs == 0) {
                    this.resumeTrack(track.name);
                } else {
                    this.resumeWithFade(track.name, fadeTimeSecs);
                }
            }
        }
        pausedNames.clear();
    }

    /**
     * Reapplies each track's stored level times the new factor. Tracks that are fading pick up the
     * factor on the next setVolume2.
     */
    @Override
    public void setMuted(boolean mute) {
        if (mute) {
            volume = 0;
        } else {
            volume = 1;
        }
        for (PlayingTrack t : playingTracks) {
            t.music.setVolume(t.volume * volume);
        }
    }

    /**
     * Stops the track, drops it together with any fade, and unloads its asset, so the next
     * playMusic loads it again.
     */
    @Override
    public void stopSound(String name) {
        Gdx.app.log(TAG, "Stop : " + name);
        PlayingTrack track = findTrack(name);
        if (track == null) return;

        if (track.music != null) {
            track.music.stop();
            playingTracks.removeValue(track, true);
            FadeState fade = findFade(name);
            if (fade != null) fadeStates.removeValue(fade, true);
            unloadMusic(name);
        }
    }

    /**
     * Same fade-out as playSound, but with stopOnFinish set: when the fade reaches zero,
     * setVolume2 calls stopSound and the track is removed and unloaded.
     */
    @Override
    public void setSoundVolume(String name, float fadeTimeSecs) {
        Gdx.app.log(TAG, "Stop fade: " + name);
        PlayingTrack track = findTrack(name);
        if (track == null) return;
        if (track.music == null) return;

        FadeState fade = findFade(name);
        if (fade == null) {
            fade = new FadeState();
            fadeStates.add(fade);
        }
        fade.name = name;
        fade.targetVolume = 0;
        fade.stopOnFinish = true;
        fade.music = track.music;
        fade.currentVolume = track.music.getVolume();
        fade.volumeStep = (fade.targetVolume - track.music.getVolume()) / fadeTimeSecs;
    }

    /**
     * Stops every track, at once when fadeTimeSecs is zero and by fade-out otherwise. The zero
     * branch reads index 0 each pass because each stopSound removes that entry. Pending resumes
     * are discarded.
     */
    @Override
    public void setMusicVolume(float fadeTimeSecs) {
        Gdx.app.log(TAG, "Stop All ");
        if (fadeTimeSecs == 0) {
            while (playingTracks.size > 0) {
                stopSound(playingTracks.get(0).name);
            }
        } else {
            for (int i = 0; i < playingTracks.size; i++) {
                this.setSoundVolume(playingTracks.get(i).name, fadeTimeSecs);
            }
        }
        pausedNames.clear();
    }

    @Override
    public void stopAll() {
    }

    @Override
    public void resumeAll() {
    }

    /**
     * Per-frame tick. Each fade moves by volumeStep times delta seconds, is clamped to 0..1, and
     * is applied times the master factor. The loop breaks right after a removal, so at most one
     * fade ends per call and any other that has reached its end finishes on a later call.
     */
    @Override
    public void setVolume2(float delta) {
        super.setVolume2(delta);

        for (FadeState fade : fadeStates) {
            fade.currentVolume += fade.volumeStep * delta;
            if (fade.currentVolume < 0) fade.currentVolume = 0;
            if (fade.currentVolume > 1) fade.currentVolume = 1;
            fade.music.setVolume(fade.currentVolume * volume);

            // A rising fade ends at its target. A fade with a step of zero or below ends only at
            // zero, where stopOnFinish decides between stop and pause.
            if (fade.volumeStep > 0) {
                if (fade.currentVolume >= fade.targetVolume) {
                    fadeStates.removeValue(fade, true);
                    break;
                }
            } else {
                if (fade.currentVolume <= 0) {
                    if (fade.stopOnFinish) {
                        stopSound(fade.name);
                    } else {
                        fade.music.pause();
                    }
                    fadeStates.removeValue(fade, true);
                    break;
                }
            }
        }

        // Only looping tracks that have a stop listener are checked, and the listener fires once
        // each time the position wraps back.
        for (PlayingTrack track : playingTracks) {
            if (track.handle.stopListener != null && track.music.isLooping()) {
                float pos = track.music.getPosition();
                // A position smaller than the last one means the looping track started over
                if (track.lastPosition > 0 && pos < track.lastPosition) {
                    track.handle.stopListener.run();
                }
                track.lastPosition = pos;
            }
        }
    }

    public void pauseSound(String name) {
        Gdx.app.log(TAG, "Pause : " + name);
        PlayingTrack track = findTrack(name);
        if (track != null) {
            track.music.pause();
        }
    }

    /**
     * Plays at the stored level times the master factor.
     */
    public void resumeTrack(String name) {
        Gdx.app.log(TAG, "Resume = " + name);
        PlayingTrack track = findTrack(name);
        if (track != null) {
            track.music.setVolume(track.volume * volume);
            track.music.play();
        }
    }

    /**
     * Plays again and fades from the current Music volume, which is 0 after a fade-out pause, back
     * up to the stored level.
     */
    public void resumeWithFade(String name, float fadeTimeSecs) {
        Gdx.app.log(TAG, "Resume = " + name);
        PlayingTrack track = findTrack(name);
        if (track == null) return;
        track.music.play();

        FadeState fade = findFade(name);
        if (fade == null) {
            fade = new FadeState();
            fadeStates.add(fade);
        }
        fade.name = name;
        fade.currentVolume = track.music.getVolume();
        fade.targetVolume = track.volume;
        fade.stopOnFinish = false;
        fade.music = track.music;
        fade.volumeStep = (fade.targetVolume - track.music.getVolume()) / fadeTimeSecs;
    }

}
