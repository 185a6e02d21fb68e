/*
 * Underground village level built around a password gate, a stone door that cracks, and a swinging
 * laser. On first construction two four-digit codes are generated and stored in prefs. The main
 * code (digits 1 to 5) opens gate heroActor and is passed to the Constellation, while the bonus
 * code (digits 4 to 9) gives a golden food pickup once. Explosions inside the active stone door
 * add crack progress until four cracks open it, and explosions within 320 px of the guard make it
 * dizzy. Paying the pocong 300 gold activates the laser pickup, and a reset choice in the password
 * dialog swings the laser.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.LaserBeam;
import app.game4.SoundManager;
import game.item.Pickup;
import app.scenery.Constellation;
import app.screen.BaseScreen.ScreenData;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.ralronix.poconghunter3.GamePrefs;
import com.ralronix.poconghunter3.NativeBridge;

import game.enemy.Npc;
import game.level.Door;
import game.level.LevelScreen;
import game.level.PasswordDialog;
import game.level.PasswordGate;

public class VillageUndergroundScreen extends LevelScreen {
    /**
     * Grows by radiusT / 2 for each explosion inside the door. Crack i shows once progress reaches
     * i, and reaching 4 solves the puzzle.
     */
    private float crackProgress = 0f;
    private GameActor stoneDoor;
    private Pickup Laser;
    private Npc pocongNpc;
    private Npc guard;
    private LaserBeam laserBeam;
    private PasswordGate heroActor;
    /**
     * Cleared after the bonus code is used, so the golden food appears at most once per screen
     * instance.
     */
    private boolean goldenFoodPending = true;

    public VillageUndergroundScreen(String name, Config config) {
        super(name, config);
        boolean vl = GameSettings.debugEnabled;
        String password = GamePrefs.getInstance().getDpp1Value();
        // Codes are generated only while none is stored, so they stay the same across visits. Each
        // has four digits, for example 3152 and 7496.
        if (password.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; i++) sb.append(MathUtils.random(1, 5));
            password = sb.toString();
            GamePrefs.getInstance().setDpp1Www1(password);
            StringBuilder sb2 = new StringBuilder();
            for (int i = 0; i < 4; i++) sb2.append(MathUtils.random(4, 9));
            GamePrefs.getInstance().setDpp1Www2(sb2.toString());
        }
        boolean vl2 = GameSettings.debugEnabled;
        Gdx.app.log("VillageUW", "pwd : " + password);
        Gdx.app.log("VillageUW", "pwd bonus : " + GamePrefs.getInstance().getDpp1Value2());
    }

    /**
     * Switches the laser off if it is in the world
     * and removes it after a short delay.
     */
    private void retractLaser() {
        // A laser that is in no world is already retracted, so repeated calls do nothing.
        if (this.laserBeam.getWorld() == null) return;
        this.laserBeam.clearActions();
        this.laserBeam.stopFlame();
        this.laserBeam.disposeFlame();
        // The beam itself is destroyed 0.91 s after its flame stops.
        this.scheduler.addOneShot(0.91f, () -> this.stopLaser());
    }

    private void stopLaser() {
        this.laserBeam.destroy();
    }

    /**
     * Called once the laser swing has finished.
     */
    private void onLaserRetracted() {
        this.retractLaser();
    }

    /**
     * All cracks are broken: hide the stone and
     * disable the stone door.
     */
    private void solveCrackPuzzle() {
        // All four crack sprites and the stone are hidden and the door stops colliding. Enemy 1,
        // which updateCracks turned off, is turned back on.
        for (int i = 1; i <= 4; i++)
            this.setNamedActorVisible("crack" + i, false);
        this.setNamedActorVisible("stone", false);
        this.stoneDoor.setActive(false);
        this.findEnemyById(1).setActive(true);
        // setPggllvvliidi(1) is recorded only when getPpggrrsstValue is exactly 5 and
        // getPggllvvValue is still 0.
        if (GamePrefs.getInstance().getPpggrrsstValue() == 5 && GamePrefs.getInstance().getPggllvvValue() == 0)
            GamePrefs.getInstance().setPggllvvliidi(1);
    }

    /**
     * Hides the player and focuses the camera on the
     * gate while it closes.
     */
    private void playGateOpen(PasswordGate gate) {
        // The player is stunned, made transparent and hidden while the camera moves to the gate;
        // fadeInPickup undoes each of these. The gate closes at 1 s and the camera returns at 3 s.
        this.player.stun(1000f);
        this.player.getColor().a = 0f;
        this.player.setVisible(false);
        this.cameraController.follow(null);
        this.cameraController.centerOn(gate);
        this.cameraController.setZoom(0.6f);
        this.cameraController.panTo(0.4f, 1f, Interpolation.linear);
        this.scheduler.addOneShot(1f, () ->
                this.closeGate(gate));
        this.scheduler.addOneShot(3f, () ->
                this.fadeInPickup(gate));
    }

    private static void closeGate(PasswordGate gate) {
        gate.close();
        gate.setLocked2(false);
        SoundManager.getInstance().play("gate_close");
    }

    private void fadeInPickup(PasswordGate gate) {
        this.cameraController.panTo(1f, 0.3f, Interpolation.linear);
        this.cameraController.follow(this.player);
        // The player reappears 64 px left of the gate's centre, facing right, and fades in over 1
        // s.
        this.player.setX(gate.getCenterX() - 64f);
        this.player.setScaleX(1f);
        this.player.setVisible(true);
        this.player.addAction(Actions.fadeIn(1f));
        this.player.stun(1f);
    }

    private void extendLaser() {
        // A laser already in a world is mid-swing, so another reset choice does nothing until it
        // has been retracted.
        if (this.laserBeam.getWorld() != null) return; // already running
        // reactivate the laser beam
        this.laserBeam.reset();
        // The laser starts at -135 degrees, swings a further 35 degrees over 0.3 s and back over
        // 0.3 s. The 0.7 s callback then retracts it 0.1 s after the swing ends.
        this.laserBeam.setRotation(-135f);
        this.addToWorld(this.laserBeam);
        // swing down and back once
        this.laserBeam.addAction(
                Actions.sequence(
                        Actions.rotateBy(-35f, 0.3f, Interpolation.circleOut),
                        Actions.rotateBy(35f, 0.3f, Interpolation.circleIn)
                )
        );
        this.scheduler.addOneShot(0.7f, () ->
                this.onLaserRetracted());
    }

    @Override
    protected void onDialogChoice(PasswordGate gate, int event, String password) {
        if (event == PasswordDialog.RESET_EVENT) {
            this.closeDialog();
            this.extendLaser();
        } else if (event == PasswordDialog.UNLOCK_EVENT) {
            this.closeDialog();
            // The main code goes to closeGateWithSound. A wrong code has no effect unless it
            // matches the bonus code.
            boolean elixir = password.equals(GamePrefs.getInstance().getDpp1Value());
            if (elixir)
                this.closeGateWithSound(gate);
            else {
                // the bonus password rewards the golden food once
                boolean elixir2 = password.equals(GamePrefs.getInstance().getDpp1Value2());
                // The bonus code works once: the flag is cleared and the code is taken off the
                // gate before pickup 19 is placed 100 px left of the gate's centre and 100 px
                // above its top.
                if (elixir2 && this.goldenFoodPending) {
                    this.goldenFoodPending = false;
                    gate.removePassword(GamePrefs.getInstance().getDpp1Value2());
                    SoundManager.getInstance().play("new");
                    Pickup item = Pickup.create(19, null);
                    item.setPosition(this.heroActor.getCenterX() - 100f, this.heroActor.getTop() + 100f);
                    this.addToWorld(item);
                    NativeBridge.getInstance().openLink("get_golden_food");
                }
            }
        }
    }

    @Override
    protected void explodeAt(float x, float y, float radiusT, float damage) {
        super.explodeAt(x, y, radiusT, damage);
        // manual stone collision...
        if (this.stoneDoor.isActive() && this.stoneDoor.containsPoint(x, y)) {
            this.crackProgress += radiusT / 2f;
            this.updateCracks();
        }
        // Only horizontal distance counts: the guard gets dizzy within 320 px on x, whatever the
        // height.
        if (Math.abs(this.guard.getX() - x) >= 320f) return;
        this.guard.becomeDizzy();
    }

    private void updateCracks() {
        // Enemy 1 is turned off on every update and is turned back on only by solveCrackPuzzle.
        this.findEnemyById(1).setActive(false);
        for (int i = 1; i <= 4; i++)
            this.setNamedActorVisible("crack" + i, i <= this.crackProgress);
        if (this.crackProgress >= 4f)
            this.solveCrackPuzzle();
    }

    @Override
    public void restoreState(String name, ScreenData data) {
        super.restoreState(name, data);
        // Coming back from vill_ug_cave2 opens the gate.
        if (name.equals("vill_ug_cave2"))
            this.heroActor.open();
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        // The laser pickup (actor 235) stays inactive until the pocong is paid.
        this.Laser = (Pickup) this.findActorById(235);
        this.Laser.setActive(false);
        this.pocongNpc = this.findSceneByFile("pocong");
        this.guard = this.findSceneByFile("npc5");
        this.heroActor = (PasswordGate) this.findEnemyById(3);
        // Both codes are registered on the gate at each load; the bonus code is removed only once
        // it has been used.
        this.heroActor.addPassword(GamePrefs.getInstance().getDpp1Value());
        this.heroActor.addPassword(GamePrefs.getInstance().getDpp1Value2());
        // With zero progress this hides all cracks and turns off enemy 1 at level start.
        this.updateCracks();
    }

    @Override
    protected void createEntityFromObject(MapObject obj) {
        super.createEntityFromObject(obj);
        String name = obj.getName();
        if (!(obj instanceof RectangleMapObject))
            return;
        Rectangle r = ((RectangleMapObject) obj).getRectangle();
        if (name.equals("door_stone")) {
            // stone door...
            this.stoneDoor = new GameActor();
            // The door actor is centred on the map rectangle, unrendered, massless and immovable.
            // explodeAt tests points against it and handleCollision pushes the player out of it.
            this.stoneDoor.setBodySize(r.width, r.height);
            this.stoneDoor.setX(r.x + r.width / 2f);
            this.stoneDoor.setY(r.y + r.height / 2f);
            // invisible...
            this.stoneDoor.setRenderable(false);
            this.stoneDoor.setMass(0f);
            this.stoneDoor.setMovable(false);
            this.addToWorld(stoneDoor);
        } else if (name.equals("constellation")) {
            Actor constellation = new Constellation(r.width, r.height,
                    GamePrefs.getInstance().getDpp1Value(), new Color(0x500E0CFF));
            constellation.setX(r.x);
            constellation.setY(r.y);
            this.addToMainStage(constellation);
        } else if (name.equals("laser1")) {
            // The laser is only built here; extendLaser adds it to the world, so the map needs
            // laser1 before a reset choice happens.
            this.laserBeam = new LaserBeam(0);
            this.laserBeam.setPosition(
                    r.x + r.width / 2f, r.y + r.height / 2f
            );
        }
    }

    /**
     * Counts gate openings by code on this screen instance; only the first plays the camera
     * sequence.
     */
    private int entryCount = 0;

    @Override
    protected void closeGateWithSound(PasswordGate gate) {
        // the first time plays the gate animation
        if (this.entryCount == 0)
            this.playGateOpen(gate);
        else
            super.closeGateWithSound(gate);
        this.entryCount++;
    }

    @Override
    protected boolean handleCollision(GameActor other) {
        // The stone door holds the hero until it cracks (a cracked door is inactive and touches nothing).
        if (other == this.stoneDoor) this.player.pushOutOf(other);
        return super.handleCollision(other);
    }

    @Override
    protected boolean canUseItem(Pickup item) {
        if (item.getType() == 7) return false;
        return super.canUseItem(item);
    }

    @Override
    protected void handleDeath(Door door) {
        // A door with no target map fades out, and after 2 s prefs are flushed and result 0 is
        // posted instead of the base handling.
        if (door.getMapName().isEmpty()) {
            this.enterPauseState();
            this.showFadeIn(1f);
            this.scheduler.addOneShot(2f, () ->
                    this.saveAndLeave());
        } else
            super.handleDeath(door);
    }

    private void saveAndLeave() {
        GamePrefs.getInstance().flush();
        this.postLevelResult(0);
    }

    @Override
    protected void handleCollected(Npc npc, int id) {
        super.handleCollected(npc, id);
        if (npc == this.pocongNpc && id == 0) {
            // Needs at least 300 gold; exactly 300 succeeds and leaves 0, and the pocong's dialog
            // moves to vill_4_p1b. Otherwise a toast in the chosen language is shown and nothing
            // is charged.
            if (Inventory.getInstance().getGold() >= 300) {
                Inventory.getInstance().addGold(-300);
                this.updateOverlay();
                this.Laser.setActive(true);
                this.pocongNpc.setDialogText("vill_4_p1b");
            } else {
                String not_enough = GameSettings.languageTable.getLanguageIndex() == 1 ? "Koinmu kurang" : "Insufficient coins";
                toast.showMessage(not_enough);
            }
        }
    }
}
