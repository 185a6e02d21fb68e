/*
 * Scripts a village scene in which monkeys tug at the player until a dialog with an old NPC.
 * Touching the monkey_act zone, or collecting the kun2 NPC, closes both villager gates and starts
 * tension: music plays, the life bar shows, and the monkeys turn aggressive after 1 s. Each monkey
 * attack start drains the bar. Once the bar drops below half while tension is on, a choice dialog
 * follows, and choice 1 rings the monkeys round the player and brings in the kun_old NPC, ending
 * the round 6 s later in a dialog. Collecting that NPC steps its text from island_1_kun2 to
 * island_1_kun3 to empty. The last step sets roundDone, which marks the report completed and makes
 * the NPC's removal send the player on to self_1.
 */
package game.scene;

import app.screen.BaseScreen;
import app.screen.ImageFactory;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import app.collision.GameActor;
import app.events.NotifyingGroup;
import app.game4.Atlases;
import app.game4.GameHolder;

import game.enemy.BaseEnemy;
import game.enemy.CharacterActor;
import game.enemy.MonkeyEnemy2;
import game.enemy.Npc;
import game.enemy.StepWorshipper;
import game.level.AnimatedGate;
import game.level.Banana;
import game.level.IntroScene;
import game.level.LevelScreen;

import java.util.Iterator;
import java.util.Map;

public class MonkeyTugScreen extends LevelScreen {
    private Npc kunActor;
    /**
     * Created by createNpc for id kun_old; loadLevel uses it straight after super.loadLevel, so
     * that call must have created it.
     */
    private StepWorshipper oldKun;
    private LifeBar lifeBar;
    private MonkeyEnemy2 spawnedMonkey;
    private AnimatedGate leftVillager;
    private AnimatedGate rightVillager;
    /**
     * Static zone built from the monkey_act map rectangle. loadLevel disables it, resetLevel
     * re-enables it for this map, and it is disabled again on first touch.
     */
    private GameActor monkeyTrigger;
    /**
     * True from startTension until stopTension; it gates both the life-loss check and monkey
     * pairing.
     */
    private boolean tensionActive;
    private Array monkeyList = new Array();
    /**
     * Set only by finishMonkeys; read by buildReportParams and onActorRemoved.
     */
    private boolean roundDone = false;

    public MonkeyTugScreen(String id, Config config) {
	super(id, config);
    }

    @Override
    protected Npc createNpc(String id) {
	if (id.equals("kun_old")) {
	    oldKun = new StepWorshipper(id);
	    return oldKun;
	}

	return super.createNpc(id);
    }

    @Override
    protected void onNpcCreated(String id) {
	if (id.equals("self_1")) {
	    beginSequence2();
	}
    }

    private void beginSequence2() {
	// The 0.4 s passed to showFadeIn is shorter than the 0.5 s delay before enterVillageHouse.
	showFadeIn(0.4f);

	MonkeyTugScreen self = this;

	Runnable r = new Runnable() {
	    @Override
	    public void run() {
		self.enterVillageHouse();
	    }
	};

	scheduler.addOneShot(0.5f, r);
    }

    @Override
    protected void loadLevel() {
	super.loadLevel();

	kunActor = findSceneByFile("kun2");
	kunActor.setScaleX(-1.0f);

	oldKun.setInteractable(false);
	oldKun.setScaleX(-1.0f);
	oldKun.setVisible(false);

	Iterator it = actors.iterator();

	while (it.hasNext()) {
	    GameActor a = (GameActor) it.next();

	    if (a instanceof MonkeyEnemy2) {
		a.setScaleX(-1.0f);
		MonkeyEnemy2 e = (MonkeyEnemy2) a;
		e.setAggressive(false);
		monkeyList.add(e);
	    }
	}

	// Gates come from actorList rather than actors; index 1 is the left villager, 2 the right, and
	// other indexes are ignored.
	for (it = actorList.iterator(); it.hasNext();) {
	    GameActor a = (GameActor) it.next();

	    if (a instanceof AnimatedGate) {
		AnimatedGate g = (AnimatedGate) a;
		int index = g.getIndex();

		if (index == 1) {
		    leftVillager = g;
		} else if (index == 2) {
		    rightVillager = g;
		}
	    }
	}

	// monkeyTrigger comes from createEntityFromObject, so the map needs a monkey_act rectangle
	// before this runs.
	monkeyTrigger.setEnabled(false);
	addLifeBar();
	lifeBar.setVisible(false);
    }

