/*
 * Switches background music as a tracked point moves between rectangular zones. update(x, y) picks
 * the last visible zone that contains the point, or the default zone when none contains it.
 * updateSelection then plays the old zone's exit sound and starts the new zone's music, unless
 * both zones share a name. Zones added as active play their track once, hide themselves after
 * entry, and clear current when the track completes; resetZones makes them available again.
 */
package game.level;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import app.game4.GameHolder;
import com.ralronix.poconghunter3.SoundManager;

public class TouchZones {
    private final Array zones = new Array<>();
    private Zone current, previous;

    /**
     * Has no bounds and is never added to zones, so contains is never called on its null
     * rectangle.
     */
    private final Zone defaultZone;

    public TouchZones(String defaultTheme) {
        defaultZone = new Zone(defaultTheme, null);
    }

    private static class Zone {
        private boolean active;
        public boolean visible = true;
        public boolean finished = false;
        private Rectangle bounds;
        private String name;

        public Zone(String theme, Rectangle bounds) {
            this.name = theme;
            this.bounds = bounds;

            if (!theme.isEmpty())
                GameHolder.game.isMusicPlaying(theme);
        }

        public void enter() {
            if (name!=null && !name.isEmpty()) {
                // Active zones play their track once, with a completion listener that marks them
                // finished. Other zones loop, and any listener on them is cleared.
                boolean loop = !active;

                SoundManager.PlaybackHandle handle = GameHolder.game.playMusicWithVolume(name, loop, 0.4f);
                if (handle!=null) {
                    if (active) {
                        handle.setCompletionListener(new SoundManager.CompletionListener() {
                            @Override
                            public void onComplete() {
                                finished = true;
                            }
                        });
                    } else handle.setCompletionListener(null);
                }
            }
        }

        public void exit() {
            if (!name.isEmpty())
                GameHolder.game.playSound(name, 0.4f);
        }
    }

    public void addZone(String theme, Rectangle bounds, boolean s) {
        Zone zone = new Zone(theme, bounds);
        zones.add(zone);
        zone.active = s;
    }

    public void resetZones() {
        for (Object z : zones) {
            Zone z2 = (Zone) z;
            z2.visible = true;
            z2.finished = false;
        }
    }

    public void exitCurrent() {
        if (current!=null)
            current.exit();
    }

    public void clear() {
        current = null;
        previous = null;
    }

    private void updateSelection() {
        // The same zone, or a zone with the same theme name, keeps the music playing without
        // interruption, as when two adjacent zones use one track.
        if (previous == current) return;
        if (previous !=null && current!=null) {
            if (previous.name.equals(current.name)) return;
        }

        if (previous !=null) {
            previous.exit();
            previous = null;
        }

        if (current !=null) {
            current.enter();
        }
    }

    public void exit() {
        current.enter();
    }

    public void clearZones() {
        for (Object z : zones) {
            Zone z2 = (Zone) z;

            GameHolder.game.stopSound(z2.name);
        }

        zones.clear();
    }

    public void update(float x, float y) {
        if (current==null) {
            current = defaultZone;
            updateSelection();
        }

        Iterator it = zones.iterator();

        Zone selection = null;
        boolean inside = false;

        while (it.hasNext()) {
            Zone z = (Zone) it.next();

            // Later zones in insertion order win on overlap, because selection is overwritten on
            // each match. inside stays true even for a hidden zone, so the default does not resume
            // while the point is in one.
            if (z.bounds.contains(x, y)) {
                inside = true;

                if (z.visible) {
                    selection = z;
                }
            }
        }

        if (selection!=null) {
            if (selection!=current) {
                previous = current;
                current = selection;

                updateSelection();

                if (selection.active)
                    selection.visible = false;
            }
        }

        if (!inside) {
            previous = current;
            current = defaultZone;

            updateSelection();
        }

        // Clearing current makes the next update start the default zone again once a one-shot
        // track has ended.
        if (current!=null && current.finished) {
            current = null;
        }
    }
}
