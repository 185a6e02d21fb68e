/*
 * Runs a one-time cave event. While the scene is active, a hero touching a Banana while facing
 * right with a weapon of type 1 is disarmed, and a stick actor is thrown into a water sensor read
 * from the map. The splash starts a staged exchange with an AsceticCharacter that replaces the
 * map's first Npc. Each stage raises him and sets a dialog key, and handleCollected reads that key
 * with the chosen option to advance, lower him, or switch to the cave_ascetic_2 branch. The field
 * active gates the trigger: it is cleared when a branch finishes or when saved prefs show the
 * event was already seen. Scheduler one-shots order every timed step.
 */
package game.scene;

import app.screen.ImageFactory;
import app.screen.ParticleEffectActor;

import game.item.Pickup;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.ralronix.poconghunter3.GamePrefs;
import com.ralronix.poconghunter3.NativeBridge;

import game.level.Banana;
import game.level.LevelScreen;
import game.level.ParticleCache;

import app.ids.Weapon;

import app.game4.Atlases;
import app.game4.GameSettings;
import app.game4.SoundManager;

import game.enemy.AsceticCharacter;
import game.enemy.Npc;

import app.collision.GameActor;

public class CaveEggScene extends LevelScreen {
    /**
     * Gates the Banana trigger in handleCollision. It is set in loadLevel from three prefs and
     * cleared by completeGoldenEgg or repeatAsceticStage, so the event cannot restart within the
     * same load.
     */
    private boolean active;
    /**
     * Non-solid, gravity-free sensor built from the map's water_obj rectangle; onCollision
     * compares against it by identity.
     */
    private GameActor waterObj;
    /**
     * Physics stick launched by dropIntoWater. It is non-null only between the launch and the
     * splash, which nulls it so later water contacts no longer match.
     */
    private GameActor heroStick;
    private AsceticCharacter ascetic;
    /**
     * Centre of the egg_pos rectangle, stored when the map is parsed and read by spawnEgg; both
     * coordinates stay 0 if the map has no egg_pos.
     */
    private float eggX;
    private float eggY;
    /**
     * Weapon the hero held before dropIntoWater unequipped it; dropStickIntoHero or
     * removeSwingStick hands it back, depending on the branch.
     */
    private Weapon savedHeroState;

    public CaveEggScene(String mapName, Config config) {
        super(mapName, config);
    }

    private void sendAsceticAway() {
        // Ends stage 4 with the same handleTargetDetected call that the earlier focus methods
        // make.
        handleTargetDetected(ascetic);
    }

    private void resetHero() {
        // Turns the hero to face right and holds him with a very long stun until a later branch
        // calls stun again with a short value.
        player.setScaleX(1);
        player.stun(99999);
    }

    private void playStage1() {
        playAsceticStage(1);
    }

    private void dropStickIntoHero(GameActor actor) {
        // Ends the cave_ascetic_2 branch: the invisible thrown actor is removed on arrival, the
        // hero gets his saved weapon and input back, and restoreHero writes that branch's prefs.
        actor.destroy();
        player.stun(0.1f);
        player.equipWeapon(savedHeroState);
        player.setInputLocked(false);
        restoreHero();
    }

    private void lowerAscetic() {
        // Moves down 140 over 2 s, mirroring the 140 rise in playAsceticStage, so each raise and
        // lower pair returns the ascetic to his loaded height.
        ascetic.addAction(Actions.moveBy(0, -140, 2f, Interpolation.exp5In));
        spawnDust();
    }

    private void playAsceticStage(int stage) {
        // Every stage first raises the ascetic 140 units with sound and dust, then picks a stick
        // and a dialog key by stage number; handleCollected later matches that key. A stage
        // outside 1 to 4 only runs the rise.
        ascetic.addAction(Actions.moveBy(0, 140, 2f, Interpolation.exp5Out));
        SoundManager.getInstance().getParent().play("magic.ogg");
        spawnDust();
        ascetic.removeEffects();
        if (stage == 1) {
            ascetic.setDialogText("cave_ascetic_1");
            // The 2 s delay matches the rise duration, so the ascetic is focused once he has
            // finished moving.
            scheduler.addOneShot(2, this::focusAsceticStage1);
        } else if (stage == 2) {
            ascetic.equipGoldStick();
            ascetic.setDialogText("cave_ascetic_1b");
            scheduler.addOneShot(2, this::focusAsceticStage2);
        } else if (stage == 3) {
            ascetic.equipSilverStick();
            ascetic.setDialogText("cave_ascetic_1c");
            scheduler.addOneShot(2, this::focusAsceticStage3);
        } else if (stage == 4) {
            ascetic.equipHeroStick();
            ascetic.setDialogText("cave_ascetic_1d");
            scheduler.addOneShot(2, this::sendAsceticAway);
        }
    }

