/*
 * Runs a raft ride that ends by fading out and moving to the next screen. loadLevel puts both
 * heroes on the raft and locks player input. When the raft reports SailRaft.IMPULSE_ID, both
 * heroes are frozen, the camera refocuses, Npcs are turned around and slow motion starts. While
 * gameState is 1, act2 watches the player's x. Crossing 0 starts a single fade to black and saves
 * the inventory; passing -192 sends NEXT_SCREEN_ID.
 */
package game.scene;

import app.ai.AimBehavior;
import app.ai.RandomWanderBehavior;
import app.collision.GameActor;
import app.events.IdGenerator;
import app.game4.Inventory;
import app.screen.BaseScreen;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import game.enemy.FireballHero;
import game.enemy.Npc;
import game.level.ColorPanel;
import game.level.LevelScreen;
import game.level.SailRaft;

public class TransitionScene extends LevelScreen {
    /**
     * Assigned once, when the class is initialised, from the shared id sequence. It is the result
     * value passed to sendResult.
     */
    public static final int NEXT_SCREEN_ID = IdGenerator.nextId();
    private FireballHero player2;
    /**
     * Makes sure the fade panel is created and the inventory saved only once.
     */
    private boolean fadeStarted;

    @Override
    protected void act2(float delta) {
        super.act2(delta);
        if (gameState != 1)
            return;
        // The player is moving left. For example, at x = -5 only the fade has started, and at x =
        // -200 the screen result is also sent.
        if (player != null && player.getX() < -192.0f) {
            openActionMenu(false);
            sendResult(NEXT_SCREEN_ID);
        }
        if (!fadeStarted && player.getX() < 0) {
            fadeStarted = true;
            ColorPanel panel = new ColorPanel(getScreenWidth(), getScreenHeight(), Color.BLACK);
            // Starts the panel fully transparent, so fadeIn ramps it to opaque black over 1 s.
            panel.getColor().a = 0.0f;
            panel.addAction(Actions.fadeIn(1.0f));
            addToOverlayStage(panel);
            Inventory.getInstance().saveAll();
        }
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        if (player != null) {
            player.setScaleX(-1.0f);
        }
        SailRaft raft = null;
        for (GameActor actor : actors) {
            if (actor instanceof Npc) {
                actor.setScaleX(1.0f);
            }
            if (actor instanceof FireballHero) {
                player2 = (FireballHero) actor;
            } else if (actor instanceof SailRaft) {
                raft = (SailRaft) actor;
            }
        }
        focusOn(focusActor);
        // The second hero gets a grab strength of 100 but has grabbing turned off. Both heroes
        // become raft cargo before the player's input is locked.
        if (player != null && player2 != null) {
            player2.setGrabStrength(100.0f);
            player2.setGrabEnabled(false);
            raft.addObject(player2);
            raft.addObject(player);
            player.setInputLocked(true);
        }
        raft.setActorListener(new GameActor.ActorListener() {
            @Override
            public void onEvent(GameActor actor, int eventId, BaseScreen.ScreenData data) {
                if (eventId == SailRaft.IMPULSE_ID) {
                    // The stun and idle timers of 9999 keep both heroes still. Their movement and
                    // vertical velocity are also zeroed, so they do not drift.
                    player.stun(9999.0f);
                    // If an actor with id 73 exists, the camera follows it from now on; otherwise
                    // the current focus stays.
                    GameActor finish = findActorById(73);
                    if (finish != null) {
                        focusOn(finish);
                    }
                    player.setMoveDirection(0.0f);
                    player.setVelocityY(0.0f);
                    player2.setIdleTimer(9999.0f);
                    player2.onGrab(null);
                    player2.setAiEnabled(false);
                    player2.setScaleX(1.0f);
                    player2.removeEffect(AimBehavior.class);
                    player2.removeEffect(RandomWanderBehavior.class);
                    player2.setVelocityY(0.0f);
                    player2.setMoveDirection(0.0f);
                    player.setScaleX(1.0f);
                    hideOverlay();
                    for (GameActor enemy : enemyList) {
                        if (enemy instanceof Npc) {
                            enemy.setScaleX(-1.0f);
                        }
                    }
                    // Slow motion (8.0) starts 0.1 s after the impulse rather than in the same
                    // frame.
                    scheduler.addOneShot(0.1f, () -> {
                        startSlowMotion(8.0f, false);
                    });
                }
            }
        });
    }

    public TransitionScene(String name, LevelScreen.Config config) {
        super(name, config);
    }
}
