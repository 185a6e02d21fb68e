/*
 * Plays game music through a MiniAudio engine, keeping one MASound per name and leaving volume
 * ramps to MASound fadeIn and fadeOut. Sounds are created on demand by isMusicPlaying, tracked in
 * playingSounds once started, and disposed by unloadSound. A pause or stop that follows a fade
 * waits on a countdown entry in pauseFades or stopFades. setVolume2 must be called every frame: it
 * runs those countdowns, reports completion and loop restarts to each PlaybackHandle, and performs
 * the delayed engine restart. update and setMasterVolume pause and later resume a group of sounds
 * through pausedNames.
 */
package com.ralronix.poconghunter3;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import app.screen.TweenManager;

import games.rednblack.miniaudio.MASound;
import games.rednblack.miniaudio.MiniAudio;

import java.util.HashMap;
import java.util.Map;

public class MiniaudioMusicPlayer extends SoundManager {
    private static final String TAG = "y";

    private MiniAudio engine = new MiniAudio();
    /**
     * Loaded sounds by name; a name can be here without an entry in playingSounds until playMusic
     * runs.
     */
    private Map<String, MASound> sounds = new HashMap<>();
    private Array<PlayingSound> playingSounds = new Array<>();
    private Array<StopFadeEntry> stopFades = new Array<>();
    private Array<PauseFadeEntry> pauseFades = new Array<>();
    private TweenManager ticker = new TweenManager();
    private boolean muted = false;
    private String basePath = "";
    /**
     * Seconds left before setVolume2 starts the engine once more; zero or below means no restart
     * is pending.
     */
    private float resetTimer;
    private Array<String> pausedNames = new Array<>();

    /**
     * Countdown after which setVolume2 unloads the named sound; set by setSoundVolume.
     */
    private class StopFadeEntry {
        String name;
        float remainingTime;
    }

    /**
     * Countdown after which setVolume2 pauses the named sound; set by playSound.
     */
    private class PauseFadeEntry {
        String name;
        float remainingTime;
    }

    private class PlayingSound {
        String name;
        MASound sound;
        float volume;
        PlaybackHandle handle;
        float lastPosition = -1f;
    }

    public MiniaudioMusicPlayer(String basePath) {
        super(basePath);
    }

    /**
     * Starts the engine, and if starting throws, resets the audio device and tries once more. It
     * then arms a second start in setVolume2 three seconds later.
     */
    private void reinitEngine() {
        try {
            engine.startEngine();
        } catch (Exception e) {
            engine.resetAudioDevice();
            engine.startEngine();
        }
        resetTimer = 3f;
    }

    private void removePauseFade(String name) {
        for (PauseFadeEntry e : pauseFades) {
            if (e.name.equals(name)) {
                pauseFades.removeValue(e, true);
                break;
            }
        }
    }

    private void removeStopFade(String name) {
        for (StopFadeEntry e : stopFades) {
            if (e.name.equals(name)) {
                stopFades.removeValue(e, true);
                break;
            }
        }
    }

    private PlayingSound findPlaying(String name) {
        for (PlayingSound ps : playingSounds) {
            if (ps.name.equals(name)) return ps;
        }
        return null;
    }

    /**
     * Cancels any pending pause or unload countdown so it cannot cut off the resumed sound, then
     * fades back to the stored level. The name must already be loaded and started.
     */
    public void resumeWithFade(String name, float fadeTimeSecs) {
        Gdx.app.log(TAG, "Resumefade : " + name);
        removeStopFade(name);
        removePauseFade(name);
        MASound sound = sounds.get(name);
        sound.play();
        sound.fadeIn(1000f * fadeTimeSecs, findPlaying(name).volume);
    }

    /**
     * Passes the Android context object to the engine before starting it.
     */
    public void setContext(Object o) {
        engine.setupAndroid(o);
        reinitEngine();
    }

    /**
     * Frees the native sound and removes it from both collections; a name that is not loaded is
     * ignored.
     */
    public void unloadSound(String name) {
        Gdx.app.log(TAG, "unload : " + name);
        MASound sound = sounds.get(name);
        if (sound == null) return;
        sound.dispose();
        sounds.remove(name);
        playingSounds.removeValue(findPlaying(name), true);
    }

    /**
     * A sound with a pending pause countdown counts as stopped, even while its fade-out can still
     * be heard.
     */
    @Override
    public boolean isSoundPlaying(String name) {
        for (PauseFadeEntry pe : pauseFades) {
            if (pe.name.equals(name)) return false;
        }
        PlayingSound ps = findPlaying(name);
        if (ps == null) return false;
        return ps.sound.isPlaying();
    }

