/*
 * Lays out a rows-by-columns grid of translucent 78 by 78 cell backgrounds inside a non-compact
 * Dialog. It fills the cells in row-major order with items wrapped in FlagButtons. Each button's
 * name holds its slot index, which a click reports through notifyRange as RESULT_ITEM_SELECTED.
 */
package game.hud;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;

import app.events.IdGenerator;
import app.game4.Atlases;
import app.widgets.FlagButton;

public class ItemGridDialog extends Dialog {
    public static final int RESULT_ITEM_SELECTED = IdGenerator.nextId();

    /**
     * slots holds FlagButtons in the order they were added, and cells holds Images in row-major
     * order, so equal indices pair an item with its cell.
     */
    private Array slots = new Array();
    private Array cells = new Array();

    private int rows;
    private int columns;
    private float cellAlpha;

    public ItemGridDialog(String title, float width, float height, int rows, int columns, float cellAlpha) {
        super(title, width, height, false);
        this.rows = rows;
        this.columns = columns;
        this.cellAlpha = cellAlpha;
        createCells();
    }

    /**
     * Recenters every placed item on its cell, and cells past the last item are skipped.
     */
    private void alignItems() {
        int index = 0;
        for (Image cell : (Iterable<Image>) cells) {
            if (index < slots.size) {
                Actor item = (Actor) slots.get(index);
                item.setX(cell.getX() + cell.getWidth() / 2, Align.center);
                item.setY(cell.getY() + cell.getHeight() / 2, Align.center);
            }
            index++;
        }
    }

    private void createCells() {
        // Each column gets an equal share of the width less a 20 margin on each side. With width
        // 700 and 5 columns, itemWidth is 132 and column 0 is centered at 86. Rows start 80 below
        // the top.
        float itemWidth = (getWidth() - 40) / columns;
        float itemHeight = (getHeight() - 80) / rows;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                Image cell = new Image(new NinePatch(Atlases.guiAtlas.findRegion("ivt_item_bg"), 12, 12, 12, 12));
                cell.setSize(78, 78);
                cell.setX(itemWidth * col + itemWidth / 2 + 20, Align.center);
                cell.setY(getHeight() - row * itemHeight - 80, Align.top);
                cell.getColor().a = cellAlpha;
                addActor(cell);
                cells.add(cell);
            }
        }
    }

    public boolean addItem(Actor item) {
        int cellIndex = slots.size;
        // The grid is full once the slot count equals rows times columns, so with zero rows or
        // columns every item is refused.
        if (cellIndex == columns * rows) {
            return false;
        }
        FlagButton button = new FlagButton(item);
        slots.add(button);
        addActor(button);
        // The slot index is kept as the button's name so the click listener can read it back.
        button.setName(String.valueOf(cellIndex));
        button.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                notifyRange(RESULT_ITEM_SELECTED, Integer.parseInt(button.getName()));
            }
        });
        alignItems();
        return true;
    }
}
