/*
 * Runs the scripted ending of a level through the dialog keys of a pedestal NPC. loadLevel and
 * createEntityFromObject find the actors and map rectangles the script reads: the slingshot NPC,
 * the FireballHero, the pedestal NPC, an invisible wall zone and the pedestal position.
 * handleCollected moves the pedestal's dialog key along a chain; depending on the event value it
 * either repeats a stun-and-slingshot sequence or calls beginEnding. The ending is a chain of
 * one-shot timers on the shared scheduler, running through hidePlayer, resetAfterFall and dropItem
 * to the item's flight, the star particles, a white fade and finally sendResult.
 */
package game.scene;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;
import app.ids.Weapon;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import game.enemy.Npc;
import game.enemy.FireballHero;
import game.enemy.SlingshotEnemy2;
import game.level.ColorPanel;
import game.level.LevelScreen;
import game.level.ParticleCache;
import game.level.Projectile;
import game.item.Bubble;

import java.util.Iterator;

public class BetrayalLevel extends LevelScreen {
    /**
     * Result id that exitScene passes to sendResult; IdGenerator assigns it once, when the class
     * loads.
     */
    public static final int INTRO_ID = IdGenerator.nextId();

    /**
     * The SlingshotEnemy2 whose anim name is "npc3"; handleCollision only acts on projectiles
     * aimed at it.
     */
    private SlingshotEnemy2 npcActor;
    /**
     * Non-solid zone built from the map's "inv_wall" rectangle; touching it while stamina is left
     * empties the stamina and recentres the player on the zone.
     */
    private GameActor wallZone;
    private Npc pedestalActor;
    /**
     * Horizontal centre and top edge of the map's "pedestal" rectangle; it stays null if the map
     * has no such rectangle, and dropItem, moveItemUp and spawnStars3 read it.
     */
    private Vector2 pedestalPos;
    /**
     * The last FireballHero in the actor list; it laughs half a second after the player is made
     * dizzy.
     */
    private FireballHero cameraActor;

    public BetrayalLevel(String mapFile, Config config) {
        super(mapFile, config);
    }

    /**
     * Runs one second after event 1 on "v1_p3_end": opens the dialog between the pedestal and the
     * slingshot NPC, then moves focus to the pedestal.
     */
    private void finishDialog(Npc npc) {
        startEnemyDialog(npc, npcActor);
        focusOn(pedestalActor);
    }

    /**
     * Calls freezePlayer again two seconds after the first call, so a second one-second stun and
     * slingshot shot follow.
     */
    private void stepTwo() {
        freezePlayer();
    }

    private void stepThree() {
        freezePlayer();
    }

    private void retryPlayer() {
        cameraActor.startLaugh();
    }

    private void exitScene() {
        sendResult(INTRO_ID);
    }

    /**
     * Half turn over two seconds. dropItem starts the bubble at 180 degrees, so it ends at 360.
     */
    private static void spinItem(Bubble bubble) {
        bubble.addAction(Actions.rotateBy(180f, 2f, Interpolation.sine));
    }

    private void moveItemUp(Bubble bubble) {
        // Keeps the current x and rises to 38 units above the pedestal top in one second, easing
        // out.
        bubble.addAction(Actions.moveTo(bubble.getX(), pedestalPos.y + 38f, 1f, Interpolation.exp5Out));
    }

    private void spawnStars3() {
        // The stars effect sits at the pedestal's top centre.
        Actor actor = ParticleCache.getInstance().createEffectActor("particle/stars.p");
        actor.setX(pedestalPos.x);
        actor.setY(pedestalPos.y);
        addToMainStage(actor);

        GameHolder.game.playMusic("intro_33.ogg", true);
    }