    @Override
    public void dispose() {
        Gdx.app.log(TAG, "Dispose");
        super.dispose();
        for (Map.Entry<String, MASound> e : sounds.entrySet()) {
            e.getValue().dispose();
        }
        sounds.clear();
        engine.dispose();
    }

    /**
     * Creates the sound when it is missing and returns true when it exists afterwards; it returns
     * false only when the name resolves to no file. The path gets basePath as a prefix when that
     * field is not empty.
     */
    @Override
    public boolean isMusicPlaying(String name) {
        if (!sounds.containsKey(name)) {
            Gdx.app.log(TAG, "Load : " + name);
            FileHandle file = this.resolveFile(name);
            if (file != null) {
                String path = file.path();
                if (!basePath.isEmpty()) {
                    path = basePath + "/" + path;
                }
                MASound s = engine.createSound(path);
                sounds.put(name, s);
                return true;
            }
            return false;
        }
        return true;
    }

    /**
     * Fades out over fadeTimeSecs, converted to milliseconds for MASound, and then pauses through
     * a countdown 0.2 s longer than the fade so the ramp can finish. Example: a 1 s fade pauses
     * after 1.2 s of setVolume2 time. Sounds that do not count as playing are left alone.
     */
    @Override
    public void playSound(String name, float fadeTimeSecs) {
        if (!isSoundPlaying(name)) return;
        Gdx.app.log(TAG, "pausefade : " + name);
        MASound sound = sounds.get(name);
        sound.fadeOut(1000f * fadeTimeSecs);
        removePauseFade(name);
        PauseFadeEntry entry = new PauseFadeEntry();
        entry.name = name;
        entry.remainingTime = fadeTimeSecs + 0.2f;
        pauseFades.add(entry);
    }

    @Override
    public void update(float fadeTimeSecs) {
        for (int i = 0; i < playingSounds.size; i++) {
            PlayingSound ps = playingSounds.get(i);
            if (isSoundPlaying(ps.name)) {
                if (fadeTimeSecs == 0) {
                    this.pauseSound(ps.name);
                } else {
                    this.playSound(ps.name, fadeTimeSecs);
                }
                pausedNames.add(ps.name);
            }
        }
    }

    /**
     * Loads the sound if needed, cancels pending countdowns, and restarts it at full volume
     * through a zero-length fadeIn. The stored level is reset to 1 and a new handle replaces the
     * previous one.
     */
    @Override
    public PlaybackHandle playMusic(String name, boolean repeat) {
        if (name.isEmpty()) return null;
        Gdx.app.log(TAG, "play : " + name);

        if (!sounds.containsKey(name)) {
            if (!this.isMusicPlaying(name)) return null;
        }

        removeStopFade(name);
        removePauseFade(name);

        MASound sound = sounds.get(name);
        sound.setLooping(repeat);
        sound.fadeIn(0, 1f);
        sound.play();

        PlayingSound ps = findPlaying(name);
        if (ps == null) {
            ps = new PlayingSound();
            playingSounds.add(ps);
        }
        ps.name = name;
        ps.sound = sound;
        ps.volume = 1f;

        PlaybackHandle handle = new PlaybackHandle();
        handle.soundHandle = sound;
        ps.handle = handle;

        return handle;
    }

    @Override
    public PlaybackHandle playMusicWithVolume(String name, boolean repeat, float fadeTimeSecs) {
        return playMusicFading(name, repeat, fadeTimeSecs, 1f);
    }

    /**
     * Starts at full volume through playMusic, then fades to maxVolume over fadeTimeSecs and
     * stores it as the resume level.
     */
    @Override
    public PlaybackHandle playMusicFading(String name, boolean repeat, float fadeTimeSecs, float maxVolume) {
        PlaybackHandle handle = playMusic(name, repeat);
        if (handle == null) return null;
        handle.soundHandle.fadeIn(1000f * fadeTimeSecs, maxVolume);
        findPlaying(name).volume = maxVolume;
        return handle;
    }

    @Override
    public void setMasterVolume(float fadeTimeSecs) {
        for (int i = 0; i < playingSounds.size; i++) {
            PlayingSound ps = playingSounds.get(i);
            if (pausedNames.contains(ps.name, false)) {
                if (fadeTimeSecs == 0) {
                    this.resumeSound(ps.name);
                } else {
                    this.resumeWithFade(ps.name, fadeTimeSecs);
                }
            }
        }
        pausedNames.clear();
    }

    /**
     * Muting goes through the engine master volume, so the stored per-sound levels stay as they
     * are.
     */
    @Override
    public void setMuted(boolean mute) {
        muted = mute;
        if (mute) {
            engine.setMasterVolume(0);
        } else {
            engine.setMasterVolume(1);
        }
    }

