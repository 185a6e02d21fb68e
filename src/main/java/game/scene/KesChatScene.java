/*
 * Triggers a one-time chat between the hero and a KesperEnemy placed from the map's kes object.
 * createEntityFromObject spawns it only while the inventory lacks equipment 10, and hands it to
 * the kes field 2 s later. act2 then checks about once per second whether the pair is within
 * range. The first hit turns both to face each other, starts the kes_chat scene and saves a
 * ChatEffect with id 10, so later loads skip the spawn. onAfterReset pushes the next check 3 s out
 * after a priority-1 reset.
 */
package game.scene;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;

import game.effect.ChatEffect;
import app.game4.Inventory;
import game.enemy.KesperEnemy;
import game.level.DelayedActionGroup;
import game.level.GateFrame;
import game.level.LevelScreen;

import app.collision.GameActor;

public class KesChatScene extends LevelScreen {
    /**
     * Set on the first in-range check and never cleared, so the chat runs at most once per load.
     */
    private boolean triggered;
    private KesperEnemy kes;
    /**
     * Seconds until the next range check. It starts at 0 and keeps falling while kes is null, so
     * the first check runs on the first frame after kes is assigned.
     */
    private float chatTimer;

    public KesChatScene(String mapName, Config config) {
        super(mapName, config);
    }

    /**
     * Method setter untuk kes.
     * @param kesperEnemy nilai untuk di-assign
     */
    private void setKes(KesperEnemy kesperEnemy) {
        this.kes = kesperEnemy;
    }

    /**
     * Aksi untuk menghadapkan karakter
     * agar terlihat bahwa mereka saling berinteraksi.
     */
    private void turnAndChat() {
        // For example, kes at x=500 and the hero at x=300 give kes scaleX -1 and the hero 1.
        if (kes.getX() > player.getX()) {
            kes.setScaleX(-1f);
            player.setScaleX(1f);
        } else {
            kes.setScaleX(1f);
            player.setScaleX(-1f);
        }
        startDelayedScene(player, kes, "kes_chat");
    }

    @Override
    protected void act2(float delta) {
        super.act2(delta);
        chatTimer -= delta;
        if (chatTimer < 0) {
            if (kes != null) {
                // The timer is reset to 1 before testing, so checks repeat about every second
                // while kes exists.
                chatTimer = 1;
                if (!triggered && isWithinRange(kes, player, 5, 200)) {
                    triggered = true;
                    turnAndChat();
                    // Saving equipment 10 right away is what keeps createEntityFromObject from
                    // spawning kes on later loads.
                    Inventory.getInstance().addEquipment(ChatEffect.create(10, 1));
                    Inventory.getInstance().saveAll();
                    onItemUsed(Inventory.getInstance().getEquipment(10));
                    // Lowers the 99999 cooldown set at spawn to 1.
                    kes.setThrowCooldown(1);
                }
            }
        }
    }

    @Override
    protected void onAfterReset(DelayedActionGroup group) {
        super.onAfterReset(group);
        if (group.getPriority() == 1) {
            chatTimer = 3;
        }
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        for (GameActor actor : actorList) {
            if (actor instanceof GateFrame) {
                GateFrame gateFrame = (GateFrame) actor;
                // Gate frames whose index2 is 1 start closed.
                if (gateFrame.getIndex2() == 1) {
                    gateFrame.snapClosed();
                }
            }
        }
    }

    @Override
    protected void createEntityFromObject(MapObject mapObj) {
        super.createEntityFromObject(mapObj);
        String type = mapObj.getName();
        if (mapObj instanceof RectangleMapObject) {
            RectangleMapObject rectObj = (RectangleMapObject) mapObj;
            Rectangle rect = rectObj.getRectangle();
            if (type.equals("kes")) {
                if (!Inventory.getInstance().hasEquipment(10)) {
                    final KesperEnemy cat = new KesperEnemy();
                    cat.setX(rect.x + rect.width / 2);
                    cat.setY(rect.y + rect.height / 2);
                    addToWorld(cat);
                    // The 99999 cooldown is set until the chat lowers it. The 2 s delay before
                    // setKes means act2 makes no range checks during the first 2 s.
                    cat.setThrowCooldown(99999);
                    scheduler.addOneShot(2, () -> setKes(cat));
                }
            }
        }
    }
}
