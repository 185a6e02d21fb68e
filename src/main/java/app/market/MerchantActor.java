/*
 * A stationary NPC merchant that shows a row of pickup actors for sale, keeps a price table keyed
 * by item id, and reacts to a nearby position. Item ids arrive as a comma-separated string:
 * loadItems builds the pickups, and layoutItems spreads them over a 120-unit span, attaches them
 * as children and picks the dialog text by whether any remain. updateProximity fires TALK_ACTION
 * when the position is close and switches which head and eye slots are visible.
 */
package app.market;

import game.item.Pickup;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.esotericsoftware.spine.Slot;

import app.game4.UiUtils;

import game.enemy.Npc;

import app.events.IdGenerator;

public class MerchantActor extends Npc {

    /**
     * Event id taken once from IdGenerator in the static initializer and shared by every merchant.
     */
    public static final int TALK_ACTION;
    private String itemIds;
    private final Array items = new Array();
    private float offsetX;
    private float offsetY2;
    protected Map priceTable;

    private Slot headFwd;
    private Slot headLeft;
    private Slot headRight;
    
    private Slot headFwdEye;
    private Slot headLeftEye;
    private Slot headRightEye;
    
    /**
     * Removes and forgets any pickups shown before, so repeated loads do not duplicate actors; an
     * empty string gives no items, and a non-numeric id makes parseInt throw.
     */
    private void loadItems(String itemIds) {
        for (Iterator it = items.iterator(); it.hasNext();) {
            ((Actor) it.next()).remove();
        }
        items.clear();
        if (!itemIds.isEmpty()) {
            for (String strItemId : itemIds.split(",")) {
                Actor pickup = Pickup.create(Integer.parseInt(strItemId), null);
                pickup.setY(-getHeight() / 2.0F + offsetY2);
                items.add(pickup);
            }
        }
        layoutItems();
    }

    @Override
    public void updateProximity(float x, float y) {
        super.updateProximity(x, y);
        float dx = x - getX();
        float dy = y - getY();
        // Talk range: for example dx=300 and dy=50 fire the event, while dx=330 does not.
        if (Math.abs(dy) < 65.0F && Math.abs(dx) < 320.0F) {
            fireEvent(TALK_ACTION);
        }
        
        // Every call first resets to the forward head; the side heads show only inside the tighter
        // 200 by 20 box below.
        headFwd.getColor().a = 1;
        headLeft.getColor().a = 0;
        headRight.getColor().a = 0;
        
        headFwdEye.getColor().a = 1;
        headLeftEye.getColor().a = 0;
        headRightEye.getColor().a = 0;
        // Turn the head toward a nearby target
        if(Math.abs(dy) < 20 && Math.abs(dx) < 200) {
            headFwd.getColor().a = 0;
            headFwdEye.getColor().a = 0;
            // A negative dx shows the right head and eye slots; zero or positive shows the left
            // ones.
            if(dx < 0) {
                headRight.getColor().a = 1;
                headRightEye.getColor().a = 1;
            } else {
                headLeft.getColor().a = 1;
                headLeftEye.getColor().a = 1;
            }
        }
    }

    public Array getItems() {
        return items;
    }

    public Map getPriceTable() {
        return priceTable;
    }

    public void layoutItems() {
        // Items are spread between offsetX and offsetX+120, then each one is moved right by half
        // its width.
        UiUtils.distributeActors(items, offsetX, offsetX + 120.0F);
        for (Iterator it = items.iterator(); it.hasNext();) {
            Pickup pickup = (Pickup) it.next();
            // Only pickups without a parent are added, so a second layout does not add them twice.
            if (pickup.getParent() == null) {
                addActor(pickup);
            }
            pickup.setX(pickup.getX() + pickup.getWidth() / 2.0F);
        }

        if (items.size == 0) {
            setDialogText("merchant_empty");
        } else {
            setDialogText("merchant");
        }
    }

    /**
     * Detaches every shown pickup, not only the one being removed, then drops the given one by
     * identity; layoutItems adds the rest back because they no longer have a parent.
     */
    public void removeItem(Pickup pickup) {
        for (Iterator it = items.iterator(); it.hasNext();) {
            Pickup p = (Pickup) it.next();
            p.remove();
        }

        items.removeValue(pickup, true);
        layoutItems();
    }

    public void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        offsetY2 = offsetY;
    }

    public void setItemIds(String itemIds) {
        // Only the first call has an effect. Ids given to the constructor go straight to loadItems
        // and are not stored, so one later call still reloads.
        if (this.itemIds != null) {
            return;
        }
        this.itemIds = itemIds;
        loadItems(itemIds);
    }

    static {
        TALK_ACTION = IdGenerator.nextId();
    }

    public MerchantActor(String itemIds, String npcName) {
        // Uses the default offsets -60 and 17.
        this(itemIds, npcName, -60F, 17F);
    }

    public MerchantActor(String itemIds, String npcName, float offsetX, float offsetY) {
        super(npcName);
        this.offsetX = -60F;
        offsetY2 = 17F;
        priceTable = new HashMap();
        canFlip = false;
        setMovable(false);
        setMaxSpeed(0.0F);
        setDialogText("merchant");
        this.offsetX = offsetX;
        offsetY2 = offsetY;
        // Items load before the head slots are looked up; the lookups must come before the final
        // updateProximity call, which writes their colours.
        loadItems(itemIds);
        
        headFwd = animation.getSkeleton().findSlot("head_fwd");
        headLeft = animation.getSkeleton().findSlot("head_left");
        headRight = animation.getSkeleton().findSlot("head_right");
        
        headFwdEye = animation.getSkeleton().findSlot("head_fwd_eye");
        headLeftEye = animation.getSkeleton().findSlot("head_left_eye");
        headRightEye = animation.getSkeleton().findSlot("head_right_eye");
        
        setScaleX(1);
        setState(idleState, true);
        
        
        priceTable.put(Integer.valueOf(1), Integer.valueOf((int) 45));
        priceTable.put(Integer.valueOf(3), Integer.valueOf((int) 100));
        priceTable.put(Integer.valueOf(4), Integer.valueOf((int) 100));
        priceTable.put(Integer.valueOf(7), Integer.valueOf((int) 100));
        priceTable.put(Integer.valueOf(8), Integer.valueOf((int) 20));
        // The merchant named "merchant2" clears the default prices and uses its own set.
        if (npcName.equals("merchant2")) {
            priceTable.clear();
            priceTable.put(Integer.valueOf(1), Integer.valueOf((int) 30));
            priceTable.put(Integer.valueOf(3), Integer.valueOf((int) 50));
            priceTable.put(Integer.valueOf(4), Integer.valueOf((int) 50));
            priceTable.put(Integer.valueOf(7), Integer.valueOf((int) 40));
            priceTable.put(Integer.valueOf(8), Integer.valueOf((int) 20));
        }
        detectRange = 300;
        // The point lies 100 to the left, so dx=-100 and dy=0 are inside both boxes: the
        // constructor fires TALK_ACTION and shows the right head slots.
        updateProximity(getX() - 100F, getY());
    }
    

}
