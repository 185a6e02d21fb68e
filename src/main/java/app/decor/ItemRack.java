/*
 * A scene element that holds up to twelve Pickup actors on a rack image. It lays them out three
 * per row and shows a Take button only while it is selected. Items come in through addItem, either
 * directly or from the dash-separated id list that parseConfig reads, and leave through
 * removeItem. Every change re-runs layoutItems, so positions follow list order. toString writes
 * the same id list back after the base description. Clicking the button only fires ACTION_TAKE;
 * the rack itself removes nothing.
 */
package app.decor;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import app.events.IdGenerator;
import app.game4.ButtonFactory;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.screen.ImageFactory;
import game.item.Pickup;

public class ItemRack extends SceneElement {

    /**
     * Event id fired by the Take button, fixed once when the class is initialised.
     */
    public static final int ACTION_TAKE = IdGenerator.nextId();

    /**
     * addItem refuses items once the list reaches this size.
     */
    private int capacity = 12;
    private Array<Pickup> items = new Array<Pickup>();

    private Button takeButton;

    protected ItemRack() {
        setBodySize(196, 206);

        Image bg = ImageFactory.image("images/rack.png");
        addActor(bg);

        bg.setX(-bg.getWidth()/2);
        bg.setY(-bg.getHeight()/2);

        // Language index 1 selects the alternative label; any other index gets "Take".
        String text = GameSettings.languageTable.getLanguageIndex() == 1 ? "Ambil" : "Take";
        takeButton = ButtonFactory.createTextButton(text);
        addActor(takeButton);

        takeButton.setX(-takeButton.getWidth() / 2);
        // Horizontally centred, 10 units above the top edge of the body.
        takeButton.setY(getHeight() / 2 + 10);

        // Stays hidden until setSelected(true) shows it.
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
        // Columns are 56 units apart and rows 50 units apart, starting 46 in from the left edge.
        float startX = -getWidth() / 2 + 46;
        float startY = -getHeight() / 2 - 50;

        // Three items per row
        int index = 0;
        for(Pickup pickup : items) {
            int col = index % 3;
            int row = index / 3;

            pickup.setX(startX + col * 56);
            // Example: index 4 gives col 1, row 1, so x is startX + 56 and y is 50 below the first
            // row. The first row's y works out to half the body height minus 50, plus half the
            // pickup's height.
            pickup.setY(row * -50 + getHeight() + pickup.getHeight() /2 + startY);
            index++;
        }
    }

    @Override
    public void update(float delta) {
        super.update(delta);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public void parseConfig(String config) {
        super.parseConfig(config);
        String[] data = config.split(",");
        String itemsStr = stringParam(data, "items");
        // An empty list or a stray dash yields empty strings, which are skipped; a non-numeric
        // entry makes parseInt throw.
        String[] itemsArr = itemsStr.split("-");
        for(String s : itemsArr) {
            if(!s.isEmpty()) {
                int id = Integer.parseInt(s);
                Pickup item = Pickup.create(id, null);
                // Ids for which Pickup.create returns null are dropped. Items past capacity are
                // also lost, because addItem's false result is ignored.
                if(item != null) {
                    addItem(item);
                }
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

    public boolean addItem(Pickup item) {
        if(hasSpace()) {
            items.add(item);
            // layoutItems then sets the final x and y from the item's place in the list.
            item.setPosition(0, 0);
            addActor(item);
            layoutItems();
            return true;
        } else {
            return false;
        }
    }

    public Pickup removeItem(int id) {
        Pickup res = null;
        // Takes the first pickup whose id matches; if none does, it returns null and changes
        // nothing.
        for(Pickup pickup : items) {
            if(pickup.getId() == id) {
                res = pickup;
                break;
            }
        }

        if(res != null) {
            // Removes by identity, detaches the actor and re-lays out the rest to close the gap.
            items.removeValue(res, true);
            res.remove();
            layoutItems();
        }

        return res;
    }

    /**
     * Returns the list itself, so changing it directly skips the capacity check and the re-layout.
     */
    public Array<Pickup> getItems() {
        return items;
    }

    @Override
    public String toString() {
        String str = super.toString();
        StringBuilder sb = new StringBuilder(str);
        // Example: ids 3, 5 and 8 append ",items=3-5-8"; an empty rack appends nothing.
        if(items.size > 0) {
            sb.append(",items=");
            for(int i = 0; i < items.size; i++){
                sb.append(items.get(i).getId());
                if(i < items.size - 1) {
                    sb.append("-");
                }
            }
        }
        return sb.toString();
    }
}