    @Override
    public void stopSound(String name) {
        if (!sounds.containsKey(name)) return;
        Gdx.app.log(TAG, "stop : " + name);
        MASound sound = sounds.get(name);
        sound.stop();
        unloadSound(name);
    }

    /**
     * Fades out and then unloads after a countdown 0.2 s longer than the fade.
     */
    @Override
    public void setSoundVolume(String name, float fadeTimeSecs) {
        if (!sounds.containsKey(name)) return;
        Gdx.app.log(TAG, "Stopfade : " + name);
        MASound sound = sounds.get(name);
        sound.fadeOut(1000f * fadeTimeSecs);
        removeStopFade(name);
        StopFadeEntry entry = new StopFadeEntry();
        entry.name = name;
        entry.remainingTime = fadeTimeSecs + 0.2f;
        stopFades.add(entry);
    }

    /**
     * The zero branch reads the first remaining key on each pass because each stopSound removes it
     * from sounds. The other branch only schedules unloads, so the map does not change while it is
     * iterated.
     */
    @Override
    public void setMusicVolume(float fadeTimeSecs) {
        Gdx.app.log(TAG, "Stop all : ");
        if (fadeTimeSecs == 0) {
            while (sounds.size() > 0) {
                stopSound(sounds.entrySet().iterator().next().getKey());
            }
        } else {
            for (Map.Entry<String, MASound> e : sounds.entrySet()) {
                setSoundVolume(e.getKey(), fadeTimeSecs);
            }
        }
        pausedNames.clear();
    }

    /**
     * Stops the engine and cancels any restart armed by reinitEngine; a failure is only logged.
     */
    @Override
    public void stopAll() {
        try {
            Gdx.app.log(TAG, "paused");
            engine.stopEngine();
            resetTimer = 0f;
        } catch (Exception e) {
            Gdx.app.log(TAG, "paused failed");
        }
    }

    @Override
    public void resumeAll() {
        reinitEngine();
    }

    /**
     * The countdown and end-check loops each break after a removal, so at most one stop, one pause
     * and one finished sound are handled per call. When isEnd reports true, the sound's completion
     * listener is called and the sound leaves playingSounds, but it stays loaded in sounds.
     */
    @Override
    public void setVolume2(float delta) {
        super.setVolume2(delta);

        ticker.update(delta);

        for (StopFadeEntry e : stopFades) {
            e.remainingTime -= delta;
            if (e.remainingTime < 0) {
                unloadSound(e.name);
                stopFades.removeValue(e, true);
                break;
            }
        }

        for (PauseFadeEntry e : pauseFades) {
            e.remainingTime -= delta;
            if (e.remainingTime < 0) {
                pauseSound(e.name);
                pauseFades.removeValue(e, true);
                break;
            }
        }

        for (PlayingSound ps : playingSounds) {
            if (ps.sound.isEnd()) {
                if (ps.handle.completionListener != null) {
                    ps.handle.completionListener.onComplete();
                }
                playingSounds.removeValue(ps, true);
                break;
            }
            // A loop restart shows as the cursor moving backwards; lastPosition starts at -1, so
            // the first sample never fires the listener.
            if (ps.handle.stopListener != null && ps.sound.isLooping()) {
                float pos = ps.sound.getCursorPosition();
                // A position smaller than the last one means the looping sound started over
                if (ps.lastPosition > 0 && pos < ps.lastPosition) {
                    ps.handle.stopListener.run();
                }
                ps.lastPosition = pos;
            }
        }

        // Restart the engine once more after the delay set by reinitEngine()
        if (resetTimer > 0) {
            resetTimer -= delta;
            if (resetTimer <= 0) {
                try {
                    engine.startEngine();
                } catch (Exception e) {
                    engine.resetAudioDevice();
                    engine.startEngine();
                }
            }
        }
    }

    public String getBasePath() {
        return basePath;
    }

    public MiniAudio getEngine() {
        return engine;
    }

    public void pauseSound(String name) {
        Gdx.app.log(TAG, "Pause : " + name);
        MASound sound = sounds.get(name);
        if (sound != null) sound.pause();
    }

    /**
     * Cancels pending countdowns, plays the sound, and restores the stored level at once, both
     * directly and through a zero-length fade.
     */
    public void resumeSound(String name) {
        Gdx.app.log(TAG, "Resume : " + name);
        removeStopFade(name);
        removePauseFade(name);
        MASound sound = sounds.get(name);
        sound.play();
        sound.setVolume(findPlaying(name).volume);
        sound.fadeIn(0, findPlaying(name).volume);
    }

}
