/*
 * Escort level in which the player must stay near a duck leader, found when the level loads.
 * Collisions that involve the duck lead to hit reactions, coin collection or level completion.
 * Trigger events from the duck fail the level, schedule its end or alert nearby enemies. Each
 * frame the stage rechecks the leader's aggression about once a second, counts down a movement
 * limit and keeps a hint balloon next to the leader. setHeroSpeedScale sets that limit when the
 * player runs too far ahead, and shows the hint.
 */
package stage;

import app.collision.GameActor;

import app.game4.AssetFiles;
import app.game4.Fonts;
import app.game4.GameSettings;
import app.game4.LaserBeam;
import app.game4.SoundManager;

import app.screen.BaseScreen;
import app.screen.ImageFactory;
import app.screen.UiUtils;

import app.spine.SpineMeshActor;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;

import game.enemy.BaseEnemy;
import game.enemy.CharacterActor;
import game.enemy.DuckEnemy;
import game.enemy.SundelEnemy;

import game.hud.Dialog;

import game.level.DelayedActionGroup;
import game.level.FlameActor;
import game.level.Knife;
import game.level.Projectile;
import game.level.SpeechBalloon;

import game.enemy.Pickup;

public class DuckStage extends BaseStage {

    /**
     * Horizontal gap, in world units, by which the player may lead the duck before forward
     * movement is stopped.
     */
    private float chaseDistance = 600;
    /**
     * While positive, this is a right-hand x bound on forward movement. Zero means no limit is in
     * force.
     */
    private float chaseLimitX;
    /**
     * Seconds left before chaseLimitX is cleared. While it is positive, setHeroSpeedScale also
     * tries to show the hint.
     */
    private float chaseTimer;

    private SpeechBalloon hintActor2;
    private DuckEnemy leader;
    /**
     * Counts down from 1, so updateFollowState runs about once a second rather than every frame.
     */
    private float followCheckTimer;

    public DuckStage(String prefix, Config config) {
        super(prefix, config);
    }

