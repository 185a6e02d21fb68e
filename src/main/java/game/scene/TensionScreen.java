/*
 * Level screen that keeps a stack of HealthBar2 portraits at the top of the overlay, one for each
 * RevivableEnemy that is idle when added or that reports EVENT_TARGET_SET. A portrait is dropped
 * on EVENT_TARGET_CLEAR, on actor removal or on level reset. Each frame, act2 refreshes every
 * portrait from its owner and passes the owner's stamina ratio to onTensionLevel, a hook for
 * subclasses. The reset hooks lock the camera and start the tension track at 0.3, then unlock the
 * camera and raise the track to 0.4. The player cannot carry here, and two pickup types are
 * refused.
 */
package game.scene;

import app.collision.GameActor;
import app.game4.GameHolder;
import game.item.Pickup;
import app.screen.BaseScreen.ScreenData;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import game.enemy.BaseEnemy;
import game.enemy.RevivableEnemy;
import game.level.DelayedActionGroup;
import game.level.HealthBar2;
import game.level.LevelScreen;

/**
 * Level that shows a portrait bar for every engaged enemy
 * and plays the tension music.
 */
public class TensionScreen extends LevelScreen {
    /**
     * Portraits in display order. addPortrait keeps at most one per owner, and layoutPortraits
     * stacks them in this order.
     */
    private Array<HealthBar2> portraits;

    public TensionScreen(String name, Config config) {
        super(name, config);
        this.portraits = new Array<>();
    }

    @Override
    protected void onActorAdded(GameActor actor) {
        super.onActorAdded(actor);
        if (actor == this.player) {
            this.player.setCanCarry(false);
        } else if (actor instanceof RevivableEnemy) {
            RevivableEnemy npc = (RevivableEnemy) actor;
            // Only enemies that are idle when added get a bar at once; others get one through
            // EVENT_TARGET_SET.
            if (npc.isIdleState())
                this.addPortrait(npc);
        }
    }

    @Override
    public void resetLevel(String sfx) {
        super.resetLevel(sfx);
        // The bars belong to the run being reset, so after the base reset they are taken off the
        // overlay and out of the list.
        this.clearPortraits();
    }

    @Override
    protected void act2(float delta) {
        super.act2(delta);
        // update portraits...
        for (HealthBar2 portrait : this.portraits) {
            portrait.refreshFromOwner();
            // This is called once per portrait, so with several engaged enemies the hook runs
            // several times a frame with different ratios; with no portraits it is not called at
            // all.
            this.onTensionLevel(portrait.getOwner().getStaminaRatio());
        }
    }

    protected void onTensionLevel(float fraction) {
        // override me
    }

    @Override
    protected void onActorRemoved(GameActor actor) {
        super.onActorRemoved(actor);
        if (actor instanceof RevivableEnemy) {
            this.removePortrait((BaseEnemy) actor);
        }
    }

    @Override
    protected void onBeforeReset(DelayedActionGroup action) {
        super.onBeforeReset(action);
        this.cameraController.setLocked(true);
        GameHolder.game.playMusicWithVolume("tension2.ogg", true, 0.3f);
    }

    @Override
    protected void onAfterReset(DelayedActionGroup action) {
        super.onAfterReset(action);
        this.cameraController.setLocked(false);
        GameHolder.game.setSoundVolume("tension2.ogg", 0.4f);
    }

    @Override
    protected void loadLevel() {
        super.loadLevel();
        GameHolder.game.isMusicPlaying("tension2.ogg");
    }

    @Override
    protected boolean canUseItem(Pickup item) {
        // Pickup types 7 and 21 are refused before the base rules are asked.
        if (item.getType() == 7)
            return false;
        if (item.getType() == 21)
            return false;
        return super.canUseItem(item);
    }

    protected void addPortrait(RevivableEnemy npc) {
        // check if NPC not already added
        for (HealthBar2 portrait : this.portraits) {
            // Duplicate guard: an enemy that is idle when added and later sends EVENT_TARGET_SET
            // still ends up with only one bar.
            if (portrait.getOwner() == npc) return;
        }
        Image face = npc.getIcon();
        Actor portrait = new HealthBar2(face, npc);
        this.portraits.add((HealthBar2) portrait);
        this.addToOverlayStage(portrait);
        // add portrait at TOP
        portrait.setX(this.getScreenWidth() / 2f - portrait.getWidth() / 2f);
        portrait.setY(this.getScreenHeight() - portrait.getHeight() - 6);
        this.layoutPortraits();
    }

    @Override
    protected void handleAction(BaseEnemy enemy, int cmd, ScreenData data) {
        super.handleAction(enemy, cmd, data);
        if (!(enemy instanceof RevivableEnemy))
            return;
        if (cmd == BaseEnemy.EVENT_TARGET_SET) {
            // The base handler has already run; the enemy's alert flag is then cleared before its
            // bar is added.
            enemy.setAlertFlag(false);
            this.addPortrait((RevivableEnemy) enemy);
        } else if (cmd == BaseEnemy.EVENT_TARGET_CLEAR)
            this.removePortrait(enemy);
    }

    private void layoutPortraits() {
        // The first bar sits 50 px below the top and each later one 30 px lower; on a 480 px tall
        // screen that gives 430, 400, 370.
        float top = this.getScreenHeight() - 50;
        for (HealthBar2 portrait : this.portraits) {
            portrait.setY(top);
            top -= 30;
        }
    }

    protected void removePortrait(BaseEnemy enemy) {
        HealthBar2 portrait = null;
        for (HealthBar2 p : this.portraits) {
            if (p.getOwner() != enemy)
                continue;
            portrait = p;
            break;
        }
        if (portrait != null) {
            // The bar is removed by identity, taken off the overlay, and the remaining bars close
            // the gap.
            this.portraits.removeValue(portrait, true);
            portrait.remove();
            this.layoutPortraits();
        }
    }

    protected void clearPortraits() {
        for (HealthBar2 portrait : this.portraits)
            portrait.remove();
        // The bars are removed from the stage before the list is cleared; clearing the list alone
        // would leave them drawn.
        this.portraits.clear();
    }
}