    @Override
    protected void createEntityFromObject(MapObject obj) {
	super.createEntityFromObject(obj);

	if (obj instanceof RectangleMapObject) {
	    RectangleMapObject rectObj = (RectangleMapObject) obj;
	    Rectangle r = rectObj.getRectangle();
	    String name = obj.getName();

	    if (name.equals("monkey_act")) {
		GameActor a = new GameActor();
		a.setBodySize(r.width, r.height);
		// Map rectangles give a corner, but the actor is placed at the centre, so x 100 with width
		// 60 gives 130.
		a.setX(r.x + (r.width / 2));
		a.setY(r.y + (r.height / 2));
		a.setDynamic(false);
		a.setGravityScale(0.0f);
		addToWorld(a);

		monkeyTrigger = a;
	    }
	}
    }

    private void addLifeBar() {
	lifeBar = new LifeBar();
	addToOverlayStage(lifeBar);
	// Centred horizontally and 50 below the top: an 800-wide screen and the 315-wide bar give x
	// 242.5.
	lifeBar.setX((getScreenWidth() / 2.0f) - (lifeBar.getWidth() / 2.0f));
	lifeBar.setY((getScreenHeight()) - 50.0f);
    }

    @Override
    protected Map buildReportParams(String name) {
	Map m = super.buildReportParams(name);

	// The status entry is added only after the round is finished; otherwise the parent's map is
	// returned as it came.
	if (roundDone) {
	    m.put("status", "completed");
	}

	return m;
    }

    private void enterVillageHouse() {
	player.setControlLock(0.0f);
	postEvent("vill_1_house_1", 1);
    }

    private void resetVillagers() {
	leftVillager.close();
	rightVillager.close();
    }

    @Override
    public void resetLevel(String id) {
	super.resetLevel(id);

	leftVillager.snapOpen();
	rightVillager.snapOpen();

	// x and y keep the position of the last monkey visited, which is used to place a replacement
	// 40 units to its right; with no monkeys both stay 0.
	float x = 0.0f;
	float y = 0.0f;
	Iterator it = actors.iterator();

	while (it.hasNext()) {
	    GameActor a = (GameActor) it.next();

	    if (a instanceof MonkeyEnemy2) {
		a.setScaleX(-1.0f);
		a.setVelocityY(0.0f);

		MonkeyEnemy2 me = (MonkeyEnemy2) a;
		me.beginStalk();
		me.setMoveDirection(0.0f);
		me.setAggressive(false);

		x = a.getX();
		y = a.getBottom();
	    }
	}

	// Only a reset to this screen's own map re-arms the trigger and refills the hidden bar.
	if (id.equals(mapName)) {
	    monkeyTrigger.setEnabled(true);

	    lifeBar.setValue(1.0f);
	    lifeBar.setVisible(false);

	    // A monkey is rebuilt only when one was spawned from Kun and it no longer has a world.
	    if (spawnedMonkey != null && spawnedMonkey.getWorld() == null) {
		spawnedMonkey = new MonkeyEnemy2(new BaseEnemy.SpawnData());
		spawnedMonkey.setX(x + 40.0f);
		spawnedMonkey.setY(y + (spawnedMonkey.getHeight() / 2.0f));
		addToWorld(spawnedMonkey);

		spawnedMonkey.setZIndex(player.getZIndex());
		spawnedMonkey.setAggressive(false);
		spawnedMonkey.setScaleX(-1.0f);
	    }
	}
    }

    @Override
    protected void act2(float delta) {
	super.act2(delta);
    }

    @Override
    protected void handleAction(BaseEnemy enemy, int id, BaseScreen.ScreenData data) {
	super.handleAction(enemy, id, data);

	if (enemy instanceof MonkeyEnemy2) {
	    // Any MonkeyEnemy2 attack start costs life, whether or not tension is active.
	    if (id == CharacterActor.EVENT_ATTACK_START) {
		decreaseLife();
	    }
	}
    }

    private void decreaseLife() {
	float f = lifeBar.getValue();
	// Each hit costs 0.025. From full, the bar falls below 0.5 after about twenty hits, with the
	// exact count set by float rounding, and setValue clamps it at 0.
	f -= 0.025f;
	lifeBar.setValue(f);

	// Lost if life is less than 0.5f
	if (tensionActive && lifeBar.getValue() < 0.5f) {
	    player.setControlLock(10000.0f);
	    player.setCollidable(false);
	    // stopTension clears tensionActive, so later hits still lower the bar but schedule no
	    // second dialog.
	    stopTension();

	    Runnable r = new Runnable() {
		@Override
		public void run() {
		    showChoiceDialog();
		}
	    };

	    scheduler.addOneShot(1.0f, r);
	}
    }