    private void dropIntoWater() {
        // Restores normal time scale, then saves and strips the weapon and locks input, so the
        // hero cannot act while the stick flies.
        this.changeTimeScale(1, false);
        savedHeroState = player.getEquippedWeapon();
        player.equipWeapon(null);
        player.setInputLocked(true);
        // resetHero runs 0.6 s later, turning the hero right and applying the long stun.
        scheduler.addOneShot(0.6f, this::resetHero);
        // The stick starts at the hero's position; createHeroStick then launches it up and to the
        // right.
        createHeroStick(player.getX(), player.getY());
    }

    private void splashAndReset() {
        // The splash originates at the stick's top edge. The five bursts differ only in their last
        // argument, which runs from 1 to 2, and are layered one z step above the hero.
        float x = heroStick.getX();
        float y = heroStick.getTop();
        spawnParticles(5, x, y, 0, 1, player.getZIndex() + 1, 1);
        spawnParticles(5, x, y, 0, 1, player.getZIndex() + 1, 1.2f);
        spawnParticles(5, x, y, 0, 1, player.getZIndex() + 1, 1.6f);
        spawnParticles(5, x, y, 0, 1, player.getZIndex() + 1, 1.8f);
        spawnParticles(5, x, y, 0, 1, player.getZIndex() + 1, 2);
        // Destroying and nulling the stick before scheduling stage 1 keeps onCollision from firing
        // a second splash.
        heroStick.destroy();
        heroStick = null;
        scheduler.addOneShot(2, this::playStage1);
        SoundManager.getInstance().getParent().play("splash.ogg");
    }

    private void createHeroStick(float spawnX, float spawnY) {
        heroStick = new GameActor();
        heroStick.setTransform(true);
        heroStick.setSolid(false);
        heroStick.setPosition(spawnX, spawnY);
        Image stick = ImageFactory.atlasImage(Atlases.levelAtlas, "hero/hero_stick");
        heroStick.addActor(stick);
        // The image is offset by half its size so it is centred on the group's origin, and the
        // transformed group positions it by that centre.
        stick.setY(-stick.getHeight() / 2);
        stick.setX(-stick.getWidth() / 2);
        heroStick.setMass(360);
        addToWorld(heroStick);
        // Velocity is set after addToWorld, launching the stick at (600, 700) with mass 360 and no
        // further guidance.
        heroStick.setVelocity(600, 700);
    }

    private void throwStick() {
        GameActor actor = new GameActor();
        Image stick = ImageFactory.atlasImage(Atlases.levelAtlas, "hero/hero_stick");
        // Starts 40 left of and 5 below the ascetic, the same offset that showStickSwing uses.
        actor.setPosition(ascetic.getX() - 40, ascetic.getY() - 5);
        actor.setTransform(true);
        actor.addActor(stick);
        stick.setX(-stick.getWidth() / 2);
        stick.setY(-stick.getHeight() / 2);
        // Kept invisible, non-solid and gravity-free: this actor only times the 0.3 s linear
        // flight to the hero's position at the moment of the throw.
        actor.setVisible(false);
        actor.setSolid(false);
        actor.setGravityScale(0);
        actor.setMass(600);
        addToWorld(actor);
        actor.addAction(Actions.moveTo(player.getX(), player.getY(), 0.3f, Interpolation.linear));
        // The callback uses the same 0.3 s as the move action, so dropStickIntoHero runs as the
        // actor reaches the hero.
        scheduler.addOneShot(0.3f, () -> dropStickIntoHero(actor));
    }

    private void completeGoldenEgg() {
        // The egg appears 2 s later, but the pref write and active=false take effect at once. This
        // turns the trigger off now and makes loadLevel disable the scene on later loads.
        scheduler.addOneShot(2, this::spawnEgg);
        GamePrefs.getInstance().setFhhrrpEnabled(true, false);
        active = false;
        NativeBridge.getInstance().openLink("get_golden_egg");
    }

