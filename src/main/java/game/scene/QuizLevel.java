/*
 * Drives a village level through the dialog keys of NPC id 6. handleCollected moves the keys
 * along, unlocks the first weapon, reveals a doll, activates door id 2 and saves the
 * journey-started flag in GamePrefs. Once that flag is saved, loadLevel also tries to load a quiz:
 * loadQuiz reads a CSV file, pickQuestion chooses a row using values stored in GamePrefs, and the
 * question is appended to the NPC's dialog. onNoticeAccepted opens a QuizPane. If the pane reports
 * value 2, rewardTaken is set, and the next collected event spawns a Pickup and records the day.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.AssetFiles;
import app.game4.Atlases;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.Inventory;
import app.game4.SoundManager;
import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.UiUtils;
import app.events.Compression;
import app.events.CsvReader;
import app.events.NotifyingGroup;
import app.ids.Weapon;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Array;
import com.ralronix.poconghunter3.GamePrefs;

import game.effect.ChatEffect;
import game.enemy.CharacterActor;
import game.enemy.Npc;
import game.hud.Dialog;
import game.level.DollTarget;
import game.level.Door;
import game.level.LevelScreen;
import game.level.QuizPane;
import game.objects.GameObject;
import game.item.Pickup;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class QuizLevel extends LevelScreen {
    private Npc dialogActor;
    private Door doorActor;
    private DollTarget dollActor;
    /**
     * True if the journey had already started at load, or once buildReportParams has reported its
     * start.
     */
    private boolean quizDone;
    /**
     * True from a successful loadQuiz until the reward is handed out.
     */
    private boolean answerReady;
    private String answerText;
    private boolean rewardTaken;
    /**
     * CSV row of the current question; pickQuestion returns it, and GamePrefs stores it when the
     * reward is accepted.
     */
    private int answerIndex;

    public QuizLevel(String mapFile, Config config) {
        super(mapFile, config);
    }

    private void showDoor() {
        // Deactivates the door, then fades the doll in over 0.3 s from full transparency.
        doorActor.setActive(false);
        dollActor.setVisible(true);
        dollActor.getColor().a = 0f;
        dollActor.addAction(Actions.fadeIn(0.3f));
    }

    private void loadQuiz() {
        // The quiz is only offered in language 1
        if (GameSettings.languageTable.getLanguageIndex() != 1) {
            return;
        }

        CsvReader csv = null;

        // Tries the plain CSV first, then a base64-encoded, compressed copy. An IOException leaves
        // csv null, so no quiz is offered.
        FileHandle file = AssetFiles.resolveFile("asbun.csv");
        if (file.exists()) {
            csv = new CsvReader(file.readString());
        } else {
            file = AssetFiles.resolveFile("asbun");
            if (file.exists()) {
                try {
                    String data = Compression.decodeBase64Inflate(file.readString());
                    csv = new CsvReader(data);
                } catch (IOException e) {
                }
            }
        }

        if (csv != null) {
            // Passes the highest row index; pickQuestion includes it, so 5 rows give candidates 0
            // to 4.
            answerIndex = pickQuestion(csv.rowCount() - 1);
            if (answerIndex > -1) {
                answerReady = true;
                String question = csv.cell(answerIndex, 0);
                answerText = csv.cell(answerIndex, 1);
                // Removes all whitespace from the answer, so "a b" becomes "ab"; QuizPane receives
                // this form.
                answerText = answerText.replaceAll("\\s", "");

                // Replaces the dialog with four lines: the quiz announcement, the quoted question,
                // the stripped answer and a closing reward line.
                dialogActor.setDialogText("");
                dialogActor.appendDialogLine(",," + "Saatnya Kuis Garing !!");
                dialogActor.appendDialogLine(",," + "\"" + question + "\"");
                dialogActor.appendDialogLine(",," + "\"Benar, jawabannya adalah: " + answerText + "\"");
                dialogActor.appendDialogLine(",," + "\"Besok kita tebak-tebakan lagi, ini hadiahmu\"");
            }
        }
    }

    private void showAnswerChoices() {
        QuizPane pane = new QuizPane(answerText);
        // 16 aligns the pane's right edge to x
        pane.setX(getScreenWidth() - 6f, 16);
        pane.setY(12f);
        addToOverlayStage(pane);
        pane.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int a, int b) {
                // Value 1 closes the pane and finishes the dialog with no reward. Value 2 resumes
                // auto-advance, marks the reward, advances the dialog and records the row through
                // addSasasValue, so pickQuestion skips that row later.
                if (a == 1) {
                    pane.remove();
                    dialogBox.finish();
                } else if (a == 2) {
                    pane.remove();
                    dialogBox.setAutoAdvance(true);
                    rewardTaken = true;

                    dialogBox.advance();

                    GamePrefs.getInstance().addSasasValue(answerIndex);
                }
            }
        });
    }

    private int pickQuestion(int size) {
        // Date.getDate is the day of the month (1 to 31), compared with the day stored when the
        // last reward was given.
        Date date = new Date();
        // A quiz was already given on this day of the month
        if (date.getDate() == GamePrefs.getInstance().getQzllkddtt()) {
            return -1;
        }

        int num = GamePrefs.getInstance().getQwwzzzValue();
        // A stored row that is still in range is offered again, so the same question stays until
        // it is answered.
        if (num != -1 && num <= size) {
            return num;
        }

        Array list = new Array();
        for (int i = 0; i <= size; i++) {
            list.add(i);
        }

        int[] sits = GamePrefs.getInstance().getSasasList();
        for (int i : sits) {
            // removeValue with false compares by equals, so each boxed int removes the matching
            // Integer. With size 3 and stored rows {1, 3}, the random choice is 0 or 2.
            list.removeValue(i, false);
        }

        int index = -1;
        if (list.size > 0) {
            // When every row has been removed, -1 is stored and returned, and loadQuiz offers no
            // quiz.
            index = (Integer) list.random();
        }
        GamePrefs.getInstance().setQwwzzz(index);
        GamePrefs.getInstance().flush();
        return index;
    }

    private void showFuelHint() {
        showFuelDialog();
    }

    private void startJourney() {
        // Unlocks weapon id 1, then selects and equips inventory slot 0.
        onWeaponUnlocked(Weapon.forId(1));
        Inventory.getInstance().setSelectedWeapon(0);
        player.equipWeapon(Inventory.getInstance().getSelectedWeapon());
    }

    private void showDoorAgain() {
        showDoor();
    }

    private void playDialogE() {
        dialogActor.setDialogText("dialog1D");
    }

    private void showFuelDialog() {
        final String label;
        final String desc;
        if (GameSettings.languageTable.getLanguageIndex() == 1) {
            label = "Minyak";
            desc = "Bahan bakar lampu bisa kamu temukan di perjalananmu";
        } else {
            label = "Lamp fuel";
            desc = "You can find lamp fuel on your journey";
        }

        // The flashlight stays on and the action menu closed until OK is pressed; the listener
        // then turns the flashlight off, resumes and removes the dialog.
        setFlashlight(true);
        openActionMenu(false);

        Dialog dialog = new Dialog(label);
        addToOverlayStage(dialog);
        dialog.setX(getScreenWidth() / 2f - dialog.getWidth() / 2f);
        dialog.setY(getScreenHeight() / 2f - dialog.getHeight() / 2f);

        dialog.addConfirmButton("OK");

        Actor image = ImageFactory.atlasImage(Atlases.guiAtlas, "fuel_icon");
        dialog.addActor(image);
        image.setX(dialog.getWidth() / 2f - image.getWidth() / 2f);
        // The icon sits 90 units below the dialog's top, and the label 60 units below the icon.
        image.setY(dialog.getHeight() - image.getHeight() - 90f);

        Actor textLabel = UiUtils.createWrappedLabel(desc, Fonts.bodyFont, Fonts.lightColor, 428f);
        dialog.addActor(textLabel);
        // 1 centres the label on x
        textLabel.setX(dialog.getWidth() / 2f, 1);
        textLabel.setY(image.getY() - textLabel.getHeight() - 60f);

        dialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int v1, int v2) {
                if (v1 == Dialog.RESULT_CONFIRM) {
                    setFlashlight(false);
                    resume();
                    dialog.remove();
                }
            }
        });
    }

    @Override
    protected boolean onItemUse(GameObject gameObject) {
        // When the base class handles a Pickup, the inventory and prefs are saved at once, so the
        // quiz reward persists.
        if (super.onItemUse(gameObject)) {
            if (gameObject instanceof Pickup) {
                Inventory.getInstance().saveAll();
                GamePrefs.getInstance().flush();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        dialogActor = (Npc) findActorById(6);

        // If the journey had already started, the NPC skips to "dialog1E" and the quiz is
        // attempted.
        quizDone = GamePrefs.getInstance().isJourneyStarted();
        doorActor = findEnemyById(2);
        if (quizDone) {
            dialogActor.setDialogText("dialog1E");
            loadQuiz();
        }
    }

    @Override
    protected Map buildReportParams(String name) {
        Map data = super.buildReportParams(name);
        // Adds "start_jurney" to the "vill_0" report once, only when the journey started after
        // this level loaded; quizDone blocks repeats.
        if (name.equals("vill_0")) {
            if (!quizDone && GamePrefs.getInstance().isJourneyStarted()) {
                quizDone = true;
                data.put("msg", "start_jurney");
            }
        }
        return data;
    }

    @Override
    protected void createEntityFromObject(MapObject obj) {
        super.createEntityFromObject(obj);
        if (obj instanceof RectangleMapObject) {
            Rectangle rect = ((RectangleMapObject) obj).getRectangle();
            if (obj.getName().equals("doll")) {
                dollActor = new DollTarget();
                dollActor.setX(rect.x + rect.width / 2f);
                // Centred on the rectangle's x, with the doll's bottom on the rectangle's bottom.
                // It stays hidden until showDoor.
                dollActor.setY(rect.y + dollActor.getHeight() / 2f);
                addToWorld(dollActor);
                dollActor.setVisible(false);
                dollActor.setActorListener(new GameActor.ActorListener() {
                    @Override
                    public void onEvent(GameActor obj, int v, BaseScreen.ScreenData data) {
                        // A hit spawns five particles at the doll's top and plays a sound; a fall
                        // switches the NPC to "dialog1D".
                        if (v == DollTarget.hitEffect) {
                            spawnParticles(5, obj.getX(), obj.getTop(), 0, 1, obj.getZIndex() + 1, 1);
                            SoundManager.getInstance().play("hit");
                        } else if (v == DollTarget.fallEffect) {
                            playDialogE();
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onEquipmentUnlocked(ChatEffect effect) {
        super.onEquipmentUnlocked(effect);
        // Only a type-1 effect shows the fuel dialog, 0.6 s later.
        if (effect.getType() == 1) {
            scheduler.addOneShot(0.6f, () -> showFuelHint());
        }
    }

    @Override
    protected void onNoticeAccepted(Npc npc, int i) {
        // Only option 1 while a question is ready pauses auto-advance and opens the answer pane;
        // other notices do nothing here.
        if (answerReady && i == 1) {
            dialogBox.setAutoAdvance(false);
            showAnswerChoices();
        }
    }

    @Override
    protected void startEnemyDialog(Npc npc, CharacterActor nb) {
        super.startEnemyDialog(npc, nb);
        if (answerReady) {
            // Shakes the camera for 0.3 s when a quiz question is waiting.
            shakeCamera(0.3f);
        }
    }

    @Override
    protected void handleCollected(Npc npc, int result) {
        super.handleCollected(npc, result);
        if (npc == dialogActor) {
            // The checks run in order on the current key, so a key set by one check can match a
            // later one in the same call. "dialog1C" starts the journey at 0.5 s and reveals the
            // doll at 0.7 s. "dialog1D" activates the door and saves the journey flag.
            if (dialogActor.getDialogText().equals("dialog1")) {
                dialogActor.setDialogText("dialog1B");
            }
            if (dialogActor.getDialogText().equals("dialog1C")) {
                dialogActor.setDialogText("");

                scheduler.addOneShot(0.5f, () -> startJourney());
                scheduler.addOneShot(0.5f + 0.2f, () -> showDoorAgain());
            }
            if (dialogActor.getDialogText().equals("dialog1D")) {
                doorActor.setActive(true);
                dialogActor.setDialogText("dialog1E");

                onEquipmentUnlocked(ChatEffect.create(1, 1f));

                GamePrefs.getInstance().setJourneyStarted();
            }
            // Result 0 always moves the key to "dialog1C", so the next collected event starts the
            // journey.
            if (result == 0) {
                dialogActor.setDialogText("dialog1C");
                handleTargetDetected(dialogActor);
            }

            // Hands out the reward once: clears the stored row, records today's day so
            // pickQuestion returns -1 until the day changes, and places a Pickup 100 units to the
            // right of the NPC.
            if (answerReady && rewardTaken) {
                answerReady = false;
                dialogActor.setDialogText("dialog1E");

                GamePrefs.getInstance().setQwwzzz(-1);
                GamePrefs.getInstance().setQzllkddtt(new Date().getDate());

                Pickup pickup = new Pickup();
                pickup.setX(dialogActor.getX() + 100f);
                pickup.setY(dialogActor.getY());
                addToWorld(pickup);
            }
        }
    }
}
