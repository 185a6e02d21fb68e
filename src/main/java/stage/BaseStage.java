/*
 * Base for the stage screens. It adds a helper that shows a centered dialog while the world is
 * paused and resumes play on confirm. It also refuses two item types before the level screen's own
 * check runs.
 */
package stage;

import app.events.NotifyingGroup;

import com.badlogic.gdx.utils.Align;

import game.hud.Dialog;

import game.level.LevelScreen;

import game.item.Pickup;

public abstract class BaseStage extends LevelScreen {

    public BaseStage(String prefix, Config config) {
        super(prefix, config);
    }

    protected void showDialog(Dialog dialog) {
        openActionMenu(false);
        // The world stands still behind the dialog until its confirm resumes play.
        actingPaused = true;
        addToOverlayStage(dialog);
        dialog.setX(getScreenWidth()/2, Align.center);
        dialog.setY(getScreenHeight()/2, Align.center);
        dialog.setListener(new NotifyingGroup.Listener() {
            @Override
            public void onValueChanged(int id, int data) {
                // Only the confirm result removes the dialog and resumes play. Any other id passed
                // to the listener leaves the dialog open and the world paused.
                if(id == Dialog.RESULT_CONFIRM) {
                    dialog.remove();
                    resume();
                }
            }
        });
    }

    @Override
    protected boolean canUseItem(Pickup item) {
        // Item types 7 and 21 are refused in every stage built on this class. Any other type falls
        // through to the level screen's own check.
        if(item.getType() == 7) {
            return false;
        }
        if(item.getType() == 21) {
            return false;
        }
        return super.canUseItem(item);
    }

    @Override
    protected void completeLevel() {
        super.completeLevel();
    }
}