    private void fadeInOverlay() {
        // The panel starts fully transparent and is opaque after two seconds, so it covers the
        // scene one second before exitScene fires three seconds later.
        Actor bg = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.WHITE);
        bg.getColor().a = 0f;
        bg.addAction(Actions.fadeIn(2f));
        addToOverlayStage(bg);
    }

    private void hidePlayer() {
        player.startGive();
    }

    private void resetAfterFall() {
        // Clears the selection (-1), unequips and removes the weapon with id 10, and saves the
        // inventory. dropItem then shows that weapon as a bubble.
        Inventory.getInstance().setSelectedWeapon(-1);
        player.equipWeapon(null);
        Inventory.getInstance().removeWeaponById(10);
        Inventory.getInstance().saveAll();
        dropItem();
    }

    private void dropItem() {
        Bubble bubble = new Bubble(Weapon.forId(10));
        // Moves the image down by half its height, so its vertical middle sits on the bubble's
        // origin.
        bubble.getImage().setY(-bubble.getImage().getHeight() / 2);
        // Inactive, weightless and not interactable, so the bubble only moves through the actions
        // below and cannot be picked up.
        bubble.setActive(false);
        bubble.setGravityScale(0f);
        bubble.setX(player.getRight() + 6f);
        bubble.setY(player.getY() + 20f);
        bubble.setInteractable(false);
        bubble.setTransform(true);
        bubble.setRotation(180f);
        addToWorld(bubble);

        // Flies from just right of the player to 100 units above the pedestal top in one second.
        bubble.addAction(Actions.moveTo(pedestalPos.x,
                pedestalPos.y + 100f, 1f, Interpolation.sine));

        // Offsets count from this call, which comes 4 s into the ending: spin at 2 s, rise at 6 s,
        // stars at 7 s, fade at 9 s, exit at 12 s (16 s after beginEnding).
        scheduler.addOneShot(2f, () -> spinItem(bubble));

        scheduler.addOneShot(6f, () -> moveItemUp(bubble));
        scheduler.addOneShot(7f, () -> spawnStars3());
        scheduler.addOneShot(9f, () -> fadeInOverlay());
        scheduler.addOneShot(12f, () -> exitScene());
    }

    private void beginEnding() {
        // Clearing the key stops handleCollected from matching any branch for this NPC again. The
        // 9999-second stun outlasts the 16-second ending.
        pedestalActor.setDialogText("");
        player.stun(9999f);
        player.setCanCarry(false);

        // Makes sure the player holds a weapon. If none is equipped, or the equipped weapon's type
        // is not 10, inventory slot 0 is selected and equipped; a held type-10 weapon stays.
        Weapon weapon = player.getEquippedWeapon();
        if (weapon != null) {
            if (weapon.getType() != 10) {
                Inventory.getInstance().setSelectedWeapon(0);
                player.equipWeapon(Inventory.getInstance().getSelectedWeapon());
            }
        } else {
            Inventory.getInstance().setSelectedWeapon(0);
            player.equipWeapon(Inventory.getInstance().getSelectedWeapon());
        }

        scheduler.addOneShot(2f, () -> hidePlayer());
        scheduler.addOneShot(4f, () -> resetAfterFall());
    }

    private void freezePlayer() {
        // One-second stun plus one slingshot shot from npcActor. The dialog branches call it, and
        // stepTwo and stepThree repeat it.
        player.stun(1f);
        npcActor.startSlingshot();
    }

    @Override
    protected boolean handleCollision(GameActor actor) {
        // Only fires while stamina is above zero. The player is placed so its centre matches the
        // zone's: zone centre 500 and width 40 give x = 480.
        if (actor == wallZone &&
                player.getStamina() > 0f) {
            player.setStamina(0f);
            player.setX(wallZone.getCenterX() - player.getWidth() / 2f);
        }
        if (actor instanceof Projectile) {
            Projectile proj = (Projectile) actor;
            // Only projectiles targeting npcActor count; each one plays its hit-by-direction
            // reaction and the hit sound.
            if (proj.getTarget() == npcActor) {
                proj.triggerHitByDirection();
                SoundManager.getInstance().play("hit");
                if (player.isDizzy()) {
                    // A hit that kills him is the betrayal: Game Over, which his death opens, names it.
                    deathMessage.setPendingMessage(GameSettings.languageTable.getLanguageIndex() == 1 ? "Mati karena berhianat" : "Died because of betrayal");
                    player.hitFrom(actor, 1f);
                    // Clears the pending message if the player survives, so the betrayal text is
                    // kept only for a death from this hit.
                    if (!player.isDead()) {
                        deathMessage.setPendingMessage("");
                    }
                    if (player.isDead()) {
                        if (GameSettings.languageTable.getLanguageIndex() == 1) {
                            toast.showMessage("Mati karena berhianat");
                        } else {
                            toast.showMessage("Died because of betrayal");
                        }
                    }
                } else {
                    // The first hit only makes the player dizzy; a later hit while still dizzy
                    // deals damage.
                    player.becomeDizzy();
                    scheduler.addOneShot(0.5f, () -> retryPlayer());
                }
            }
        }
        // Every collision still reaches the base handler after the checks above.
        return super.handleCollision(actor);
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        GameHolder.game.isMusicPlaying("intro.ogg");
        GameHolder.game.isMusicPlaying("intro_33.ogg");

        // Scans every actor; if more than one matches, the last one wins. npcActor must be found,
        // because the lines after the loop use it.
        for (Iterator it = actorList.iterator(); it.hasNext();) {
            GameActor actor = (GameActor) it.next();
            if (actor instanceof SlingshotEnemy2) {
                String dialog = ((SlingshotEnemy2) actor).getAnimName();
                if (dialog != null && dialog.equals("npc3")) {
                    npcActor = (SlingshotEnemy2) actor;
                }
            } else if (actor instanceof FireballHero) {
                cameraActor = (FireballHero) actor;
            }
        }

        npcActor.setAggressive(false);
        // A scale of -1 on x mirrors both actors horizontally.
        npcActor.setScaleX(-1f);
        pedestalActor = findSceneByFile("v1_p3");
        pedestalActor.setScaleX(-1f);
    }

    @Override
    protected void createEntityFromObject(MapObject obj) {
        super.createEntityFromObject(obj);
        String name = obj.getName();
        // Map rectangles give their bottom-left corner, while actors here are placed by their
        // centre. A rectangle at x = 100 with width 40 gives x = 120.
        if (obj instanceof RectangleMapObject) {
            Rectangle rect = ((RectangleMapObject) obj).getRectangle();
            if (name.equals("inv_wall")) {
                wallZone = new GameActor();
                wallZone.setBodySize(rect.width, rect.height);
                wallZone.setX(rect.x + rect.width / 2f);
                wallZone.setY(rect.y + rect.height / 2f);
                wallZone.setSolid(false);
                wallZone.setGravityScale(0f);
                addToWorld(wallZone);
            } else if (name.equals("pedestal")) {
                pedestalPos = new Vector2();
                pedestalPos.x = rect.x + rect.width / 2f;
                // The top edge of the rectangle: its y plus its height.
                pedestalPos.y = rect.y + rect.height;
            }
        }
    }

    @Override
    protected void handleCollected(Npc npc, int event) {
        super.handleCollected(npc, event);
        // "v1_p3_end": event 1 stuns the player and moves to the A key, event 0 starts the ending.
        // The A key moves to B whatever the event and runs two freezes. The B key repeats the
        // freezes on event 1 and ends on event 0. The key changes before the delayed step, so the
        // next event falls into the next branch.
        if (npc == pedestalActor) {
            if (npc.getDialogText().equals("v1_p3_end")) {
                if (event == 1) {
                    player.stun(1f);
                    npc.setDialogText("v1_p3A_end");
                    scheduler.addOneShot(1f, () -> finishDialog(npc));
                } else if (event == 0) {
                    beginEnding();
                }
            } else if (npc.getDialogText().equals("v1_p3A_end")) {
                npc.setDialogText("v1_p3B_end");
                focusOn(player);
                freezePlayer();
                scheduler.addOneShot(2f, () -> stepTwo());
            } else if (npc.getDialogText().equals("v1_p3B_end")) {
                if (event == 1) {
                    if (npc.getDialogText().equals("v1_p3_end")) {
                        npc.setDialogText("v1_p3B_end");
                    }
                    freezePlayer();
                    scheduler.addOneShot(2f, () -> stepThree());
                } else if (event == 0) {
                    beginEnding();
                }
            }
        }
    }
}