    @Override
    protected void failLevel() {
	super.failLevel();

	player.resetAfterRespawn();
    }

    // Choice 1 starts the monkey round, choice 2 closes the dialog
    private void showChoiceDialog() {
	final IntroScene intro = new IntroScene(getScreenWidth(), getScreenHeight());
	addToOverlayStage(intro);
	hideOverlay();

	intro.setListener(new NotifyingGroup.Listener() {
	    @Override
	    public void onValueChanged(int index, int value) {
		if (index == 1) {
		    startMonkeyRound();
		} else if (index == 2) {
		    removeAndDispose(intro);
		}
	    }
	});
    }

    private void startMonkeyRound() {
	// Remove all banana
	GameActor ga;
	// Bananas are searched in actorList, while the monkeys below come from actors.
	Iterator it = actorList.iterator();

	while (it.hasNext()) {
	    ga = (GameActor) it.next();

	    if (ga instanceof Banana) {
		removeFromWorld(ga);
	    }
	}

	// Set player to prepare state
	player.setX(monkeyTrigger.getX());
	// The player stands on the trigger: its centre is the trigger's bottom plus half the player's
	// height.
	player.setY(monkeyTrigger.getBottom() + (player.getHeight() / 2.0f));
	player.setScaleX(1.0f);
	player.setHeld(true);

	// Monkeys alternate sides at growing distance: the first sits 180 to the left facing right,
	// the second 200 to the right facing left, then 220 left and 240 right.
	float x = 180.0f;
	int count = 0;

	it = actors.iterator();
	while (it.hasNext()) {
	    ga = (GameActor) it.next();

	    if (ga instanceof MonkeyEnemy2) {
		MonkeyEnemy2 me = (MonkeyEnemy2) ga;
		me.setAggressive(false);
		me.setMoveDirection(0.0f);
		me.startBackOff(true);

		ga.setY(player.getBottom() + (ga.getHeight() / 2.0f));

		if ((count % 2) == 0) {
		    ga.setX(player.getX() - x);
		    ga.setScaleX(1.0f);
		} else {
		    ga.setX(player.getX() + x);
		    ga.setScaleX(-1.0f);
		}

		x += 20.0f;
		count++;
	    }
	}

	oldKun.setVisible(true);
	oldKun.setZIndex(player.getZIndex());
	// Kun appears 200 above its spot and starts walking 1.5 s later, and the round ends 6 s after
	// this point.
	oldKun.setY(oldKun.getY() + 200.0f);

	Runnable r = new Runnable() {
	    @Override
	    public void run() {
		revealOldKun();
	    }
	};

	scheduler.addOneShot(1.5f, r);

	r = new Runnable() {
	    @Override
	    public void run() {
		resetMonkeys();
	    }
	};

	scheduler.addOneShot(6.0f, r);
    }

    private void resetMonkeys() {
	endMonkeyRound();
    }

    private void revealOldKun() {
	oldKun.setWalking(true);
    }

    private void releaseOldKun() {
	oldKun.setStepSpeed(1.0f);
	oldKun.setWalking(true);
    }

    private void enableMonkeys() {
	Iterator it = actors.iterator();
	GameActor ga;

	while (it.hasNext()) {
	    ga = (GameActor) it.next();

	    if (ga instanceof MonkeyEnemy2) {
		MonkeyEnemy2 e = (MonkeyEnemy2) ga;
		e.setAggressive(true);
		ga.getX();
		ga.getBottom();
	    }
	}
    }

    /**
     * Ends the tug. The monkeys stop backing off and tire, the player is freed with a 0.1 lock and
     * collision back on, and Kun becomes talkable as its dialog opens.
     */
    private void endMonkeyRound() {
	Iterator it = actors.iterator();
	GameActor ga;

	while (it.hasNext()) {
	    ga = (GameActor) it.next();

	    if (ga instanceof MonkeyEnemy2) {
		MonkeyEnemy2 me = (MonkeyEnemy2) ga;
		me.setAggressive(false);
		me.setMoveDirection(0.0f);
		ga.setVelocityY(0.0f);

		me.startBackOff(false);
		me.startTired(true);
	    }
	}

	player.setHeld(false);
	player.setControlLock(0.1f);
	player.setCollidable(true);

	oldKun.setWalking(false);
	oldKun.setInteractable(true);

	loadDialogScene(oldKun, player);
    }

