/*
 * Runs a level in which a boss conversation leads into a long wave of pre-built enemies, followed
 * by a closing scene with the boss. The constructor fills enemyQueue2 once. While spawning is
 * true, act2 pops enemies from it on a timer, and the wave bar shows how much of totalEnemies is
 * still active or queued. Spawning starts after the boss leaves on a first visit, or five seconds
 * after loading on later visits. An alert from a non-passive enemy starts the tension phase, and
 * emptying both the field and the queue runs the ending. The boss's dialog text marks which
 * conversation stage handleCollected is answering.
 */
package game.scene;

import app.collision.GameActor;
import app.ids.Weapon;
import app.screen.BaseScreen;
import app.screen.ImageFactory;

import game.item.Pickup;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import app.game4.Atlases;
import app.game4.DiaryCache;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.SoundManager;
import app.game4.WeightedPicker;

import game.enemy.BaseEnemy;
import game.enemy.LaserEnemy;
import game.enemy.MoveController;
import game.enemy.Npc;
import game.enemy.WeaponSeekerEnemy;

import game.level.ColorPanel;
import game.level.EnemyFactory;
import game.level.HealthBar;
import game.level.LevelScreen;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class BossWaveLevel extends LevelScreen {
    /**
     * Static, so it counts constructions across every instance for the life of the process; only
     * the first construction reads it as 0.
     */
    private static int levelIndex;
    private Npc boss;
    private HealthBar waveBar;
    /**
     * Queue size after buildEnemyQueue; act2 divides active plus queued enemies by it to get the
     * wave bar fraction.
     */
    private int totalEnemies;
    /**
     * Gate for the spawn timer in act2; startSpawning and endBossExit set it, and stopTension
     * clears it.
     */
    private boolean spawning;
    /**
     * True from startTension until stopTension; act2 reads it before stopping, and handleAction
     * reads it before starting.
     */
    private boolean tensionActive;
    /**
     * Enemies built ahead of play; spawnFromQueue takes from the end with pop, so the order left
     * by the last shuffle is the spawn order.
     */
    private final Array enemyQueue2;
    private final EnemyFactory enemyFactory;
    /**
     * Seconds until the next spawn tick; the first tick waits 1.0 second and every later one waits
     * 0.3.
     */
    private float spawnTimer2;
    /**
     * Decides in loadLevel whether the opening boss scene stays (true) or is cleared, with
     * spawning starting after five seconds (false).
     */
    private boolean firstVisit;

    public BossWaveLevel(String scene, LevelScreen.Config config) {
        super(scene, config);

        this.enemyQueue2 = new Array();
        this.enemyFactory = new EnemyFactory();
        this.spawnTimer2 = 1.0f;

        // levelIndex is read before the increment, so the first BossWaveLevel built gets true and
        // every later one gets false.
        if (levelIndex == 0) {
            this.firstVisit = true;
        } else {
            this.firstVisit = false;
        }

        levelIndex++;
        this.buildEnemyQueue();
    }

    /**
     * Spawns at most one enemy per call, and only while fewer than six are active; an empty queue
     * does nothing.
     */
    private void spawnFromQueue(int active) {
        if (this.enemyQueue2.size == 0) return;

        if (active < 6) {
            BaseEnemy enemy = (BaseEnemy) this.enemyQueue2.pop();

            // X is a random whole number from 1500 to the map width minus 300, both ends included;
            // Y then comes from findGroundY at that X.
            enemy.setX(MathUtils.random(1500, (int) this.getMapWidth() - 300));
            enemy.setY(this.findGroundY(enemy.getX()));

            this.addActor(enemy);

            // Enemies placed outside the camera skip the spawn animation, while those in view keep
            // it.
            if (!this.cameraController.isInView(enemy, 0.0f, 0.0f)) {
                enemy.setAnimateSpawn(false);
            }

            enemy.beginStalk();
        }
    }

    /**
     * Freezes the player and fades a black overlay in over 2 s. setupEnding swaps in the ending
     * layout at 2.5 s, once the panel is opaque. The fade-out starts at 2.9 s and lasts 1 s, and
     * the panel is removed at 4 s, after that fade ends at 3.9 s.
     */
    private void startBossIntro() {
        this.player.stun((float) 9999);

        ColorPanel blackPanel = new ColorPanel(
                this.getScreenWidth(),
                this.getScreenHeight(),
                Color.BLACK);

        blackPanel.getColor().a = 0.0f;

        this.addToOverlayStage(blackPanel);

        blackPanel.addAction(Actions.fadeIn((float) 2));

        this.scheduler.addOneShot((float) 2.5f, () -> {
            this.setupEnding();
        });

        this.scheduler.addOneShot((float) 2.9f, () -> {
            fadeOutPanel(blackPanel);
        });

        this.scheduler.addOneShot((float) 4, () -> {
            removePanel(blackPanel);
        });

        // Reverses loadLevel, which turned weapon priority on for every weapon seeker.
        Iterator it = this.actorList.iterator();

        while (it.hasNext()) {
            GameActor a = (GameActor) it.next();

            if (a instanceof WeaponSeekerEnemy) {
                ((WeaponSeekerEnemy) a).setWeaponPriority(false);
            }
        }
    }

    /**
     * Creates 99 enemies in fixed groups, several with random variants. It then stops all of them
     * from turning, shuffles, gives six a pickup and shuffles again.
     */
    private void buildEnemyQueue() {
        // Weights 3, 1 and 1 choose between the tag strings "1,2,5", "3" and "4" for the ten
        // enemy1 entries.
        WeightedPicker smallWp = new WeightedPicker();
        smallWp.add(0, (float) 3);
        smallWp.add(1, (float) 1);
        smallWp.add(2, (float) 1);

        for (int i = 0; i < 10; i++) {
            int smallType = smallWp.pick();
            BaseEnemy enemy;

            if (smallType == 0) {
                enemy = this.createEnemy("enemy1", "1,2,5");
            } else if (smallType == 1) {
                enemy = this.createEnemy("enemy1", "3");
            } else {
                enemy = this.createEnemy("enemy1", "4");
            }

            this.enemyQueue2.add(enemy);
        }

        // Laser type 0 is weighted 3 against 1 for type 1, and the factory receives it through the
        // spawn data's map object properties.
        WeightedPicker urutan1 = new WeightedPicker();
        urutan1.add(0, (float) 3);
        urutan1.add(1, (float) 1);

        for (int i = 0; i < 6; i++) {
            BaseEnemy.SpawnData data = new BaseEnemy.SpawnData();
            int laserType = urutan1.pick();

            data.mapObject.getProperties()
                    .put("laser_type", laserType);

            BaseEnemy enemy = this.createEnemyWith("enemy1_1", "", data);

            // Only laser type 0 can be flagged to drop its weapon, with a 30% chance.
            if (laserType == 0 && MathUtils.randomBoolean(0.3f)) {
                enemy.setWeaponDropped(true);
            }

            // Queued laser enemies start with firing turned off.
            if (enemy instanceof LaserEnemy) {
                ((LaserEnemy) enemy).setCanFire(false);
            }

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 5; i++) {
            BaseEnemy enemy = this.createEnemy("enemy1_2", "3");

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 5; i++) {
            BaseEnemy enemy = this.createEnemy("enemy1_3", "2");

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 5; i++) {
            BaseEnemy enemy = this.createEnemy("enemy22", "1,2");

            this.enemyQueue2.add(enemy);
        }

        WeightedPicker urutan2 = new WeightedPicker();
        urutan2.add(0, 1);
        urutan2.add(1, 1);
        urutan2.add(2, 1);

        // Each of the five is a plain enemy2 with 30% chance; otherwise it is enemy2_1 with bullet
        // 0, 1 or 2 at equal weights.
        for (int i = 0; i < 5; i++) {
            BaseEnemy enemy;

            if (MathUtils.randomBoolean(0.3f)) {
                enemy = this.createEnemy("enemy2", "1");
            } else {
                BaseEnemy.SpawnData data = new BaseEnemy.SpawnData();
                int bulletType = urutan2.pick();

                data.mapObject.getProperties()
                        .put("bullet", bulletType);

                enemy = this.createEnemyWith("enemy2_1", "1", data);
            }

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 4; i++) {
            BaseEnemy enemy = this.createEnemy("enemy2_2", "1");

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 4; i++) {
            BaseEnemy enemy;

            if (MathUtils.randomBoolean(0.33f)) {
                enemy = this.createEnemy("enemy3_1", "1");
            } else {
                enemy = this.createEnemy("enemy3", "1");
            }

            this.enemyQueue2.add(enemy);
        }

        // Weapon ids 0, 2, 3 and 4 for enemy4, weighted 2, 1, 1 and 1.
        WeightedPicker wp5 = new WeightedPicker();
        wp5.add(0, (float) 2);
        wp5.add(2, (float) 1);
        wp5.add(3, (float) 1);
        wp5.add(4, (float) 1);

        // Picks an extra tag of 3 or 4, or 0, which adds no tag.
        WeightedPicker urutan3 = new WeightedPicker();
        urutan3.add(3, 1);
        urutan3.add(4, 1);
        urutan3.add(0, 1);

        // Example: if both 30% rolls hit and urutan3 gives 4, tags4 is [2, 6, 4] and the string is
        // "2,6,4,". The trailing comma is harmless because String.split drops trailing empty
        // strings in parseIntList.
        for (int i = 0; i < 8; i++) {
            Array<Integer> tags4 = new Array();

            if (MathUtils.randomBoolean(0.3f)) {
                tags4.add(2);
            }

            if (MathUtils.randomBoolean(0.3f)) {
                tags4.add(6);
            }

            int tagIndex = urutan3.pick();

            if (tagIndex != 0) {
                tags4.add(tagIndex);
            }

            com.badlogic.gdx.utils.StringBuilder tagBuilder = new com.badlogic.gdx.utils.StringBuilder();

            for (int tag : tags4) {
                tagBuilder.append(tag);
                tagBuilder.append(",");
            }

            BaseEnemy enemy = this.createEnemy("enemy4", tagBuilder.toString());

            enemy.equipWeapon(Weapon.forId(wp5.pick()));

            // Only an enemy that actually ended up holding a weapon can be flagged to drop it.
            if (enemy.getEquippedWeapon() != null && MathUtils.randomBoolean(0.3f)) {
                enemy.setWeaponDropped(true);
            }

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 5; i++) {
            BaseEnemy enemy;

            if (MathUtils.randomBoolean(0.4f)) {
                enemy = this.createEnemy("enemy5", "1");
            } else {
                enemy = this.createEnemy("enemy5", "");
            }

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 5; i++) {
            BaseEnemy enemy = this.createEnemy("enemy6", "");

            this.enemyQueue2.add(enemy);
        }

        WeightedPicker wp7 = new WeightedPicker();
        wp7.add(0, (float) 2);
        wp7.add(2, (float) 1);
        wp7.add(3, (float) 1);
        wp7.add(4, (float) 1);

        // Roll 0 gives no tags, 2 gives "2", 3 gives "3" and 4 gives "3,4".
        for (int i = 0; i < 6; i++) {
            int roll = wp7.pick();
            String tags7;

            if (roll == 2) {
                tags7 = "2";
            } else if (roll == 3) {
                tags7 = "3";
            } else if (roll == 4) {
                tags7 = "3,4";
            } else {
                tags7 = "";
            }

            BaseEnemy enemy = this.createEnemy("enemy7", tags7);

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 4; i++) {
            BaseEnemy enemy = this.createEnemy("enemy9", "1");

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 3; i++) {
            BaseEnemy enemy = this.createEnemy("enemy11", "1");

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 3; i++) {
            BaseEnemy enemy = this.createEnemy("enemy12", "");

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 5; i++) {
            BaseEnemy enemy;

            // Even chance between tag "1" and no tags.
            if (MathUtils.randomBoolean()) {
                enemy = this.createEnemy("enemy14", "1");
            } else {
                enemy = this.createEnemy("enemy14", "");
            }

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 4; i++) {
            BaseEnemy enemy = this.createEnemy("enemy15", "");

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 4; i++) {
            BaseEnemy enemy = this.createEnemy("enemy19", "");

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 4; i++) {
            BaseEnemy enemy = this.createEnemy("enemy20", "");

            this.enemyQueue2.add(enemy);
        }

        for (int i = 0; i < 4; i++) {
            BaseEnemy enemy = this.createEnemy("enemy21", "");

            this.enemyQueue2.add(enemy);
        }

        // Applied to every queued enemy before the shuffles, so no spawned enemy can turn.
        Iterator it22 = this.enemyQueue2.iterator();

        while (it22.hasNext()) {
            BaseEnemy enemy = (BaseEnemy) it22.next();

            enemy.setCanTurn(false);
        }

        // The first shuffle picks random carriers at indices 0 to 5. Pop takes from the end, so
        // without the second shuffle those carriers would always be the last six to spawn.
        this.enemyQueue2.shuffle();

        // Six random enemies carry a pickup
        for (int i = 0; i <= 5; i++) {
            ((BaseEnemy) this.enemyQueue2
                    .get(i)).addSpawnItem(Pickup.create(1, null));
        }

        this.enemyQueue2.shuffle();

        if (GameSettings.musicEnabled && this.enemyQueue2.size > 3) {
            this.enemyQueue2.removeRange(3, this.enemyQueue2.size - 1);
        }

        // Taken after any trimming, so the bar's denominator matches what is actually queued.
        this.totalEnemies = this.enemyQueue2.size;
    }

    private BaseEnemy createEnemy(String type, String tagString) {
        BaseEnemy.SpawnData data = new BaseEnemy.SpawnData();
        return this.createEnemyWith(type, tagString, data);
    }

    /**
     * Level is a random whole number from 3 to 5, both ends included. The tag string becomes an
     * int array, and the factory builds the enemy from the filled spawn data.
     */
    private BaseEnemy createEnemyWith(String type, String tagString, BaseEnemy.SpawnData data) {
        int level = MathUtils.random(3, 5);
        data.level = level;

        int[] tags = this.parseIntList(tagString);
        data.tags = tags;

        BaseEnemy enemy = this.enemyFactory.createEnemy(type, data);

        return enemy;
    }

    // Steps upward until a free spot above the ground is found
    private float findGroundY(float x) {
        // Probes upward from y = 32 in 64-unit steps, stops at the first height where isSolidAt
        // reports solid, and returns 100 above it. Example: nothing solid at 32 but solid at 96
        // gives 196.
        float fallbackY = 32.0f;

        while (true) {
            if (this.isSolidAt(x,
                    fallbackY,
                    -1)) {
                break;
            }

            fallbackY += 64.0f;
        }

        return fallbackY + 100.0f;
    }

    /**
     * Counts BaseEnemy actors whose top is at or above 0. An enemy that has dropped below the
     * bottom of the map is no longer active for the six-enemy cap or the stop check.
     */
    private int countActiveEnemies() {
        int active = 0;

        Iterator it = this.actorList.iterator();

        while (it.hasNext()) {
            GameActor a = (GameActor) it.next();

            if (a.getTop() >= 0.0f && a instanceof BaseEnemy) {
                active++;
            }
        }

        return active;
    }

    /**
     * Places the player at x 4833 with scaleX 1. The boss goes 100 units to its right, bottom
     * level with the player's bottom and mirrored with scaleX -1. The boss gets the dialog text
     * that handleCollected answers with the diary reward.
     */
    private void setupEnding() {
        this.player.setX(4833.0f);
        this.player.setY(this.player.getHeight() / 2.0f + 320.0f + 1.0f);
        this.player.stun((float) 1);
        this.player.setScaleX(1.0f);

        this.boss.setX(this.player.getX() + 100.0f);
        this.boss.setY(this.player.getBottom() + this.boss.getHeight() / 2.0f);

        this.addActor(this.boss);
        this.boss.setScaleX(-1.0f);
        this.boss.setDialogText("v1_p3B_col");

        // Destroys only the first weapon seeker whose animation is "npc2_hero"; the break stops
        // the search there.
        Iterator it = this.actorList.iterator();

        while (it.hasNext()) {
            GameActor a = (GameActor) it.next();

            if (a instanceof WeaponSeekerEnemy) {
                if (((WeaponSeekerEnemy) a).getAnimName().equals("npc2_hero")) {
                    a.destroy();
                    break;
                }
            }
        }

        this.cameraController.centerOn(this.player);
    }

    /**
     * Static helpers so the scheduled lambdas in startBossIntro only capture the panel.
     */
    private static void fadeOutPanel(ColorPanel cp5) {
        cp5.addAction(Actions.fadeOut((float) 1));
    }

    private static void removePanel(ColorPanel cp5) {
        cp5.remove();
    }

    private void startSpawning() {
        this.spawning = true;
    }

    private void startBossDialog(Npc boss) {
        this.loadDialogScene(boss, this.player);
    }

    private void fadeInPanel(ColorPanel cp6) {
        cp6.getColor().a = 0.0f;
        this.addToOverlayStage(cp6);
        cp6.addAction(Actions.fadeIn((float) 1.5f));
    }

    /**
     * Runs at 7 s, after the 1.5 s fade-in begun at 5 s has finished, so the boss disappears while
     * the screen is black; the panel then fades out over 0.5 s.
     */
    private void removeBossBehindPanel(ColorPanel cp6) {
        this.removeActor(this.boss, false);
        cp6.addAction(Actions.fadeOut((float) 5.0E-1f));
    }

    /**
     * Runs at 8 s, after the 0.5 s fade-out. It replaces the long stun with 0.1 s and turns
     * spawning on, which starts the wave on a first visit.
     */
    private void endBossExit(ColorPanel cp6) {
        cp6.remove();
        this.player.stun((float) 0.1f);
        this.spawning = true;
    }

    /**
     * Reached from stopTension two seconds after the last wave is cleared.
     */
    private void finishWaves() {
        this.startBossIntro();
    }

    /**
     * An empty string gives an empty array, never null, and "1,2,5" gives [1, 2, 5]. A part that
     * is not a number makes Integer.parseInt throw NumberFormatException.
     */
    private int[] parseIntList(String text) {
        int[] result = null;

        if (!text.isEmpty()) {
            String[] tags = text.split(",");
            result = new int[tags.length];

            for (int i = 0; i < tags.length; i++) {
                result[i] = Integer.parseInt(tags[i]);
            }
        }

        if (result == null) {
            return new int[0];
        }

        return result;
    }

    /**
     * Used on later visits. It removes actor 69 if present and the boss, so the opening
     * conversation cannot be replayed.
     */
    private void clearScene() {
        GameActor gameActor = this.findActorById(69);

        if (gameActor != null) {
            gameActor.destroy();
        }

        this.removeActor(this.boss, false);
    }

    /**
     * Shows the wave bar, makes the camera follow the player and loops the tension track at volume
     * 0.3.
     */
    private void startTension() {
        this.tensionActive = true;

        this.waveBar.setVisible(true);

        // The tracker locks onto the hero (the view itself is cameraController: isInView, centerOn),
        // so the waves that come between 1500 and the map's end are fought in view.
        this.cameraController.follow(this.player);

        GameHolder.game.playMusicWithVolume("tension2.ogg", true, (float) 3.0E-1f);
    }

    /**
     * Freezes the player and sends the boss moving at speed 500. A black panel then fades in at 5
     * s, the boss is removed behind it at 7 s, and the panel is removed at 8 s, when spawning
     * begins.
     */
    private void startBossExit() {
        this.player.stun((float) 9999);

        GameActor gameActor = this.findActorById(69);

        if (gameActor != null) {
            gameActor.destroy();
        }

        MoveController mc = new MoveController(null);

        mc.setSpeed(5.0E2f);

        this.boss.addScheduledAction(mc);

        ColorPanel blackPanel = new ColorPanel(
                this.getScreenWidth(),
                this.getScreenHeight(),
                Color.BLACK);

        this.scheduler.addOneShot((float) 5, () -> {
            this.fadeInPanel(blackPanel);
        });

        this.scheduler.addOneShot((float) 7, () -> {
            this.removeBossBehindPanel(blackPanel);
        });

        this.scheduler.addOneShot((float) 8, () -> {
            this.endBossExit(blackPanel);
        });
    }

    /**
     * act2 calls this only when the queue is already empty, so finishWaves is scheduled for that
     * caller. Clearing spawning stops further ticks, so act2 will not call this again.
     */
    private void stopTension() {
        this.tensionActive = false;
        GameHolder.game.setSoundVolume("tension2.ogg", (float) 4.0E-1f);
        this.waveBar.setVisible(false);

        if (this.enemyQueue2.size == 0) {
            this.scheduler.addOneShot((float) 2, () -> {
                this.finishWaves();
            });
        }

        this.spawning = false;
    }

    /**
     * Each tick, in order: count active enemies, maybe spawn one, check for the end of the wave,
     * then refresh the bar.
     */
    @Override
    protected void act2(float delta) {
        super.act2(delta);

        if (this.spawning) {
            this.spawnTimer2 -= delta;

            if (this.spawnTimer2 < 0.0f) {
                this.spawnTimer2 = 0.3f;

                int active = this.countActiveEnemies();

                this.spawnFromQueue(active);

                // The count is taken before the spawn, so the wave ends only on a tick that found
                // no active enemies and an empty queue.
                if (active == 0 && this.enemyQueue2.size == 0 && this.tensionActive) {
                    this.stopTension();
                }

                // Example: 4 active and 20 queued out of 99 gives 24 / 99, about 0.24.
                this.waveBar.setFraction((float) (active + this.enemyQueue2.size) / this.totalEnemies);
            }
        }
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();

        // The boss NPC comes from the scene file "v1_p3" and is reused by every later stage.
        this.boss = this.findSceneByFile("v1_p3");

        if (!this.firstVisit) {
            this.clearScene();

            this.scheduler.addOneShot((float) 5, () -> {
                this.startSpawning();
            });
        }

        this.waveBar = new HealthBar(260.0f);

        this.addToOverlayStage(this.waveBar);

        // Centred horizontally (align value 1), 30 units below the top of the screen, and hidden
        // until tension starts.
        this.waveBar.setX((float) this.getScreenWidth() / 2, 1);
        this.waveBar.setY(this.getScreenHeight() - 30);
        this.waveBar.setVisible(false);

        // Turns weapon priority on for every weapon seeker in the level; startBossIntro turns it
        // off again.
        Iterator it = this.actorList.iterator();

        while (it.hasNext()) {
            GameActor g = (GameActor) it.next();

            if (g instanceof WeaponSeekerEnemy) {
                ((WeaponSeekerEnemy) g).setWeaponPriority(true);
            }
        }
    }

    /**
     * Items of type 7 and 21 are refused here; all others follow the base rule.
     */
    @Override
    protected boolean canUseItem(Pickup item) {
        if (item.getType() == 7) {
            return false;
        }

        if (item.getType() == 21) {
            return false;
        }

        return super.canUseItem(item);
    }

    /**
     * Starts tension on the first alert from a non-passive enemy, but only while no tension is
     * running and the bar is hidden.
     */
    @Override
    protected void handleAction(BaseEnemy enemy, int action, BaseScreen.ScreenData data) {
        super.handleAction(enemy, action, data);

        if (!this.tensionActive && action == BaseEnemy.EVENT_ALERT && !this.waveBar.isVisible()
                && !enemy.getSpawnData().passive) {
            this.startTension();
        }
    }

    @Override
    protected void handleCollected(Npc npc, int buttonIndex) {
        super.handleCollected(npc, buttonIndex);

        if (npc == this.boss) {
            String scene = npc.getDialogText();

            // Clears the text so this conversation cannot end twice, then starts the boss's exit.
            if (scene.equals("v1_p3_col")) {
                npc.setDialogText("");

                this.startBossExit();

                return;
            }

            // Moves the boss to its next dialog text before granting the reward, so a repeat
            // collection does not match this branch.
            if (scene.equals("v1_p3B_col")) {
                npc.setDialogText("v1_p3C_col");

                // Lists pages 1 to 9, removes those already viewed (compared with equals, since
                // identity is false) and marks the rest. Example: with 2 and 5 viewed, it marks 1,
                // 3, 4, 6, 7, 8 and 9.
                Array<Integer> list = new Array();

                for (int i = 1; i <= 9; i++) {
                    list.add(i);
                }

                DiaryCache g = DiaryCache.getInstance();

                for (Map.Entry ent : (Set<Map.Entry>) g
                        .getViewedPages()
                        .entrySet()) {
                    list.removeValue(
                            (Integer) ent.getKey(),
                            false);
                }

                Iterator it = list.iterator();

                while (it.hasNext()) {
                    DiaryCache.getInstance().markViewed((Integer) it.next());
                }

                // Stores value 2 in the progress preference and flushes so it persists.
                GamePrefs.getInstance().setSt10Pt(2);
                GamePrefs.getInstance().flush();

                SoundManager.getInstance().play("new");

                String text = GameSettings.languageTable.getText(57);
                String label = "OK";

                String caption;

                // Language index 1 gets the first caption; every other index gets the English one.
                if (GameSettings.languageTable.getLanguageIndex() == 1) {
                    caption = "Sisa catatan kuno";
                } else {
                    caption = "Remaining of old notes";
                }

                this.showRewardDialog(text, label, ImageFactory.atlasImage(
                        Atlases.guiAtlas,
                        "paper_icon_big"), caption);

                // Opens the boss dialog scene 0.6 s after the reward dialog is shown.
                this.scheduler.addOneShot((float) 6.0E-1f, () -> {
                    this.startBossDialog(npc);
                });
            }
        }
    }
}
