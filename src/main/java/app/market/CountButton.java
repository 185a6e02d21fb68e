/*
 * Shows a 132-unit-square tappable tile for a Pickup with a stock count. The tile holds the
 * pickup's icon, a CoinCounter badge and a hidden, tilted overlay labelled with language text 41.
 * A click notifies index 1 to the NotifyingGroup's listeners, and a press raises the icon until
 * release. Count changes go through setCount, which greys the icon, blocks touches and shows the
 * overlay when the count reaches zero. refill re-enables the tile from zero before incrementing.
 */
package app.market;

import app.events.NotifyingGroup;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import game.item.Pickup;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

import app.game4.Atlases;
import app.game4.CoinCounter;
import app.game4.Fonts;
import app.game4.GameSettings;

public class CountButton extends NotifyingGroup {
    /**
     * Public and starts at 3; the zero check at the end of the constructor reads this initial
     * value.
     */
    public int count = 3;
    private Pickup item;
    protected Image icon;
    private CoinCounter badge;
    public int index;
    private Group overlay;

    public CountButton(Pickup item, int index) {
        this.item = item;
        this.index  = index;

        setSize(132, 132);

        icon = ImageFactory.atlasImage(Atlases.guiAtlas, item.getIconName());
        // Centres the icon with its scaled width, so a region image carrying a scale still lands
        // in the middle.
        icon.setX(getWidth()/2 - icon.getWidth()*icon.getScaleX() / 2);
        icon.setY(26);
        addActor(icon);

        badge = new CoinCounter(index, 0);
        addActor(badge);
        badge.setX(getWidth() / 2 - badge.getWidth() / 2);

        overlay = new Group();

        Image img = new Image(new NinePatch(Atlases.guiAtlas.findRegion("round_rect1"), 8, 8, 8, 8));
        img.setSize(106, 35);

        overlay.setSize(img.getWidth(), img.getHeight());

        overlay.addActor(img);

        Label empty = UiUtils.createLabel(GameSettings.languageTable.getText(41), Fonts.buttonFont, Fonts.lightColor);



        overlay.addActor(empty);
        empty.setX(overlay.getWidth() / 2, Align.center);
        empty.setY(overlay.getHeight() / 2, Align.center);

        addActor(overlay);
        overlay.setX(getWidth() / 2 - overlay.getWidth() / 2);
        overlay.setY(20);
        overlay.setOrigin(Align.center);
        // Rotated 10 degrees about the centre origin set just before, so the overlay tilts in
        // place over the icon.
        overlay.setRotation(10);
        overlay.setVisible(false);





        addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyIndex(1);
            }


            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                // Raises the icon 8 units while pressed; touchUp puts it back at 26.
                icon.setY(26 + 8);

                return super.touchDown(event, x, y, pointer, button);

            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                icon.setY(26);
                super.touchUp(event, x, y, pointer, button);
            }
        });

        if(count == 0) {
            disable();
        }
    }


    private void enable() {
        setTouchable(Touchable.enabled);
        badge.setVisible(true);
        icon.getColor().r = 1f;
        icon.getColor().g = 1f;
        icon.getColor().b = 1f;
        overlay.setVisible(false);
    }

    private void disable() {
        setTouchable(Touchable.disabled);
        icon.getColor().r = 0.7f;
        icon.getColor().g = 0.7f;
        icon.getColor().b = 0.7f;
        overlay.setVisible(true);
    }



    /**
     * From zero, enable runs first so the tile becomes touchable, the icon loses its grey tint and
     * the overlay hides; for example, a count of 0 becomes 1.
     */
    public void refill() {
        if(count == 0) {
            enable();
        }

        setCount(getCount() + 1);
    }

    public Pickup getItem() {
        return item;
    }

    public int getIndex() {
        return index;
    }

    public int getCount() {
        return count;
    }


    public void hideBadge() {
        badge.setDimmed(false);
    }

    public void showBadge() {
        badge.setDimmed(true);
    }

    /**
     * Only a drop to exactly zero disables the tile; raising the count here does not re-enable it,
     * which is left to refill.
     */
    public void setCount(int count) {
        this.count = count;

        if(count == 0) {
            disable();
        }
    }

    /**
     * The pre-decrement changes count before setCount stores it again, so 1 becomes 0 and the tile
     * disables.
     */
    public void consume() {
        setCount(--count);
    }


}