    private void releaseMonkeys() {
	Iterator it = actors.iterator();
	GameActor ga;

	while (it.hasNext()) {
	    ga = (GameActor) it.next();

	    if (ga instanceof MonkeyEnemy2) {
		MonkeyEnemy2 me = (MonkeyEnemy2) ga;
		me.startWorship();
	    }
	}

	oldKun.startWorship();
    }

    /**
     * roundDone is set before the monkeys flee, so a later removal of Kun starts the move to
     * self_1; Kun walks again after 2 s.
     */
    private void finishMonkeys() {
	roundDone = true;

	Iterator it = actors.iterator();
	GameActor ga;

	while (it.hasNext()) {
	    ga = (GameActor) it.next();

	    if (ga instanceof MonkeyEnemy2) {
		MonkeyEnemy2 me = (MonkeyEnemy2) ga;
		me.startFlee();
	    }
	}

	Runnable r = new Runnable() {
	    public void run() {
		releaseOldKun();
	    }
	};

	scheduler.addOneShot(2.0f, r);
    }

    private void resetMonkeyStates() {
	Iterator it = actors.iterator();
	GameActor ga;

	while (it.hasNext()) {
	    ga = (GameActor) it.next();

	    if (ga instanceof MonkeyEnemy2) {
		MonkeyEnemy2 me = (MonkeyEnemy2) ga;
		me.startTired(true);
	    }
	}

	oldKun.setWalking(false);
    }

    private void startTension() {
	// Loops the track at 0.3 volume, and the monkeys get 1 s before turning aggressive.
	GameHolder.game.playMusicWithVolume("tension2.ogg", true, 0.3f);
	lifeBar.setVisible(true);
	tensionActive = true;

	Runnable r = new Runnable() {
	    @Override
	    public void run() {
		enableMonkeys();
	    }
	};

	scheduler.addOneShot(1.0f, r);
    }

    private void stopTension() {
	// Clears tensionActive and leaves every monkey passive and still.
	GameHolder.game.setSoundVolume("tension2.ogg", 0.3f);
	tensionActive = false;

	Iterator it = actors.iterator();
	GameActor ga;

	while (it.hasNext()) {
	    ga = (GameActor) it.next();

	    if (ga instanceof MonkeyEnemy2) {
		MonkeyEnemy2 me = (MonkeyEnemy2) ga;
		me.setAggressive(false);
		me.setMoveDirection(0.0f);
	    }
	}
    }

    @Override
    protected void onCollision(GameActor a, GameActor b) {
	super.onCollision(a, b);

	if (tensionActive && a instanceof MonkeyEnemy2
		&& b instanceof MonkeyEnemy2) {
	    pairMonkeys((MonkeyEnemy2) a, (MonkeyEnemy2) b);
	}
    }

    private void pairMonkeys(MonkeyEnemy2 a, MonkeyEnemy2 b) {
	// Pairs only monkeys on the same ground (bottoms within 2) that are less than 20 apart. When
	// both face the same way, the one behind dashes for 0.3. If both face right with a at x 100
	// and b at 110, a dashes. If they face opposite ways, neither dashes.
	if (Math.abs(a.getBottom() - b.getBottom()) < 2.0f) {
	    if (Math.abs(a.getX() - b.getX()) < 20.0f) {
		MonkeyEnemy2 c = null;

		if (a.getScaleX() > 0.0f && b.getScaleX() > 0.0f) {
		    if (a.getX() < b.getX()) {
			c = a;
		    } else {
			c = b;
		    }
		} else if (a.getScaleX() < 0.0f && b.getScaleX() < 0.0f) {
		    if (a.getX() > b.getX()) {
			c = a;
		    } else {
			c = b;
		    }
		}

		if (c != null) {
		    c.startDash(0.3f);

		}

	    }
	}
    }

