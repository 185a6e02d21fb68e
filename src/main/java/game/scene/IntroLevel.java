/*
 * Scripts an intro scene whose path depends on stored prefs. While skipIntro holds, a "run"
 * trigger starts an automatic walk, and warnSandSuck whites out the screen and then calls
 * completeLevel, which sets the flag. When getSt10Pt() is at least 2 and getPpggrrsstValue() is
 * 10, act2 watches for Hazard actors gathering near the bubble. Once enough arrive they are
 * stopped and faded, the light fades, and a timed sequence carries the bubble to the player and
 * adds weapon 10. That sequence ends either with a save or, in the final stage, a shaking blackout
 * that reports finishEventId.
 */
package game.scene;

import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Atlases;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;
import app.ids.Weapon;
import app.screen.ParticleEffectActor;

import game.item.Bubble;
import game.level.Hazard;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import com.ralronix.poconghunter3.GamePrefs;

import game.enemy.MoveController;
import game.level.ColorPanel;
import game.level.Door;
import game.level.LevelScreen;
import game.level.LightningFlash;

public class IntroLevel extends LevelScreen {
    /**
     * Three ids, each drawn once from IdGenerator at class load, so listeners can tell the start,
     * restart and finish results apart.
     */
    public static final int startEventId = IdGenerator.nextId();
    public static final int restartEventId = IdGenerator.nextId();
    public static final int finishEventId = IdGenerator.nextId();

    private GameActor runTrigger;
    private ParticleEffectActor shineEffect;
    private Image lightImage;
    private Bubble qrisActor;
    private float startX;
    private float startY;
    private boolean isFinalStage = false;
    private boolean skipIntro;
    /**
     * The "qris_hazard" trigger boxes built in createEntityFromObject, which fadeLightOut
     * destroys; these are distinct from the Hazard actors counted by checkHazardCount.
     */
    private Array<GameActor> hazards = new Array<>();
    /**
     * Number of Hazard actors that must sit near the bubble before the sequence starts; the
     * constructor lowers it to 1 when music is enabled.
     */
    private int requiredHazardCount = 3;

    private boolean qrisUnlocked;

    public IntroLevel(String mapName, Config config) {
        super(mapName, config);
        
        // skipIntro is the inverse of the stored flag, and completeLevel sets that flag true, so
        // after one completion later constructions get skipIntro false.
        if(GamePrefs.getInstance().isLvlvFlag()){
            skipIntro = false;
        }else{
            skipIntro = true;
        }
        
        // A getSt10Pt() of 2 or more with getPpggrrsstValue() of 10 arms the hazard watch, but
        // only exactly 2 marks the final stage; e.g. 3 waits for hazards and then ends with a save
        // instead of the blackout.
        if (GamePrefs.getInstance().getSt10Pt() >= 2 && GamePrefs.getInstance().getPpggrrsstValue() == 10) {
            if (GamePrefs.getInstance().getSt10Pt() == 2) {
                isFinalStage = true;    
            }
            
            waitingForHazards = true;
        }
        
        qrisUnlocked = false;
        if (Inventory.getInstance().hasWeapon(10)) {
            qrisUnlocked = true;
        }
        
        if(GameSettings.musicEnabled){
            requiredHazardCount = 1;
        }
    }
    
    
    
    
    //--------------------------preparation phase---------------------------
    
    private void fadeLightOut() {
        // Removes the "qris_hazard" boxes so contact near the bubble no longer knocks the player
        // back. This method is reached only after checkHazardCount saw a bubble, which is built
        // only when qrisUnlocked is false, the same case that creates lightImage.
        for (GameActor h : hazards) {
            h.destroy();
        }
        // clearActions drops the endless fade-out/fade-in pulse, which would otherwise keep
        // bringing the image back in.
        lightImage.clearActions();
        lightImage.addAction(Actions.fadeOut(2));
        
        setNamedActorVisible("light", false);
        setNamedActorVisible("light2", false);
        
        startLightSequence();
    }
    
    private static void fadeOutActor(GameActor actor){
        actor.addAction(Actions.fadeOut(1));
    }
    
    private void spawnExplosion(){
        // The flash faces the same way as the player: a negative x scale gives -1.
        int dir = (player.getScaleX() < 0) ? -1 : 1;
        LightningFlash lightning = new LightningFlash(dir);
        lightning.setX(player.getX());
        lightning.setY(player.getY());
        addToMainStage(lightning);
        
        SoundManager.getInstance().play("explosion");
    }
    
    //-----------------intro sequence--------------------------
    
    private void shakeScreen(){
        shakeCamera(1);
        SoundManager.getInstance().play("quake");
    }
    
