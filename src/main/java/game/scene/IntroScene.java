/*
 * Runs the opening level: a bubble holding weapon 10 floats over a pedestal, the hero starts
 * unarmed and stunned, and a dialog chain with the "v1_p3" NPC ends the intro.
 * createEntityFromObject creates the hero if none exists and records the pedestal top, which
 * loadLevel then uses. postLevelResult does not leave the level; it resets the scene, puts the
 * hero and companion back at their start and has the NPC call the hero again. When the player
 * accepts the last line, progress is saved and endEventId is sent as the result.
 */
package game.scene;

import app.ai.AimBehavior;

import app.collision.GameActor;

import app.events.IdGenerator;

import app.game4.GameHolder;
import app.game4.Inventory;

import app.ids.Weapon;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.CharacterActor;
import game.enemy.FireballHero;
import game.enemy.Hero;
import game.enemy.Npc;

import game.level.ColorPanel;
import game.level.LevelScreen;

import game.item.Bubble;

import java.util.Iterator;

public class IntroScene extends LevelScreen {
    /**
     * A unique id from IdGenerator, sent as the result when the intro ends.
     */
    public static final int endEventId = IdGenerator.nextId();
    /**
     * Static, so it counts show() calls across all IntroScene instances; only the first one plays
     * the white fade and the music.
     */
    private static int showCount = 0;

    private Npc v1Npc;
    /**
     * Set from the "pedestal" rectangle and read by loadLevel after super.loadLevel, so it must be
     * set by then.
     */
    private Vector2 pedestalPosition;

    private CharacterActor companionSprite;
    /**
     * The hero's position captured in loadLevel, which postLevelResult uses to put the hero back.
     */
    private float heroStartX;
    private float heroStartY;

    public IntroScene(String name, Config config) {
        super(name, config);
    }

    private void npcCallHero() {
        this.handleTargetDetected(this.v1Npc);
    }

    private static void removeFade(ColorPanel panel) {
        panel.remove();
    }

    // ini buat soundnya
    private static void playIntroMusic() {
        GameHolder.game.playMusic("intro.ogg", true);
    }

    private static void stopIntroMusic() {
        // Six seconds into the first show this sets the intro track's volume to 1.
        GameHolder.game.setSoundVolume("intro.ogg", 1F);
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        Bubble bubble = new Bubble(Weapon.forId(10));
        // Moving the image down by half its height centres it on the bubble's origin.
        bubble.getImage().setY(-bubble.getImage().getHeight() / 2.0F);
        bubble.setInteractable(false);
        bubble.setGravityScale(0.0F);
        bubble.setFloating(false);
        this.addActor(bubble);
        bubble.setX(this.pedestalPosition.x);
        // The bubble sits 38 units above the pedestal's top edge.
        bubble.setY(this.pedestalPosition.y + 38.0F);
        // Actors are reordered after the bubble is added, so it takes its place in the draw order.
        this.reorderActors();
        this.player.equipWeapon(null);
        // The hero starts unarmed, stunned for 9999 and unable to carry; handleCollected lifts
        // these once the first NPC line is done.
        this.player.stun(9999.0F);
        this.player.setCanCarry(false);
        this.heroStartX = this.player.getX();
        this.heroStartY = this.player.getY();
        CharacterActor companion = this.companionSprite;
        Iterator iterator = this.enemyList.iterator();
        // The loop stops at the first FireballHero; with none, the earlier companionSprite value
        // is kept.
        while(true) {
            if (iterator.hasNext()) {
                GameActor actor = (GameActor)iterator.next();
                if (!(actor instanceof FireballHero)) {
                    continue;
                }

                companion = (CharacterActor)actor;
            }

            this.companionSprite = companion;
            this.v1Npc = findSceneByFile("v1_p3");
            this.v1Npc.setScaleX(-1F);
            return;
        }
    }

    @Override
    protected void createEntityFromObject(MapObject object) {
        super.createEntityFromObject(object);
        String name = object.getName();
        if (object instanceof RectangleMapObject) {
            Rectangle rectangle = ((RectangleMapObject)object).getRectangle();
            if (name.equals("hero")) {
                // A hero is created only when none exists yet, so a second "hero" object does not
                // replace it.
                if (this.player == null) {
                    Hero hero = this.createWorld();
                    this.player = hero;
                    hero.setPosition(rectangle.x + rectangle.width / 2.0F, rectangle.y + hero.getHeight() / 2.0F);
                    this.addActor(this.player);
                }
            } else if (name.equals("pedestal")) {
                Vector2 position = new Vector2();
                this.pedestalPosition = position;
                // x is the rectangle's centre and y its top edge: x 200, y 50, width 40, height 30
                // give (220, 80).
                position.x = rectangle.x + rectangle.width / 2.0F;
                position.y = rectangle.y + rectangle.height;
            }
        }

    }

    @Override
    public void show() {
        super.show();
        ++showCount;
        // Since the counter is raised first, only the very first show() ever passes this check.
        if (showCount <= 1) {
            ColorPanel fade = new ColorPanel(this.getScreenWidth(), this.getScreenHeight(), Color.WHITE);
            // A full-screen white panel fades out over 2 s and is removed right after.
            fade.addAction(Actions.fadeOut(2.0F));
            this.addToOverlayStage(fade);
            this.scheduler.addOneShot(2.0F, () -> removeFade(fade));
            this.scheduler.addOneShot(0.4F, () -> playIntroMusic());
            this.scheduler.addOneShot(6.0F, () -> stopIntroMusic());
        }
    }

    @Override
    protected void postLevelResult(int result) {
        // Replaces the base result handling: the scene is reset and the hero and companion go back
        // to their start positions instead of leaving the level.
        this.resetScene();
        this.player.setX(this.heroStartX);
        this.player.setY(this.heroStartY + this.player.getHeight() / 2.0F);
        this.player.setScaleX(1.0F);
        this.player.setVelocity(0.0F, 0.0F);
        this.v1Npc.setScaleX(-1F);
        // The companion is placed 100 units left of the hero, with motion stopped and its
        // AimBehavior removed.
        this.companionSprite.setX(this.player.getX() - 100.0F);
        this.companionSprite.setY(this.player.getY() + this.companionSprite.getHeight() / 2.0F);
        this.companionSprite.setMoveDirection(0.0F);
        this.companionSprite.setVelocity(0.0F, 0.0F);
        this.companionSprite.removeEffect(AimBehavior.class);
        this.companionSprite.setScaleX(1.0F);
        this.player.setActive(true);
        this.player.stun(1.0F);
        // Half a second later the NPC calls the hero, starting the dialog again.
        this.scheduler.addOneShot(0.5F, () -> npcCallHero());
        this.onLevelReady();
    }

    @Override
    protected void handleCollected(Npc speaker, int option) {
        super.handleCollected(speaker, option);
        if (speaker == this.v1Npc) {
            // The first line unlocks the hero and moves on to "v1_p3B_clr"; answering that line
            // with option 0 ends the intro.
            if (speaker.getDialogText().equals("v1_p3_clr")) {
                speaker.setDialogText("v1_p3B_clr");
                this.player.stun(0.0F);
                this.player.setCanCarry(true);
            } else if (speaker.getDialogText().equals("v1_p3B_clr")) {
                if (option==0) {
                    // Inventory and prefs are saved before endEventId is sent.
                    Inventory.getInstance().saveAll();
                    GamePrefs.getInstance().flush();
                    this.sendResult(endEventId);
                }
            }
        }

    }


}