    private void spawnDust() {
        // Dust is placed at the ascetic's x but at a fixed y of 384. Emission stops after 1 s, and
        // the actor is disposed and removed at 3 s, leaving 2 s for the emitted particles.
        ParticleEffectActor particle = ParticleCache.getInstance().createEffectActor("particle/dust5");
        particle.setX(ascetic.getX());
        particle.setY(384);
        addToMainStage(particle);
        scheduler.addOneShot(1, () -> stopDust(particle));
        scheduler.addOneShot(3, () -> removeDust(particle));
    }

    private void restoreHero() {
        // Applies a hit with these fixed arguments plus the hit sound, then sets infinite health
        // and the map and long-nose prefs.
        player.attack(null, 0, -400, 400);
        SoundManager.getInstance().play("hit");
        player.setInfiniteHealth(true);
        GamePrefs.getInstance().setMapFlag(true);
        GamePrefs.getInstance().setLongNose(true);
        // The second argument to setFhhrrpEnabled is true only when music is off;
        // completeGoldenEgg always passes false.
        boolean wasEnabled = !GameSettings.musicEnabled;
        // setFhhrrpEnabled is one of the prefs that makes loadLevel disable the scene on later
        // loads.
        GamePrefs.getInstance().setFhhrrpEnabled(true, wasEnabled);
        NativeBridge.getInstance().openLink("long_nose");
    }

    private void showStickSwing() {
        // This is a stage image, not a world actor. It starts tilted 30 degrees at the ascetic's
        // offset, and over 1 s it rotates by -60 while moving to the hero.
        Image stick = ImageFactory.atlasImage(Atlases.levelAtlas, "hero/hero_stick");
        stick.setRotation(30);
        stick.setPosition(ascetic.getX() - 40, ascetic.getY() - 5);
        addToMainStage(stick);
        stick.addAction(Actions.rotateBy(-60, 1));
        stick.addAction(Actions.moveTo(player.getX(), player.getY(), 1, Interpolation.sine));
        // Removal at 1 s matches the action length; removeSwingStick also returns the saved weapon
        // and input.
        scheduler.addOneShot(1, () -> removeSwingStick(stick));
    }

    private void repeatAsceticStage() {
        // Reached when the option is not 1. Switching the key to cave_ascetic_2 makes the next
        // handleCollected run the throw branch, and active=false stops bananas from restarting the
        // event.
        ascetic.setDialogText("cave_ascetic_2");
        handleTargetDetected(ascetic);
        active = false;
    }

    private void spawnEgg() {
        // Pickup 17 is placed at the egg_pos centre. Its z-index is set after addToWorld because
        // in scene2d setZIndex has no effect on an actor without a parent.
        Pickup pickup = Pickup.create(17, null);
        pickup.setPosition(eggX, eggY);
        addToWorld(pickup);
        pickup.setZIndex(player.getZIndex() - 1);
    }

    private static void stopDust(ParticleEffectActor particle) {
        particle.stop();
    }

    private static void removeDust(ParticleEffectActor particle) {
        // Disposes the effect's resources before detaching the actor from the stage.
        particle.dispose();
        particle.remove();
    }

    private void removeSwingStick(Image stick) {
        stick.remove();
        player.stun(0.1f);
        player.equipWeapon(savedHeroState);
        player.setInputLocked(false);
    }

    private void playStage2() {
        playAsceticStage(2);
    }

    private void playStage3() {
        playAsceticStage(3);
    }

    private void playStage4() {
        playAsceticStage(4);
    }

    private void throwStickLater() {
        throwStick();
    }

    private void lowerAsceticLater() {
        lowerAscetic();
    }

    private void focusAsceticStage1() {
        this.handleTargetDetected(ascetic);
    }

    private void focusAsceticStage2() {
        this.handleTargetDetected(ascetic);
    }

    private void focusAsceticStage3() {
        this.handleTargetDetected(ascetic);
    }

    @Override
    protected void onCollision(GameActor actor1, GameActor actor2) {
        super.onCollision(actor1, actor2);
        // Both argument orders are checked, so the splash fires whichever of the pair is passed
        // first.
        if (actor1 == waterObj && actor2 == heroStick) {
            splashAndReset();
        } else if (actor2 == waterObj && actor1 == heroStick) {
            splashAndReset();
        }
    }

