/*
 * A HUD widget that shows a hero icon, a row of heart icons for lives and a health bar. The bar's
 * fill shrinks with the health ratio and switches between a normal, a yellow and a red image as
 * the ratio falls. setLives rebuilds the hearts and setHealthRatio resizes and recolors the bar;
 * the two methods are independent of each other.
 */
package game.hud;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import app.game4.Atlases;
import app.screen.ImageFactory;

public class LifeBar extends Group {
    /**
     * Number of heart slots drawn, whether filled or empty.
     */
    private final int maxLives = 3;
    private final Array<Actor> heartIcons = new Array<>();
    /**
     * Full fill width of 50 px, captured before any resizing so that ratios scale from it.
     */
    private final float barWidth;
    private final Image liveTrack;
    private final Image barFill;
    private final Image barRed;
    private final Image barYellow;

    public LifeBar() {
        // Children are drawn without this group's transform, so rotation or scale set on the group
        // has no effect.
        setTransform(false);

        Image hero = ImageFactory.atlasImage(Atlases.guiAtlas, "hero_live_icon");
        addActor(hero);
        setSize(92, hero.getHeight());

        liveTrack = new Image(new NinePatch(Atlases.guiAtlas.findRegion("live_track"), 4,4,4,4));
        liveTrack.setSize(54, 14);
        addActor(liveTrack);

        liveTrack.setX(hero.getRight() + 4);
        liveTrack.setY(20);

        // Three overlapping 50x10 fills placed 2 px inside the 54x14 track; setHealthRatio shows
        // at most one of them.
        barFill = new Image(new NinePatch(Atlases.guiAtlas.findRegion("live_bar"), 3,3,3,3));
        barFill.setSize(50, 10);
        addActor(barFill);
        barFill.setPosition(liveTrack.getX() + 2, liveTrack.getY() + 2);

        barRed = new Image(new NinePatch(Atlases.guiAtlas.findRegion("live_bar_red"), 3,3,3,3));
        barRed.setSize(50, 10);
        addActor(barRed);
        barRed.setPosition(barFill.getX(), barFill.getY());

        barYellow = new Image(new NinePatch(Atlases.guiAtlas.findRegion("live_bar_yellow"), 3,3,3,3));
        barYellow.setSize(50, 10);
        addActor(barYellow);
        barYellow.setPosition(barFill.getX(), barFill.getY());

        barWidth = barFill.getWidth();

        setLives(maxLives);
    }

    /**
     * Removes and recreates all three hearts. Slots below lives use heart_on and the rest
     * heart_off, spaced 16 px apart from just inside the track at y 4. A value of 2 gives on, on,
     * off; any value above 3 shows all hearts on, and 0 or less shows all off.
     */
    public void setLives(int lives) {
        for (Actor icon : heartIcons) {
            icon.remove();
        }
        heartIcons.clear();

        float iconX = liveTrack.getX() + 2;
        for(int i = 0; i < maxLives; i++) {
            Actor weapon = null;

            if(i < lives) {
                weapon = ImageFactory.atlasImage(Atlases.guiAtlas, "heart_on");
            } else {
                weapon = ImageFactory.atlasImage(Atlases.guiAtlas, "heart_off");
            }

            addActor(weapon);
            weapon.setPosition(iconX, 4);

            heartIcons.add(weapon);

            iconX += 16;
        }
    }

    /**
     * The fill width is ratio times 50. A positive width under 6, the nine-patch's left and right
     * borders combined, is raised to 6. Above 0.41 the normal bar shows, at 0.41 or less the
     * yellow bar, and at 0.21 or less the red bar. A width still under 6, which means zero or
     * negative, hides all three. A ratio of 0.3 gives 15 px of yellow, and 0.05 gives 6 px of red.
     */
    public void setHealthRatio(float ratio) {
        float width = ratio * barWidth;

        if(width > 0 && width < 6) {
            width = 6;
        }

        barFill.setWidth(width);
        barYellow.setWidth(barFill.getWidth());
        barRed.setWidth(barFill.getWidth());

        barFill.setVisible(true);
        barYellow.setVisible(false);
        barRed.setVisible(false);

        if(ratio <= .41) {
            barFill.setVisible(false);
            barYellow.setVisible(true);
            barRed.setVisible(false);
        }

        if(ratio <= .21) {
            barFill.setVisible(false);
            barYellow.setVisible(false);
            barRed.setVisible(true);
        }

        if(width < 6) {
            barFill.setVisible(false);
            barYellow.setVisible(false);
            barRed.setVisible(false);
        }
    }
}
