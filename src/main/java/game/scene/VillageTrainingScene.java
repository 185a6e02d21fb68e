/*
 * Scripts a village map whose content follows saved progress prefs. loadLevel finds npc3 and npc4
 * and records their spawn points. Until the Hrrnsh flag is set, it hides both and locks the door
 * to vill_0_house_2, and it shows signs 38 and 39 according to Ppggrrsst and house ownership. show
 * rebuilds both NPCs' dialog each time the screen appears. restoreState reacts to results from two
 * house events: one unlocks the door and plays the training run once, and the other writes
 * starting progress and returns. An ExitTrigger is built only when Ppggrrsst is above 0, and it
 * posts a level result on contact.
 */
package game.scene;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.ralronix.poconghunter3.GamePrefs;

import game.level.Door;
import game.level.LevelScreen;
import game.level.LevelStats;
import game.level.TalkBubble;

import java.util.Map;

import game.hud.DialogPanel;

import app.game4.GameSettings;
import app.game4.Inventory;

import game.enemy.LattoEnemy;
import game.enemy.MoveController;
import game.enemy.Npc;

import app.screen.BaseScreen;

import app.collision.GameActor;

public class VillageTrainingScene extends LevelScreen {
    /**
     * Actor 40, hidden on every load; savePlayerState returns early when it is null.
     */
    private TalkBubble heroNewsSign;
    private Npc npc3;
    private Door houseDoor;
    private LattoEnemy npc4;
    /**
     * Guards startTraining so it runs only once; it is also set on load when the Hrrnsh flag is
     * already saved.
     */
    private boolean trainingStarted;
    /**
     * Spawn positions captured in loadLevel; the training move callbacks put npc3 and npc4 back
     * there after they run past the level edge.
     */
    private float npc3X;
    private float npc3Y;
    private float npc4X;
    private float npc4Y;

    public VillageTrainingScene(String mapName, Config config) {
        super(mapName, config);
    }

    private void savePlayerState() {
        if (heroNewsSign == null) {
            return;
        }
        int stageId = GamePrefs.getInstance().getPpggrrsstValue();
        int level = GamePrefs.getInstance().getPggllvvValue();
    }

    private void showNextMessage() {
        postLevelResult(0);
    }

    private void startTraining() {
        // Freezes the hero facing right. npc3 then runs from 100 ahead of him to 64 past the
        // level's right bound, and on arrival snaps back to its spawn with dialog npc3_1.
        player.setScaleX(1);
        player.stun(50);
        // For example, a 2000-wide level sends the runners to x=2064.
        float w = levelBounds.getWidth() + 64;
        npc3.setVisible(true);
        npc3.setX(player.getX() + 100);
        // Both NPCs start above the hero, with y set to his top plus half the NPC's height.
        npc3.setY(player.getTop() + npc3.getHeight() / 2);
        MoveController ctrl = new MoveController(new MoveController.CompletionListener() {
            @Override
            public void onComplete() {
                npc3.setPosition(npc3X, npc3Y);
                npc3.setDialogText("npc3_1");
            }
        });
        ctrl.moveTo(w);
        npc3.addScheduledAction(ctrl);
        npc4.setVisible(true);
        npc4.setX(player.getX() + 60);
        npc4.setY(player.getTop() + npc4.getHeight() / 2);
        // npc4 runs only 300 units ahead and then falls; 1 s later startNpc4Dialog sends it on
        // past the edge.
        ctrl = new MoveController(new MoveController.CompletionListener() {
            @Override
            public void onComplete() {
                npc4.startFall();
                // this::runNpc4Dialog refers to the listener's own helper, which calls the scene's
                // startNpc4Dialog.
                scheduler.addOneShot(1, this::runNpc4Dialog);
            }

            private void runNpc4Dialog() {
                startNpc4Dialog();
            }
        });
        ctrl.moveTo(npc4.getX() + 300);
        npc4.addScheduledAction(ctrl);
    }

    private void startNpc4Dialog() {
        // Second leg of the npc4 run. At the edge, stun(0) releases the hero, npc4 returns to its
        // spawn with dialog npc4_1, and the HUD is shown again, ending the training sequence.
        float w = levelBounds.getWidth() + 64;
        MoveController ctrl = new MoveController(new MoveController.CompletionListener() {
            @Override
            public void onComplete() {
                player.stun(0);
                npc4.setPosition(npc4X, npc4Y);
                npc4.setDialogText("npc4_1");
                showHud();
            }
        });
        ctrl.moveTo(w);
        npc4.addScheduledAction(ctrl);
    }

