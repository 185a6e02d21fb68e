/*
 * Runs a level where the player escorts a duck enemy to a goal actor, with a villager NPC
 * controlling the start and the follow-up. loadLevel keeps the first DuckEnemy and the first Npc
 * from the actor list. Talking to the villager, or the static introDone flag on a reload, calls
 * finishIntro, which activates the duck and sets chasing. While chasing, act2 re-tunes the duck's
 * aggression once a second and completes the level when the duck overlaps extraActor, and
 * setHeroSpeedScale stops the player from getting too far ahead. Collisions that involve the duck
 * go to handleCollision, which knocks the duck back from hostile hits and shows speech bubbles
 * placed on the map.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.GameHolder;
import app.game4.GameSettings;
import app.game4.LaserBeam;
import app.game4.SoundManager;
import app.game4.Fonts;
import app.screen.ImageFactory;
import app.screen.BaseScreen;
import app.screen.UiUtils;

import game.item.Pickup;

import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import com.ralronix.poconghunter3.GamePrefs;

import cosmetics.CapingHat;

import game.enemy.BaseEnemy;
import game.enemy.CharacterActor;
import game.enemy.DuckEnemy;
import game.enemy.Npc;
import game.enemy.Projectile;
import game.enemy.SundelEnemy;

import game.level.ColorPanel;
import game.level.DelayedActionGroup;
import game.level.FlameActor;
import game.level.Knife;
import game.level.LevelScreen;
import game.level.SpeechBalloon;

public class ChaseLevel extends LevelScreen {
    /**
     * Static, so it outlives this instance; once the intro has finished, a reloaded level goes
     * straight to finishIntro from loadLevel.
     */
    private static boolean introDone;

    private DuckEnemy duck;
    private Npc villager;
    /**
     * True from finishIntro until the duck reaches extraActor; it gates both the periodic chase
     * update and the speed lock.
     */
    private boolean chasing;
    private SpeechBalloon bubble;

    /**
     * Counts down between updateChaseState calls. It starts at 0, so the first call happens on the
     * first chasing frame, and after that every 1 second.
     */
    private float checkTimer;
    /**
     * World x the player may not pass while moving forward; 0 means no lock is in place.
     */
    private float lockX;
    /**
     * Seconds left before lockX is cleared; while it is positive the wait hint is requested.
     */
    private float lockTimer;
    /**
     * Largest lead, in world units, the player may have over the duck before forward speed is
     * zeroed.
     */
    private float lockDistance;

    public ChaseLevel(String name, Config config) {
        super(name, config);
        lockDistance = 600f;
    }

    /**
     * With the duck more than 350 units ahead (duck x 900, player x 500, gap 400), a running duck
     * is made non-aggressive; otherwise a duck that is not running is made aggressive. A negative
     * gap, with the player ahead, falls in the second branch.
     */
    private void updateChaseState() {
        float gap = duck.getX() - player.getX();
        if (gap > 350f) {
            if (duck.isRunning()) {
                duck.setAggressive(false);
            }
        } else {
            if (!duck.isRunning()) {
                duck.setAggressive(true);
            }
        }
    }

    /**
     * Removes any current bubble first, so only one shows at a time. act2 moves it each frame. The
     * timer captures the bubble it made and hides only that one, so an older timer cannot remove a
     * newer bubble shown within its 2 seconds.
     */
    private void showBubble(String text) {
        if (bubble != null) {
            bubble.remove();
            bubble = null;
        }
        bubble = new SpeechBalloon(UiUtils.createLabel(text, Fonts.buttonFont, Fonts.lightColor), false);
        addToOverlayStage(bubble);
        bubble.setPosition(70f, 310f);
        SpeechBalloon shown = bubble;
        scheduler.addOneShot(2f, () -> {
            if (bubble == shown) {
                hideBubble();
            }
        });
    }

    private void resumeChase() {
        failLevel();
    }

    private void hideBubble() {
        if (bubble != null) {
            bubble.remove();
            bubble = null;
        }
    }

    /**
     * Runs at 0.7 s from setDialogVisible, behind the overlay panel. It puts the player 80 units
     * right of the villager, half a body height above the villager's head y, stops motion and
     * gravity, and faces it with scaleX -1. It then re-enables the player before closing the
     * dialog, resuming, and fading the panel out over 0.4 s.
     */
    private void fadeOutDuck(ColorPanel panel) {
        player.setX(villager.getX() + 80f);
        player.setY(villager.getHeadY() + player.getHeight() / 2f);
        player.setVelocity(0f, 0f);
        player.setGravityScale(0f);
        player.setScaleX(-1f);
        player.enterIdle();
        player.setAttackCooldown(0.2f);
        player.setActive(true);
        closeDialog();
        resume();
        panel.addAction(Actions.fadeOut(0.4f));
    }

    /**
     * dir marks that the duck took a hit, delta is the duck's x minus the source's x, and explode
     * adds a dark tint afterwards.
     */
    private void handleCollision(DuckEnemy duckEnemy, GameActor other) {
        int dir = 0;
        float delta = 0f;
        boolean explode = false;

        // This is game.enemy.Pickup, not the imported game.item.Pickup, hence the qualified name.
        if (other instanceof game.enemy.Pickup) {
            collectCoin((game.enemy.Pickup) other);
        } else if (other instanceof TalkTrigger) {
            String text = ((TalkTrigger) other).text;
            // Deactivated before the bubble shows, so each trigger speaks once.
            other.setActive(false);
            showBubble(text);
        } else if (other instanceof BaseEnemy) {
            dir = 1;
            delta = duckEnemy.getX() - other.getX();
        } else if (other instanceof game.level.Projectile) {
            Object target = ((game.level.Projectile) other).getTarget();
            if (target instanceof BaseEnemy) {
                dir = 1;
                delta = duckEnemy.getX() - other.getCenterX();
                if (other instanceof FlameActor) {
                    explode = true;
                }
            }
        } else if (other instanceof Projectile) {
            dir = 1;
            delta = duckEnemy.getX() - ((Projectile) other).owner.getX();
        } else if (other instanceof SundelEnemy.SwipeEffect) {
            dir = 1;
            delta = duckEnemy.getX() - ((SundelEnemy.SwipeEffect) other).getOwner().getX();
        } else if (other instanceof LaserBeam) {
            dir = 1;
            explode = true;
            delta = duckEnemy.getX() - ((LaserBeam) other).getTarget().getX();
        } else if (other instanceof Knife) {
            Knife knife = (Knife) other;
            if (knife.getOwner() instanceof BaseEnemy) {
                dir = 1;
                delta = duckEnemy.getX() - other.getCenterX();
            }
        } else if (other instanceof DelayedActionGroup) {
            // Deactivated first, so updateAll runs on the duck once per group.
            DelayedActionGroup group = (DelayedActionGroup) other;
            group.setActive(false);
            group.updateAll(duckEnemy);
        }

        // When the source lies right of the duck (duck x 100, source x 150, delta -50),
        // spawnActorAt runs 10 units right and attack gets -400 as its third argument; otherwise
        // it runs 10 units left with +400. Nothing happens while canReceiveHit is false.
        if (dir != 0) {
            if (duckEnemy.canReceiveHit()) {
                if (delta < 0f) {
                    spawnActorAt(duckEnemy.getX() + 10f, duckEnemy.getY());
                    duckEnemy.attack(other, 1f, -400f, 400f);
                } else {
                    spawnActorAt(duckEnemy.getX() - 10f, duckEnemy.getY());
                    duckEnemy.attack(other, 1f, 400f, 400f);
                }
                SoundManager.getInstance().play("hit");
                if (explode) {
                    duckEnemy.tintDark(1f);
                }
            }
        }
    }

    /**
     * Called on every speed update during a lock, so the early returns keep it from replacing a
     * bubble already showing or speaking for a dead duck. Language index 1 picks the first
     * message, and any other index the English one.
     */
    private void showWaitHint() {
        if (bubble != null) {
            return;
        }
        if (duck.isDead()) {
            return;
        }
        String msg = GameSettings.languageTable.getLanguageIndex() == 1 ? "Tunggu Aku ...." : "Wait for me....";
        showBubble(msg);
    }

    /**
     * Clearing the villager's dialog text means handleCollected matches neither key until
     * setDialogVisible sets a new one.
     */
    private void finishIntro() {
        duck.setActive(true);
        duck.setAggressive(true);
        villager.setDialogText("");
        chasing = true;
        introDone = true;
        toast.showMessage(GameSettings.languageTable.getText(142));
    }

    /**
     * Reacts to duck state changes reported through the base class: death fails the level, and a
     * spawn schedules resumeChase after 1.5 s.
     */
    @Override
    protected void onTriggerEvent(CharacterActor actor, int state, BaseScreen.ScreenData data) {
        super.onTriggerEvent(actor, state, data);

        if (actor instanceof DuckEnemy) {
            if (state == DuckEnemy.STATE_DEAD) {
                failLevel();
            } else if (state == DuckEnemy.STATE_SPAWN) {
                scheduler.addOneShot(1.5f, () -> resumeChase());
            } else if (state == DuckEnemy.STATE_ALERT) {
                // Nearby idle enemies start stalking and turn towards the duck
                for (GameActor a : actorList) {
                    if (a instanceof BaseEnemy) {
                        BaseEnemy enemy = (BaseEnemy) a;
                        // Enemies in the idle state and those spawned passive are skipped, so only
                        // active, non-passive enemies can react.
                        if (enemy.isIdleState()) {
                            continue;
                        }
                        if (enemy.getSpawnData().passive) {
                            continue;
                        }
                        float dx = a.getX() - actor.getX();
                        float dy = a.getY() - actor.getY();
                        // 36864 is 192 squared, so this tests a 192-unit radius without a square
                        // root; dx 150 and dy 100 give 32500, which is inside. An enemy to the
                        // duck's right gets scaleX -1, and otherwise 1.
                        if (dx * dx + dy * dy < 36864f) {
                            enemy.beginStalk();
                            if (dx > 0f) {
                                enemy.setScaleX(-1f);
                            } else {
                                enemy.setScaleX(1f);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void act2(float delta) {
        super.act2(delta);

        if (duck != null && duck.isActive()) {
            // The duck is hidden and deactivated before completeLevel, so the isActive check keeps
            // this block from running again on later frames.
            if (extraActor != null && overlaps(duck, extraActor)) {
                chasing = false;
                duck.setVisible(false);
                duck.setActive(false);
                completeLevel();
            }

            if (chasing) {
                checkTimer -= delta;
                if (checkTimer < 0f) {
                    checkTimer = 1f;
                    updateChaseState();
                }
            }
        }

        // Clearing lockX after the 1-second lock lets setHeroSpeedScale measure the gap again and
        // set a fresh lock if needed.
        if (lockTimer > 0f) {
            lockTimer -= delta;
            if (lockTimer <= 0f) {
                lockX = 0f;
            }
        }

        // Anchors the bubble 60 units up and right of the duck's screen position. The anchor is
        // clamped to at least x 10 and y 50, and pulled to 100 below the top when the duck is
        // above the screen.
        if (bubble != null) {
            float x = toScreenX(duck.getX());
            float y = toScreenY(duck.getY());
            if (x < 10f) {
                x = 10f;
            }
            if (y < 50f) {
                y = 50f;
            }
            if (y > getScreenHeight()) {
                y = getScreenHeight() - 100f;
            }
            bubble.setX(x + 60f);
            bubble.setY(y + 60f);
        }
    }

    /**
     * The duck may arrive as either argument; handleCollision always gets it first.
     */
    @Override
    protected void onCollision(GameActor a, GameActor b) {
        super.onCollision(a, b);

        if (a instanceof DuckEnemy) {
            handleCollision((DuckEnemy) a, b);
        } else if (b instanceof DuckEnemy) {
            handleCollision((DuckEnemy) b, a);
        }
    }

    /**
     * With no lock, if the two are within 320 units vertically and the player leads by more than
     * lockDistance (duck x 1000, player x 1650, gap 650), positive speed is zeroed and lockX
     * becomes 1600 for 1 second. While locked, positive speed is zeroed only beyond lockX, and a
     * zero or negative scale passes unchanged.
     */
    @Override
    protected void setHeroSpeedScale(float scale) {
        if (chasing) {
            if (lockX > 0f) {
                if (scale > 0f && player.getX() > lockX) {
                    scale = 0f;
                }
            } else {
                float gap = player.getX() - duck.getX();
                if (Math.abs(player.getY() - duck.getY()) < 320f && gap > lockDistance) {
                    if (scale > 0f) {
                        scale = 0f;
                    }
                    lockX = duck.getX() + lockDistance;
                    lockTimer = 1f;
                }
            }
            if (lockTimer > 0f) {
                showWaitHint();
            }
        }
        super.setHeroSpeedScale(scale);
    }

    /**
     * Only the first DuckEnemy and the first Npc are kept; the duck starts inactive until
     * finishIntro.
     */
    @Override
    protected void loadLevel() {
        super.loadLevel();

        for (GameActor a : actors) {
            if (duck == null && a instanceof DuckEnemy) {
                duck = (DuckEnemy) a;
                duck.setActive(false);
            } else if (villager == null && a instanceof Npc) {
                villager = (Npc) a;
                villager.setHat(new CapingHat());
            }
        }

        scheduler.addOneShot(2f, () -> noopDelayed());
        // extraActor only serves as the duck's overlap target in act2, so it is deactivated here
        // and hidden at the end.
        extraActor.setActive(false);
        if (duck != null && player != null) {
            // Draws the duck just behind the player.
            duck.setZIndex(player.getZIndex() - 1);
        }
        boolean debug = GameSettings.debugEnabled;

        if (introDone) {
            finishIntro();
        }

        extraActor.setVisible(false);
    }

    @Override
    protected void createEntityFromObject(MapObject obj) {
        super.createEntityFromObject(obj);

        if (obj instanceof RectangleMapObject) {
            String name = obj.getName();
            Rectangle rect = ((RectangleMapObject) obj).getRectangle();
            // A missing text property defaults to empty and then no trigger is made. Language
            // index 1 reads text_id, and any other index reads text_en.
            if (name.equals("duck_talk")) {
                String text;
                if (GameSettings.languageTable.getLanguageIndex() == 1) {
                    text = obj.getProperties().get("text_id", "", String.class);
                } else {
                    text = obj.getProperties().get("text_en", "", String.class);
                }
                if (!text.isEmpty()) {
                    TalkTrigger trigger = new TalkTrigger(rect.width, rect.height, text);
                    // The rectangle's corner is shifted by half its size, so the trigger's x and y
                    // sit on the rectangle's center.
                    trigger.setX(rect.x + rect.width / 2f);
                    trigger.setY(rect.y + rect.height / 2f);
                    addToWorld(trigger);
                }
            }
        }
    }

    /**
     * Mutes music and moves the villager to its second dialog key. A panel starting at alpha 0.4
     * fades in over 0.4 s. fadeOutDuck runs behind it at 0.7 s and starts its 0.4 s fade-out, and
     * the panel is removed at 1.4 s.
     */
    @Override
    protected void setDialogVisible(boolean visible) {
        GameHolder.game.setMusicVolume(0f);
        villager.setDialogText("vill_3_p1b");
        ColorPanel panel = new ColorPanel(getScreenWidth(), getScreenHeight());
        addToOverlayStage(panel);
        panel.getColor().a = 0.4f;
        panel.addAction(Actions.fadeIn(0.4f));
        scheduler.addOneShot(0.7f, () -> fadeOutDuck(panel));
        scheduler.addOneShot(1.4f, () -> removeActor(panel));
    }

    /**
     * Swaps the score board's success icons for the duck versions.
     */
    @Override
    protected void showConfirmMenu() {
        super.showConfirmMenu();
        Image off = ImageFactory.image("images/duck_icon_success.png");
        Image on = ImageFactory.image("images/duck_icon_success2.png");
        scoreBoard.setSuccessIcons(on, off);
    }

    @Override
    protected boolean canUseItem(Pickup item) {
        // Pickup type 7 is refused here; every other type follows the base rule.
        if (item.getType() == 7) {
            return false;
        }
        return super.canUseItem(item);
    }

    /**
     * The first dialog key starts the chase. The key set by setDialogVisible sends a portal
     * result, after setting one saved preference to 1 when another equals 4 and it is still 0.
     */
    @Override
    protected void handleCollected(Npc npc, int id) {
        super.handleCollected(npc, id);
        if (npc == villager) {
            if (npc.getDialogText().equals("vill_3_p1")) {
                finishIntro();
            } else if (npc.getDialogText().equals("vill_3_p1b")) {
                if (GamePrefs.getInstance().getPpggrrsstValue() == 4
                        && GamePrefs.getInstance().getPggllvvValue() == 0) {
                    GamePrefs.getInstance().setPggllvvliidi(1);
                }
                sendResult(TYPE_PORTAL);
            }
        }
    }

    /**
     * Map region holding bubble text; handleCollision shows the text when the duck touches it.
     */
    private static class TalkTrigger extends GameActor {
        private String text;

        public TalkTrigger(float w, float h, String text) {
            setSize(w, h);
            depth = 0f;
            setCollidable(false);
            this.text = text;
        }
    }

    private static void removeActor(ColorPanel panel) {
        panel.remove();
    }

    private static void noopDelayed() {
    }
}