    @Override
    protected void handleCollected(Npc npc, int index) {
	super.handleCollected(npc, index);

	if (npc == kunActor) {
	    // Hide Kun, show monkey
	    spawnedMonkey = new MonkeyEnemy2(new BaseEnemy.SpawnData());
	    // The monkey takes Kun's position, depth and facing before Kun is removed.
	    spawnedMonkey.setX(npc.getX());
	    spawnedMonkey.setY(npc.getBottom()
		    + (spawnedMonkey.getHeight() / 2.0f));
	    addToWorld(spawnedMonkey);

	    spawnedMonkey.setZIndex(npc.getZIndex());
	    spawnedMonkey.setAggressive(false);
	    spawnedMonkey.setScaleX(npc.getScaleX());

	    removeFromWorld(npc);
	    // kunActor is nulled, so a later collection no longer matches this branch.
	    kunActor = null;

	    // The player is held for 2 while the gates close after 0.5 s and tension starts at once.
	    player.setControlLock(2.0f);

	    Runnable r = new Runnable() {
		@Override
		public void run() {
		    resetVillagers();
		}
	    };

	    scheduler.addOneShot(0.5f, r);

	    startTension();
	} else if (npc == oldKun) {
	    // The dialog text acts as the round's step. After island_1_kun2 the monkeys worship and
	    // endRound follows in 2 s. After island_1_kun3 the text is emptied and the monkeys flee.
	    String text = npc.getDialogText();

	    if (text.equals("island_1_kun2")) {
		releaseMonkeys();

		npc.setDialogText("island_1_kun3");
		player.setControlLock(1000.0f);

		Runnable r = new Runnable() {
		    @Override
		    public void run() {
			endRound();
		    }
		};

		scheduler.addOneShot(2.0f, r);
	    } else if (text.equals("island_1_kun3")) {
		npc.setDialogText("");

		finishMonkeys();
		hideOverlay();
	    }
	}
    }

    private void endRound() {
	// Reopens the gates, hides the bar, tires the monkeys and reopens Kun's dialog, which by now
	// holds island_1_kun3.
	leftVillager.open();
	rightVillager.open();

	lifeBar.setVisible(false);
	resetMonkeyStates();

	loadDialogScene(oldKun, player);
    }

    @Override
    protected void onActorRemoved(GameActor a) {
	// Runs before the parent's handling; only Kun's removal after roundDone stops the player and
	// moves on to self_1.
	if (a == oldKun && roundDone) {
	    player.setMoveDirection(0.0f);
	    startDelayedTransition(player, "self_1");
	}

	super.onActorRemoved(a);
    }

    @Override
    protected boolean handleCollision(GameActor a) {
	boolean f = super.handleCollision(a);

	// Start monkey sequence
	if (a == monkeyTrigger) {
	    // Disabling the zone makes it fire once per reset.
	    monkeyTrigger.setEnabled(false);
	    leftVillager.close();
	    rightVillager.close();
	    startTension();
	}

	return f;
    }

    /**
     * A life gauge made of a monkey-head icon in a 315 by 42 group, a 260 by 14 nine-patch track
     * at the right edge (x 55, y 10), and a yellow fill inset by 2 on each side.
     */
    private static class LifeBar extends Group {
	private Image fillImage;
	private float value;
	private final float maxWidth;

	public LifeBar() {
	    setTransform(false);

	    setSize(315.0f, 42.0f);

	    Actor a = ImageFactory.atlasImage(Atlases.guiAtlas, "monkey_head");
	    addActor(a);

	    TextureRegion region = Atlases.guiAtlas.findRegion("live_track");
	    NinePatch np = new NinePatch(region, 4, 4, 4, 4);
	    a = new Image(np);
	    a.setSize(260.0f, 14.0f);
	    addActor(a);

	    a.setX(getWidth() - a.getWidth());
	    a.setY(10.0f);

	    // Track width minus the 2-unit inset on both sides, so the fill is 260 - 4 = 256 wide at
	    // value 1.
	    maxWidth = a.getWidth() - 4.0f;

	    region = Atlases.guiAtlas.findRegion("live_bar_yellow");
	    np = new NinePatch(region, 3, 3, 3, 3);
	    fillImage = new Image(np);
	    fillImage.setSize(50.0f, 10.0f);
	    addActor(fillImage);

	    fillImage.setPosition(a.getX() + 2.0f, a.getY() + 2.0f);

	    setValue(1.0f);
	}

	public void setValue(float v) {
	    // Only negative values are clamped, to 0.
	    if (v < 0.0f) {
		v = 0.0f;
	    }

	    value = v;

	    float width = maxWidth * v;
	    fillImage.setWidth(width);

	    // Fills narrower than 4 are hidden: value 0.01 gives a width of 2.56 and is not drawn.
	    if (width < 4.0f) {
		fillImage.setVisible(false);
	    } else {
		fillImage.setVisible(true);
	    }
	}

	public float getValue() {
	    return value;
	}
    }
}