    private void shakeScreen2(){
        shakeCamera(1);
        SoundManager.getInstance().play("quake");
    }
    
    private void endIntroSequence(){
        triggerFinishEvent();
        GameHolder.game.playMusic("intro.ogg", true);
    }
    
    private void moveQrisAway(){
        // The target is halfway between bubble and player horizontally and 100 units up; e.g. a
        // bubble at x 1000 and a player at 600 gives x 800.
        float tx = qrisActor.getX() + (player.getX() - qrisActor.getX()) / 2;
        float ty = qrisActor.getY() + 100;
        shineEffect.remove();
        qrisActor.addAction(Actions.moveTo(tx, ty, 2, Interpolation.sine));
        qrisActor.addAction(Actions.rotateBy(160, 2, Interpolation.exp5Out));
    }
    
    private void moveHeroRight(){
        // Moves the bubble, not the player: it glides over 2 seconds to the player's top edge, 10
        // units right of the player's x.
        qrisActor.addAction(Actions.moveTo(player.getX() + 10, player.getTop(), 2, Interpolation.sine));
    }
    
    private void collectQrisAfterDelay(){
        collectQris();
    }
    
    private void collectQris(){
        qrisActor.destroy();
        player.stun(3);
        
        // drop the last weapon to make room when the inventory is full
        if(Inventory.getInstance().isWeaponsFull()){
            Array items = Inventory.getInstance().getWeapons();
            Inventory.getInstance().getWeapons().removeIndex(items.size - 1);
        }
        
        // Weapon 10 is added, then slot 0 is selected and whatever that slot holds is equipped on
        // the player.
        Inventory.getInstance().addWeapon(Weapon.forId(10), true);
        Inventory.getInstance().setSelectedWeapon(0);
        player.equipWeapon(Inventory.getInstance().getSelectedWeapon());
        player.startWeaponUp();
        
        scheduler.addOneShot(0.2f, () -> spawnExplosion());
    }
    
    private void finishIntro(){
        // The final stage hands off to the blackout sequence; otherwise the inventory and prefs
        // are written to storage.
        if(isFinalStage){
            startExplosionSequence();
        }else{
            Inventory.getInstance().saveAll();
            GamePrefs.getInstance().flush();
        }
    }

    private void completeLevelDelayed(){
        completeLevel();
    }
    
    protected void completeLevel(){
        // Reached 3 seconds after warnSandSuck when skipIntro holds, while the white overlay is
        // fading in.
        GamePrefs.getInstance().setLvlvFlag(true);
        sendResult(startEventId);
    }
    
    private void triggerFinishEvent(){
        sendResult(finishEventId);
        GamePrefs.getInstance().flush();
    }
    
    private void shakeHalf(){
        shakeCamera(.5f);
    }
    
    private void shakeAndQuake(){
        shakeCamera(1);
        SoundManager.getInstance().play("quake");
    }
    
    private void flipHero(){
        shakeCamera(1);
        player.setScaleX(-player.getScaleX());
        player.tryShock();
    }
    