    @Override
    public void restoreState(String eventId, BaseScreen.ScreenData data) {
        super.restoreState(eventId, data);
        Map<String, String> extra = data.getStringExtras();
        // Only a returned msg of open_training counts. The door unlock and flag save run on every
        // such return, while startTraining and hideOverlay are gated by trainingStarted.
        if (eventId.equals("vill_0_house_3")) {
            if (extra.containsKey("msg") && extra.get("msg").equals("open_training")) {
                houseDoor.setLocked(false);
                GamePrefs.getInstance().setHrrnshFlag();
                if (!trainingStarted) {
                    trainingStarted = true;
                    startTraining();
                    hideOverlay();
                }
            }
        } else if (eventId.equals("vill_0_house_2")) {
            // Only while Ppggrrsst is 0: start_jurney saves the inventory and sets Ppggrrsst and
            // Pggllvvliidi to 1, flushing before sendResult(ACTION_RETURN). Once Ppggrrsst is 1,
            // this branch cannot run again.
            if (GamePrefs.getInstance().getPpggrrsstValue() == 0) {
                if (extra.containsKey("msg") && extra.get("msg").equals("start_jurney")) {
                    Inventory.getInstance().saveAll();
                    GamePrefs.getInstance().setPpggrrsst(1);
                    GamePrefs.getInstance().setPggllvvliidi(1);
                    GamePrefs.getInstance().flush();
                    sendResult(ACTION_RETURN);
                }
            }
        }
        if (GameSettings.debugEnabled) {
        }
    }

    @Override
    protected boolean handleCollision(GameActor otherActor) {
        boolean isDoor = super.handleCollision(otherActor);
        // Touching the exit opens the action menu with false and posts level result 0 after 0.3 s;
        // the base result is passed through.
        if (otherActor instanceof ExitTrigger) {
            openActionMenu(false);
            scheduler.addOneShot(0.3f, this::showNextMessage);
        }
        return isDoor;
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        // npc3 and npc4 are used without null checks, so the map must contain both, and npc4 must
        // be a LattoEnemy for the cast.
        npc3 = findSceneByFile("npc3");
        npc3X = npc3.getX();
        npc3Y = npc3.getY();
        npc4 = (LattoEnemy) findSceneByFile("npc4");
        // Latto mode needs both the global boss flag and a Ppggrrsst of at least 1.
        if (GameSettings.bossDefeated) {
            if (GamePrefs.getInstance().getPpggrrsstValue() >= 1) {
                npc4.setLattoActive(true);
            }
        }
        npc4X = npc4.getX();
        npc4Y = npc4.getY();
        if (GamePrefs.getInstance().isHrrnshFlag()) {
            trainingStarted = true;
        }
        if (!trainingStarted) {
            npc3.setVisible(false);
            npc4.setVisible(false);
        }
        // Picks the door leading to vill_0_house_2 as houseDoor. The setLocked call below
        // dereferences it, so that door must exist.
        for (GameActor actor : actorList) {
            if (actor instanceof Door) {
                Door door = (Door) actor;
                if (door.getMapName().equals("vill_0_house_2")) {
                    houseDoor = door;
                } else if (door.getMapName().equals("vill_0_house_1")) {
                }
            }
        }
        if (!GamePrefs.getInstance().isHrrnshFlag()) {
            houseDoor.setLocked(true);
        }
        // Signs sp_1 with actor 38 and sp_2 with actor 39 are hidden first and only re-shown below
        // when progress allows.
        setNamedActorVisible("sp_1", false);
        if (findActorById(38) != null) {
            findActorById(38).setVisible(false);
        }
        setNamedActorVisible("sp_2", false);
        if (findActorById(39) != null) {
            findActorById(39).setVisible(false);
        }
        // At Ppggrrsst 7 or more, sign 38 is cast to TalkBubble without a null check and shown.
        // Owning the house sets its text by language index, where 1 picks the first string and any
        // other index the English one, and also reveals sp_2 and actor 39.
        if (GamePrefs.getInstance().getPpggrrsstValue() >= 7) {
            setNamedActorVisible("sp_1", true);
            TalkBubble bubble = (TalkBubble) findActorById(38);
            bubble.setVisible(true);
            if (GamePrefs.getInstance().isHouseOwned()) {
                String text;
                if (GameSettings.languageTable.getLanguageIndex() == 1) {
                    text = "Rumah Susanto";
                } else {
                    text = "Susanto's House";
                }
                bubble.setText(text);
            }
            if (GamePrefs.getInstance().isHouseOwned()) {
                setNamedActorVisible("sp_2", true);
                if (findActorById(39) != null) {
                    findActorById(39).setVisible(true);
                }
            }
        }
        // Actor 40 is hidden on every load and kept for savePlayerState.
        heroNewsSign = (TalkBubble) findActorById(40);
        setNamedActorVisible("hero_news", false);
        if (heroNewsSign != null) {
            heroNewsSign.setVisible(false);
        }
        savePlayerState();
    }

