/*
 * A scene element holding up to five weapon bubbles in a single row on a stretched rack image,
 * with a Take button shown only while selected. Bubbles come in through addItem, directly or from
 * parseConfig's percent-separated "id@durability" entries, and leave through removeItem by index.
 * Every change re-lays out the row. toString writes the same entries back after the base
 * description. The rack loads its own texture, so its owner must call dispose.
 */
package app.decor;

import app.screen.UiUtils;

import game.item.Bubble;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import app.events.IdGenerator;
import app.game4.ButtonFactory;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.ids.Weapon;

public class WeaponRack extends SceneElement implements Disposable {
    /**
     * Event id fired by the Take button, fixed once when the class is initialised.
     */
    public static final int ACTION_TAKE = IdGenerator.nextId();

    /**
     * addItem refuses bubbles once five are held.
     */
    private int capacity = 5;
    private Array<Bubble> items = new Array<Bubble>();

    private Texture texture;
    private Button takeButton;

    protected WeaponRack() {
        setBodySize(196, 85);

        // Loaded directly rather than from an atlas, so this element owns it and releases it in
        // dispose.
        texture = new Texture("images/weapon_rack.png");
        // The 18-pixel left and right borders stay fixed while the middle stretches to the body
        // width; top and bottom borders are 4 pixels.
        Image bg = new Image(new NinePatch(texture, 18, 18, 4, 4));
        bg.setWidth(getWidth());
        addActor(bg);

        bg.setX(-bg.getWidth()/2);
        // Centred on the origin, then nudged 2 units down.
        bg.setY(-bg.getHeight()/2 - 2);

        String text = GameSettings.languageTable.getLanguageIndex() == 1 ? "Ambil" : "Take";
        takeButton = ButtonFactory.createTextButton(text);
        addActor(takeButton);

        takeButton.setX(-takeButton.getWidth() / 2);
        // Sits 50 units above the body's top edge.
        takeButton.setY(getHeight() / 2 + 50);

        takeButton.setVisible(false);
        takeButton.addListener(new ClickListener(){

            @Override
            public void clicked(InputEvent event, float x, float y) {
                SoundManager.getInstance().play("click");
                fireEvent(ACTION_TAKE);
            }
        });
    }

    private void layoutItems() {
        // Bubbles sit 32 units apart, starting 32 in from the left edge, so the fifth is at startX
        // + 128. y adds half a bubble's height to a base 8 above the bottom edge.
        float startX = -getWidth() / 2 + 32;
        float startY = -getHeight() / 2 + 8;

        for(Bubble bubble : items) {
            bubble.setX(startX);
            bubble.setY(startY + bubble.getHeight() / 2);
            startX += 32;
        }
    }

    @Override
    public int getType() {
        return 11;
    }

    @Override
    public void parseConfig(String config) {
        super.parseConfig(config);
        String[] data = config.split(",");
        String itemsStr = stringParam(data, "items");
        // Entries are separated by "%"; empty ones, from an empty list or a stray separator, are
        // skipped.
        String[] itemsArr = itemsStr.split("%");
        for(String s : itemsArr) {
            if(!s.isEmpty()) {
                // Each entry is "<weapon id>@<value>"
                String[] parts = s.split("@");
                // A non-numeric id throws, and so does an entry without "@", since it has no
                // parts[1].
                int id = Integer.parseInt(parts[0]);
                Bubble bubble = new Bubble(Weapon.forId(id));
                float power = UiUtils.parseFloatOrZero(parts[1]);
                // The second field becomes the weapon's durability, the value toString writes
                // back.
                bubble.getWeapon().setDurability(power);
                // Entries past the fifth are lost, because addItem's false result is ignored.
                addItem(bubble);
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected) {
            takeButton.setVisible(true);
        } else {
            takeButton.setVisible(false);
        }
    }

    public boolean hasSpace() {
        return items.size < capacity;
    }

    public boolean addItem(Bubble item) {
        if(hasSpace()) {
            // Each bubble is set inactive while it is held on the rack.
            item.setActive(false);
            items.add(item);
            item.setPosition(0, 0);
            addActor(item);
            layoutItems();
            return true;
        } else {
            return false;
        }
    }

    /**
     * index must be within 0..size-1, otherwise Array throws. The bubble is detached and the rest
     * laid out again.
     */
    public Bubble removeItem(int index) {
        Bubble bubble = items.get(index);
        items.removeIndex(index);
        bubble.remove();
        layoutItems();
        return bubble;
    }

    @Override
    public void dispose() {
        texture.dispose();
    }

    /**
     * Returns the list itself, so changing it directly skips the capacity check and the re-layout.
     */
    public Array<Bubble> getItems() {
        return items;
    }

    @Override
    public String toString() {
        String str = super.toString();
        StringBuilder sb = new StringBuilder(str);
        if(items.size > 0) {
            sb.append(",items=");
            for(int i = 0; i < items.size; i++){
                Bubble bubble = items.get(i);
                float power = bubble.getWeapon().getDurability();
                sb.append(bubble.getWeapon().getId() + "@" + power);
                if(i < items.size - 1) {
                    sb.append("%");
                }
            }
        }
        return sb.toString();
    }
}