    @Override
    protected boolean handleCollision(GameActor actor) {
        // The base result is returned unchanged; the banana check only adds a side effect.
        boolean collided = super.handleCollision(actor);
        if (active && actor instanceof Banana) {
            // The null check comes first so getType is never called without a weapon. The drop
            // then needs type 1 and a positive scaleX, meaning the hero faces right.
            if (player.getEquippedWeapon() != null) {
                if (player.getEquippedWeapon().getType() == 1 && player.getScaleX() > 0) {
                    dropIntoWater();
                }
            }
        }
        return collided;
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        // Preloads both cutscene sounds so the later play calls can find them.
        SoundManager.getInstance().getParent().load("splash.ogg");
        SoundManager.getInstance().getParent().load("magic.ogg");
        int zindex = 0;
        // Only the first Npc in actorList is swapped for the ascetic, which takes its position and
        // z-index. The original is destroyed, and the loop stops there.
        for (GameActor actor : actorList) {
            if (actor instanceof Npc) {
                zindex = actor.getZIndex();
                ascetic = new AsceticCharacter();
                ascetic.setPosition(actor.getX(), actor.getY());
                addToWorld(ascetic);
                ascetic.setZIndex(zindex);
                actor.destroy();
                break;
            }
        }
        // Any one of the three prefs turns the scene off.
        active = true;
        if (GamePrefs.getInstance().isFhhrrpEnabled()) {
            active = false;
        }
        if (GamePrefs.getInstance().hasLongNose()) {
            active = false;
        }
        if (GamePrefs.getInstance().isNoseCursed()) {
            active = false;
        }
        if (GameSettings.debugEnabled) {
        }
        if (active) {
            if (ascetic != null) {
                // An active ascetic faces left and gets gravity scale 0, so only the scripted
                // moveBy actions change his height.
                ascetic.setScaleX(-1);
                ascetic.setGravityScale(0);
            }
        } else {
            // With ascetic null, handleCollected's npc == ascetic check never matches.
            if (ascetic != null) {
                ascetic.destroy();
                ascetic = null;
            }
        }
    }

    @Override
    protected void createEntityFromObject(MapObject mapObj) {
        super.createEntityFromObject(mapObj);
        if (mapObj instanceof RectangleMapObject) {
            RectangleMapObject ro = (RectangleMapObject) mapObj;
            Rectangle rectangle = ro.getRectangle();
            String type = mapObj.getName();
            // Matched by name: water_obj becomes the sensor, and egg_pos only records its centre.
            // For example, x=100 and width=40 give eggX=120. Other names are left to the
            // superclass.
            if (type.equals("water_obj")) {
                waterObj = new GameActor();
                waterObj.setGravityScale(0);
                waterObj.setSolid(false);
                waterObj.setBodySize(rectangle.width, rectangle.height);
                waterObj.setX(rectangle.x + rectangle.width / 2);
                waterObj.setY(rectangle.y + rectangle.height / 2);
                addToWorld(waterObj);
            } else if (type.equals("egg_pos")) {
                eggX = rectangle.x + rectangle.width / 2;
                eggY = rectangle.y + rectangle.height / 2;
            }
        }
    }

    @Override
    protected void handleCollected(Npc npc, int i) {
        super.handleCollected(npc, i);
        if (npc == ascetic) {
            // The ascetic's current dialog key selects the branch and i is the chosen option.
            // cave_ascetic_1 always advances, while the 1b and 1c stages advance only when i is 1.
            String dialog = npc.getDialogText();
            if (dialog.equals("cave_ascetic_1")) {
                lowerAscetic();
                // Lowering takes 2 s and the next stage starts after 5 s, so the ascetic is back
                // down before he rises again.
                scheduler.addOneShot(5, this::playStage2);
            } else if (dialog.equals("cave_ascetic_1b")) {
                if (i == 1) {
                    lowerAscetic();
                    scheduler.addOneShot(5, this::playStage3);
                } else {
                    repeatAsceticStage();
                }
            } else if (dialog.equals("cave_ascetic_1c")) {
                if (i == 1) {
                    lowerAscetic();
                    scheduler.addOneShot(5, this::playStage4);
                } else {
                    repeatAsceticStage();
                }
            } else if (dialog.equals("cave_ascetic_1d")) {
                // Final stage: the swing returns the hero's weapon after 1 s, while the ascetic
                // lowers and the egg is scheduled.
                ascetic.removeEffects();
                showStickSwing();
                lowerAscetic();
                completeGoldenEgg();
            } else if (dialog.equals("cave_ascetic_2")) {
                ascetic.removeEffects();
                // The throw animation plays first; the invisible stick leaves at 0.7 s and the
                // ascetic lowers at 1.2 s.
                ascetic.playThrowAnimation();
                scheduler.addOneShot(0.7f, this::throwStickLater);
                scheduler.addOneShot(1.2f, this::lowerAsceticLater);
            }
        }
    }
}