    @Override
    protected void createEntityFromObject(MapObject mapObj) {
        super.createEntityFromObject(mapObj);
        if (mapObj instanceof RectangleMapObject) {
            RectangleMapObject ro = (RectangleMapObject) mapObj;
            Rectangle r = ro.getRectangle();
            String type = mapObj.getName();
            if (type.equals("exit")) {
                // No exit trigger is built while Ppggrrsst is 0, so handleCollision's exit branch
                // cannot fire then.
                if (GamePrefs.getInstance().getPpggrrsstValue() > 0) {
                    ExitTrigger exitTrigger = new ExitTrigger();
                    exitTrigger.setBodySize(r.width, r.height);
                    exitTrigger.setX(r.x + r.width / 2);
                    exitTrigger.setY(r.y + r.height / 2);
                    exitTrigger.setGravityScale(0);
                    exitTrigger.setSolid(false);
                    addToWorld(exitTrigger);
                }
            }
        }
    }

    @Override
    public void show() {
        super.show();
        // Dialog is rebuilt from scratch on every show, so it reflects progress changed since
        // load; it is skipped if either NPC is missing.
        if (GamePrefs.getInstance().getPpggrrsstValue() > 0) {
            if (npc4 != null && npc3 != null) {
                String stageName = GamePrefs.getInstance().getStageName(GamePrefs.getInstance().getPpggrrsstValue());
                int level = GamePrefs.getInstance().getPggllvvValue();
                npc4.clearDialog();
                npc3.clearDialog();
                if (GameSettings.languageTable.getLanguageIndex() == 1) {
                    npc4.appendDialogLine(",,\"Hai, kamu sudah sampai mana?\"");
                    // A level above 0 names the current stage and level. Otherwise the previous
                    // stage, Ppggrrsst minus 1, is reported as finished; for example, Ppggrrsst 3
                    // with level 0 names stage 2.
                    if (level > 0) {
                        npc4.appendDialogLine("," + stageName + " level " + level + ",");
                    } else {
                        String prevStage = GamePrefs.getInstance().getStageName(GamePrefs.getInstance().getPpggrrsstValue() - 1);
                        npc4.appendDialogLine("," + prevStage + " selesai!,");
                    }
                    npc4.appendDialogLine(",,\"Mantap\"");
                } else {
                    npc4.appendDialogLine(",,\"Hi, how is your progress?\"");
                    if (level > 0) {
                        npc4.appendDialogLine("," + stageName + " level " + level + ",");
                    } else {
                        String prevStage = GamePrefs.getInstance().getStageName(GamePrefs.getInstance().getPpggrrsstValue() - 1);
                        npc4.appendDialogLine("," + prevStage + " completed!,");
                    }
                    npc4.appendDialogLine(",,Great!!");
                }
                // With the long-nose pref and language index 1, npc4's whole dialog is replaced by
                // a single line; other languages keep the progress text.
                if (GamePrefs.getInstance().hasLongNose()) {
                    if (GameSettings.languageTable.getLanguageIndex() == 1) {
                        npc4.clearDialog();
                        npc4.appendDialogLine(",,\"Hai mancung\"");
                    }
                }
                // npc3 reports LevelStats' primary count. English spells out 0, 1 and 2 and prints
                // the number above that, while index 1 prints the number for any non-zero count.
                int ccTotal = LevelStats.instance().getPrimaryCount();
                if (GameSettings.languageTable.getLanguageIndex() == 1) {
                    npc3.appendDialogLine(",,\"Hai, Sudah berapa kali jatuh ke jurang?\"");
                    if (ccTotal == 0) {
                        npc3.appendDialogLine(",Belum pernah,");
                    } else {
                        npc3.appendDialogLine("," + ccTotal + " kali,");
                    }
                    npc3.appendDialogLine(",,\"Mantap\"");
                } else {
                    npc3.appendDialogLine(",,\"Hi, how may times you fall to cliff?\"");
                    if (ccTotal == 0) {
                        npc3.appendDialogLine(",Never,");
                    } else if (ccTotal == 1) {
                        npc3.appendDialogLine(",once,");
                    } else if (ccTotal == 2) {
                        npc3.appendDialogLine(",twice,");
                    } else {
                        npc3.appendDialogLine("," + ccTotal + " times,");
                    }
                    npc3.appendDialogLine(",,Great!");
                }
            }
        }
        // Owning the house redirects door 30 to vill_0_house_hero each time the screen is shown.
        if (GamePrefs.getInstance().isHouseOwned()) {
            Door house1Door = (Door) findActorById(30);
            if (house1Door != null) {
                house1Door.setMapName("vill_0_house_hero");
            }
        }
    }

    @Override
    protected DialogPanel addMenuButton(TalkBubble bubble) {
        // Opening bubble 38 records hero_read_house_sell_post and flushes before the base class
        // builds the panel.
        if (bubble.getId() == 38) {
            GamePrefs.getInstance().putBool("hero_read_house_sell_post", true);
            GamePrefs.getInstance().flush();
        }
        return super.addMenuButton(bubble);
    }

    /**
     * Marker type with no members; handleCollision recognises the exit purely by this class.
     */
    private class ExitTrigger extends GameActor {
    }
}