    @Override
    protected void onTriggerEvent(CharacterActor actor, int event, BaseScreen.ScreenData data) {
        super.onTriggerEvent(actor, event, data);
        if(actor instanceof DuckEnemy) {
            if(event == DuckEnemy.STATE_DEAD) {
                failLevel();
            } else if(event == DuckEnemy.STATE_SPAWN) {
                // The spawn event ends the level through failLevel, one and a half seconds later.
                scheduler.addOneShot(1.5f, () -> finishAfterDialog());
            } else if(event == DuckEnemy.STATE_ALERT) {
                // Wakes every enemy that is not idle, belongs to group 0 and lies within 192 units
                // of the duck. Squared distances are compared, so an enemy at dx 100 and dy 150
                // (32500 < 36864) begins stalking.
                for(GameActor other : actorList) {
                    if(other instanceof BaseEnemy) {
                        BaseEnemy enemy = (BaseEnemy) other;
                        if(enemy.isIdleState()) {
                            continue;
                        }
                        if(enemy.getSpawnData().group != 0) {
                            continue;
                        }
                        float dx = other.getX() - actor.getX();
                        float dy = other.getY() - actor.getY();
                        if(dx * dx + dy * dy < 192 * 192) {
                            enemy.beginStalk();
                            // An enemy to the right of the duck gets scaleX -1; one at or left of
                            // it gets scaleX 1.
                            if(dx > 0) {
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

        followCheckTimer -= delta;
        if(followCheckTimer < 0) {
            followCheckTimer = 1;

            // leader is null when loadLevel found no DuckEnemy, so the check is skipped.
            if(leader != null) {
                updateFollowState();
            }
        }

        if(chaseTimer > 0) {
            chaseTimer -= delta;
            // When the timer crosses zero, the limit is lifted and setHeroSpeedScale may set a new
            // one.
            if(chaseTimer <= 0) {
                chaseLimitX = 0;
            }
        }

        // keep the hint balloon next to the leader, clamped to the screen
        if(hintActor2 != null) {
            // Screen x is clamped to at least 10 and y to at least 50. A y above the screen height
            // drops to 100 below the top. The balloon is then placed 60 to the right and 60 above
            // that point.
            float x = toScreenX(leader.getX());
            float y = toScreenY(leader.getY());
            if (x < 10) {
                x = 10;
            }
            if (y < 50) {
                y = 50;
            }
            if (y > getScreenHeight()) {
                y = getScreenHeight() - 100;
            }
            hintActor2.setX(x + 60);
            hintActor2.setY(y + 60);
        }
    }

    private void updateFollowState() {
        // dx is how far the leader is ahead of the player. With the leader at 900 and the player
        // at 500, dx is 400, beyond 350, so a running leader is made non-aggressive. Within 350, a
        // leader that is not running is made aggressive.
        float dx = leader.getX() - player.getX();
        if(dx > 350) {
            if(leader.isRunning()) {
                leader.setAggressive(false);
            }
        } else {
            if(!leader.isRunning()) {
                leader.setAggressive(true);
            }
        }
    }

    /**
     * Left empty, so the hero laugh event does nothing in this stage.
     */
    @Override
    protected void onHeroLaugh() {
    }

    /**
     * Decides what the duck's contact with an actor does. Coins are collected and hostile sources
     * set up a hit. A DelayedActionGroup is disabled and run for the hero. The extra actor makes
     * the duck quack and completes the level.
     */
    private void handleCollision(DuckEnemy hero, GameActor actor) {
        boolean attack = false;
        boolean addFx = false;
        float hitPos = 0;
        if(actor instanceof Pickup) {
            collectCoin((Pickup) actor);
        } else if(actor instanceof BaseEnemy) {
            hitPos = hero.getX() - actor.getX();
            attack = true;
        } else if(actor instanceof Projectile) {
            GameActor target = ((Projectile) actor).getTarget();
            if(target instanceof BaseEnemy) {
                // For projectiles and knives, hitPos is the x difference between hero and actor.
                // Only its sign against 0 decides the side.
                hitPos = hero.getX() - actor.getX();
                attack = true;
                if(actor instanceof FlameActor) {
                    addFx = true;
                }
            }
        } else if(actor instanceof game.enemy.Projectile) {
            // Enemy projectiles and swipe effects measure the side from their owner, and laser
            // beams from their target, rather than from the actor's own x.
            hitPos = hero.getX() - ((game.enemy.Projectile) actor).owner.getX();
            attack = true;
        } else if(actor instanceof SundelEnemy.SwipeEffect) {
            hitPos = hero.getX() - ((SundelEnemy.SwipeEffect) actor).getOwner().getX();
            attack = true;
        } else if(actor instanceof LaserBeam) {
            hitPos = hero.getX() - ((LaserBeam) actor).getTarget().getX();
            attack = true;
            addFx = true;
        } else if(actor instanceof Knife) {
            if(((Knife) actor).getOwner() instanceof BaseEnemy) {
                hitPos = hero.getX() - actor.getX();
                attack = true;
            }
        } else if(actor instanceof DelayedActionGroup) {
            ((DelayedActionGroup) actor).setEnabled(false);
            ((DelayedActionGroup) actor).updateAll(hero);
        } else if(actor == extraActor) {
            hero.quack(3);
            completeLevel();
        }

        // A hero at x 100 hit by a source at 150 gives hitPos -50, so the spawned actor goes to x
        // 110 and the force becomes -400. A hitPos of 0 or above spawns it at x 90 with force 400.
        if (attack && hero.canReceiveHit()) {
            float force = 400;
            if (hitPos < 0) {
                spawnActorAt(hero.getX() + 10, hero.getY());
                force = -force;
            } else {
                spawnActorAt(hero.getX() - 10, hero.getY());
            }
            hero.attack(actor, 1, force, 400);
            SoundManager.getInstance().play("hit");
            // The dark tint is only for flames and laser beams.
            if(addFx) {
                hero.tintDark(1);
            }
        }

    }

    @Override
    protected void onCollision(GameActor actor1, GameActor actor2) {
        // The base handler runs first. If both actors are ducks, actor1 is treated as the hero.
        super.onCollision(actor1, actor2);
        if(actor1 instanceof DuckEnemy) {
            handleCollision((DuckEnemy) actor1, actor2);
        } else if(actor2 instanceof DuckEnemy) {
            handleCollision((DuckEnemy) actor2, actor1);
        }
    }

    private void finishAfterDialog() {
        failLevel();
    }

    private void showHint(String text) {
        // Only one balloon exists at a time: any current one is removed before the new one is
        // added. Each is removed after two seconds. From the next frame on, act2 moves it off its
        // starting position to sit next to the leader.
        if(hintActor2 != null) {
            hintActor2.remove();
            hintActor2 = null;
        }
        hintActor2 = new SpeechBalloon(UiUtils.createLabel(text, Fonts.buttonFont, Fonts.lightColor), false);
        addToOverlayStage(hintActor2);
        hintActor2.setPosition(70, 310);
        scheduler.addOneShot(2, () -> hideHint());
    }

    private void hideHint() {
        if(hintActor2 != null) {
            hintActor2.remove();
            hintActor2 = null;
        }
    }

    @Override
    protected void setHeroSpeedScale(float scale) {
        // While chaseLimitX > 0, forward movement is stopped whenever player x exceeds
        // chaseLimitX. Backward movement still passes.
        if(chaseLimitX > 0) {
            if(scale > 0) {
                if(player.getX() > chaseLimitX) {
                    scale = 0;
                }
            }
        } else {
            // stop the player when running too far ahead of the leader
            float dx = player.getX() - leader.getX();
            float dy = player.getY() - leader.getY();
            // With the leader at 1000 and the player at 1650 at about the same height, dx is 650,
            // above 600. Forward speed is zeroed and the limit becomes 1600 for one second.
            if(Math.abs(dy) < 320 && dx > chaseDistance) {
                if(scale > 0) {
                    scale = 0;
                }
                chaseLimitX = leader.getX() + chaseDistance;
                chaseTimer = 1;
            }
        }
        // The hint is tried on every speed update while the one-second chase timer is running.
        if(chaseTimer > 0) {
            maybeShowHint();
        }
        super.setHeroSpeedScale(scale);
    }

    private void maybeShowHint() {
        // Skipped while a balloon is shown, so repeated calls do not restart its two-second life.
        // Also skipped once the leader is dead.
        if(hintActor2 != null) {
            return;
        }
        if(leader.isDead()) {
            return;
        }

        String text;
        // Language index 1 selects a different wording; every other index gets the English text.
        if (GameSettings.languageTable.getLanguageIndex() == 1) {
            text = "Tunggu Aku ....";
        } else {
            text = "Wait for me....";
        }
        showHint(text);
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();

        // Only the first DuckEnemy in actors becomes the leader.
        for(GameActor actor : actors) {
            if(actor instanceof DuckEnemy) {
                leader = (DuckEnemy) actor;
                break;
            }
        }

        Dialog dialog = new Dialog(GameSettings.languageTable.getText(71), 500, 350, false);
        dialog.addConfirmButton(GameSettings.languageTable.getText(13));

        Label label1 = UiUtils.createLabel(GameSettings.languageTable.getText(72), Fonts.bodyFont, Fonts.lightColor);
        label1.setX(dialog.getWidth()/2, Align.center);
        label1.setY(dialog.getHeight() - 80, Align.top);
        dialog.addActor(label1);

        // The dialog shows the duck's idle animation looping 100 units below the label, scaled by
        // 1.4.
        SpineMeshActor spineActor = new SpineMeshActor(AssetFiles.resolveFile("anim/duck.atlas"), AssetFiles.resolveFile("anim/duck.skel"));
        spineActor.setAnimation("idle", true, 1);
        spineActor.setX(dialog.getWidth() / 2);
        spineActor.setY(label1.getY() - 100);
        spineActor.setScale(1.4f);
        dialog.addActor(spineActor);

        showDialog(dialog);
    }

    @Override
    protected void showConfirmMenu() {
        super.showConfirmMenu();
        // Runs after the base menu is built, so the duck icons are set on its score board.
        Image icon1 = ImageFactory.image("images/duck_icon_success.png");
        Image icon2 = ImageFactory.image("images/duck_icon_success2.png");
        scoreBoard.setSuccessIcons(icon2, icon1);
    }
}