    private void fadeInWhiteOverlay(){
        Actor img = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.WHITE);
        addToOverlayStage(img);
        // Alpha is forced to 0 after adding to the overlay so fadeIn(2.5f) starts from fully
        // transparent.
        img.getColor().a = 0f;
        img.addAction(Actions.fadeIn(2.5f));
    }
    
    private void fadeInBlackOverlay(){
        shakeCamera(1);
        Actor img = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.BLACK);
        img.getColor().a = 0f;
        addToOverlayStage(img);
        img.addAction(Actions.fadeIn(.3f));
    }
    
    /**
     * Timeline from the call: quake at 0, half shake at 0.5, quake at 1, player flip at 1.5, quake
     * at 2, a 0.3 second black fade at 2.5, quake at 3, and the finish result plus looping
     * intro.ogg at 3.1.
     */
    private void startExplosionSequence() {
        player.stun(9999);
        player.tryShock();
    
        shakeCamera(.5f);
        SoundManager.getInstance().play("quake");
        
        scheduler.addOneShot(0.5f, () -> shakeHalf());
        scheduler.addOneShot(1, () -> shakeAndQuake());
        scheduler.addOneShot(1.5f, () -> flipHero());
        scheduler.addOneShot(2, () -> shakeScreen());
        scheduler.addOneShot(2.5f, () -> fadeInBlackOverlay());
        scheduler.addOneShot(3, () -> shakeScreen2());
        scheduler.addOneShot(3.1f, () -> endIntroSequence());
    }
    
    /**
     * Timeline from the call: the bubble rises at 2 s, glides to the player at 5 s, is collected
     * at 6.4 s, and finishIntro runs at 10.4 s.
     */
    private void startLightSequence() {
        player.setScaleX(1);
        player.stun(9999);
        GameHolder.game.playMusic("intro_33.ogg", false);
        
        scheduler.addOneShot(2f, () -> moveQrisAway());
        scheduler.addOneShot(5, () -> moveHeroRight());
        scheduler.addOneShot(6.4f, () -> collectQrisAfterDelay());
        scheduler.addOneShot(10.4f, () -> finishIntro());
    }
    
    private void startIntroEnding(){
        // The player is walked toward 5600 under a 10000 control lock, which onComplete clears to
        // 0; there intro.ogg is also restarted at volume 0.
        MoveController rmg = new MoveController(new MoveController.CompletionListener() {
            @Override
            public void onComplete() {
                player.setControlLock(0);
                GameHolder.game.stopSound("intro.ogg");
                GameHolder.game.playMusicWithVolume("intro.ogg", false, 0);
            }
        });
        rmg.moveTo(5600);
        player.setControlLock(10000);
        player.addScheduledAction(rmg);
        // Music starts at 0.6 volume from position 33 of the track.
        GameHolder.game.playMusicWithVolume("intro.ogg", false, .6f).setPosition(33);
    }
    
    /**
     * Declared down here but has no initializer, so it keeps the value the constructor assigns;
     * nearbyHazards' initializer runs before the constructor body, as all field initializers do.
     */
    private boolean waitingForHazards;
    private Array<GameActor> nearbyHazards = new Array<>();

    @Override
    protected void act2(float delta) {
        super.act2(delta);
        checkHazardCount();
    }
    
    private void checkHazardCount() {
        // Does nothing outside the watch or when no bubble was built, which is the case when
        // qrisUnlocked is true.
        if (!waitingForHazards || qrisActor == null) return;

        nearbyHazards.clear();
        for (GameActor a : actors) {
            // Only horizontal distance counts: with qrisActor at x 1000, a Hazard at 1300 is near
            // (300 < 310) and one at 1310 is not.
            if (a instanceof Hazard
                    && Math.abs(a.getX() - qrisActor.getX()) < 310) {
                nearbyHazards.add(a);
            }
        }

        if (nearbyHazards.size >= requiredHazardCount) {
            for (GameActor h : nearbyHazards) {
                h.setActive(false);
            }
            // Cleared so this branch and its scheduling run only once.
            waitingForHazards = false;

            // Fade out sequence
            scheduler.addOneShot(2f, () -> fadeOutHazardsDelayed());
            scheduler.addOneShot(4f, () -> fadeLightOutDelayed());
        }
    }

    private void fadeOutHazardsDelayed(){
        fadeOutHazards();
    }
    
    private void fadeOutHazards() {
        // Acts on every Hazard in actors, not only the counted ones: each stops horizontally, gets
        // y velocity -100, and begins a 1 second fade one second later.
        for (GameActor a : actors) {
            if (a instanceof Hazard) {
                a.setActive(false);
                a.setVelocityX(0);
                a.setVelocityY(-100);
                scheduler.addOneShot(1, () -> fadeOutActor(a));
            }
        }
    }
    
    private void fadeLightOutDelayed(){
        fadeLightOut();
    }
    
    @Override
    protected void warnSandSuck(){
        super.warnSandSuck();
        
        // With skipIntro, the sand warning leads into a white fade at 0.2 s and level completion
        // at 3 s.
        if(skipIntro){
            scheduler.addOneShot(0.2f, () -> fadeInWhiteOverlay());
            scheduler.addOneShot(3, () -> completeLevelDelayed());
        }
    }

    //--------------------------preparation phase---------------------------

    @Override
    protected boolean handleCollision(GameActor obj1) {
        // Parent collision handling runs first, and its result is returned unchanged for both
        // special cases.
        boolean val = super.handleCollision(obj1);

        if (obj1 == runTrigger) {
            runTrigger.setActive(false);
            startIntroEnding();
        } else if (obj1.getName() != null && obj1.getName().equals("qris_hazard")) {
            // Contact with a "qris_hazard" box knocks the player back with force 1000 and stops
            // intro.ogg.
            player.hitFrom(obj1, 1000);
            GameHolder.game.stopSound("intro.ogg");
        }

        return val;
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        
        // Outside the hazard watch every Door is unlinked and destroyed, so doors remain only when
        // the watch is armed.
        if(!waitingForHazards){
            for (GameActor a : actors) {
                if (a instanceof Door) {
                    ((Door) a).setMapName("");
                    a.destroy();
                }
            }
        }
        // Both intro tracks are paused at load; later steps start them again through playMusic
        // calls.
        GameHolder.game.pauseSound("intro_33.ogg");
        
        if (player != null) {
            player.setCanCarry(false);
            if(!skipIntro){
                // With skipIntro false, the player is moved to the "hero2" spot recorded in
                // createEntityFromObject.
                resetHeroPosition();
            }
        }
        
        if(shineEffect != null){
            overlayStage.addActor(shineEffect);
        }
        
        if (qrisUnlocked) {
            setNamedActorVisible("light", false);
            setNamedActorVisible("light2", false);
        }
        
        GameHolder.game.pauseSound("intro.ogg");
    }
    
    private void resetHeroPosition(){
        // x takes the rectangle's left edge as recorded, while y lifts the player by half its
        // height above rect.y.
        player.setX(startX);
        player.setY(startY + player.getHeight() / 2);
        cameraController.centerOn(player);
    }

    @Override
    protected void createEntityFromObject(MapObject mapObject) {
        super.createEntityFromObject(mapObject);
        String name = mapObject.getName();
        if (mapObject instanceof RectangleMapObject) {
            RectangleMapObject rectangleObject = (RectangleMapObject) mapObject;
            Rectangle rect = rectangleObject.getRectangle();
            if (name.equals("run")) {
                // The run trigger is built only when skipIntro holds; otherwise runTrigger stays
                // null and startIntroEnding is never reached from handleCollision.
                if(skipIntro){
                    runTrigger = new GameActor();
                    runTrigger.setSolid(false);
                    runTrigger.setMaxSpeed(0);
                    runTrigger.setBodySize(rect.width, rect.height);
                    runTrigger.setX(rect.x + rect.width / 2);
                    runTrigger.setY(rect.y + rect.height / 2);
                    addToWorld(runTrigger);
                }
            } else if (name.equals("qris")) {
                // Bubble, shine and light are built only while weapon 10 is missing; otherwise
                // qrisActor stays null and the hazard watch does nothing.
                if (!qrisUnlocked) {
                    qrisActor = new Bubble(Weapon.forId(10));
                    qrisActor.setSolid(false);
                    qrisActor.setMaxSpeed(0);
                    qrisActor.setActive(false);
                    qrisActor.setX(rect.x + rect.width / 2 + 16);
                    qrisActor.setY(rect.y + rect.height / 2 - 10);
                    addToWorld(qrisActor);
                    qrisActor.setTransform(true);
                    qrisActor.setFloating(false);
                    qrisActor.setRotation(20);
                    
                    shineEffect = new ParticleEffectActor("particle/shine", Atlases.levelAtlas);
                    shineEffect.setPosition(qrisActor.getX() + 10, qrisActor.getY() + 30);
                    
                    // The libGDX NinePatch keeps 206 and 216 pixels fixed on the left and right
                    // and 10 on top and bottom of "dir_light", so widening to 850 stretches only
                    // the middle.
                    NinePatch np = new NinePatch(Atlases.levelAtlas.findRegion("dir_light"), 206, 216, 10, 10);
                    Image lightImg = new Image(np);
                    lightImg.setWidth(850);
                    lightImg.setRotation(63);
                    lightImg.setX(qrisActor.getX() + 100);
                    lightImg.setY(qrisActor.getY() - 260);
                    lightImg.addAction(Actions.forever(Actions.sequence(
                        Actions.fadeOut(1),
                        Actions.fadeIn(1)
                    )));
                    
                    lightImage = lightImg;
                    
                    addToMainStage(lightImage);
                }
            } else if (name.equals("qris_hazard")) {
                if (!qrisUnlocked) {
                    GameActor trig = new GameActor();
                    trig.setSolid(false);
                    trig.setMaxSpeed(0);
                    trig.setBodySize(rect.width, rect.height);
                    trig.setX(rect.x + rect.width / 2);
                    trig.setY(rect.y + rect.height / 2);
                    trig.setName("qris_hazard");
                    addToWorld(trig);
                    hazards.add(trig);
                }
            } else if(name.equals("hero2")) {
                // Records the rectangle's corner, not its center, for resetHeroPosition.
                startX = rect.x;
                startY = rect.y;
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Stops intro.ogg so the track does not keep playing after the screen is disposed.
        GameHolder.game.stopSound("intro.ogg");
    }

    public void restartLevel() {
        sendResult(restartEventId);
    }

    @Override
    protected void failLevel() {
        super.failLevel();
        if(skipIntro){
            menuOverlay.setVisible(false);
            SoundManager.getInstance().stopAll();
        }
        
    }


}
