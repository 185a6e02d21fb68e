/*
 * A gravity-free, non-solid actor tied to a Weapon that supplies its selection limits. lock or
 * lockFor makes it active for a timed window, and update counts that window down and unlocks it.
 * While active, tryAdd collects distinct actors up to the Weapon's maximum, and unlocking clears
 * them.
 */
package app.game4;

import app.collision.GameActor;
import app.ids.Weapon;
import game.enemy.CharacterActor;

import com.badlogic.gdx.utils.Array;

public class BoardSlot extends GameActor {
    private boolean active;
    private float lockTimer;
    private int minCount = 1;
    private int maxCount = 2;
    private Array selected = new Array();
    private CharacterActor item;
    private Weapon rules;

    public BoardSlot(Weapon rules) {
        gravityScale = 0.0f;
        setEnabled(true);
        setSolid(false);
        this.rules = rules;
        // The link goes both ways: the Weapon gets a reference back to this slot.
        rules.setSlot(this);
        minCount = rules.getMinCount();
        maxCount = rules.getMaxCount();
        // A new slot starts inactive, disabled and with no selection.
        unlock();
    }

    @Override
    public void update(float delta) {
      super.update(delta);
      
      float remaining = this.lockTimer;
      if (remaining > 0.0F) {
        this.lockTimer = (remaining - delta);
        // Unlocking happens only when the timer crosses below zero while active. For example, 0.4
        // minus a 0.5 delta gives -0.1, which unlocks the slot.
        if ((this.lockTimer < 0.0F) && (this.active)) {
          unlock();
        }
      }
    }
    
    public void lock() {
        lockFor(0.4f);
        // lockFor changes only the active state and the timer, so enabling the actor happens here.
        setEnabled(true);
    }

    public void lockFor(float f) {
        rules.setActive(true);
        this.active = true;
        this.lockTimer = f;
    }

    public void unlock() {
        rules.setActive(false);
        this.active = false;
        this.lockTimer = 0.0f;
        this.selected.clear();
        setEnabled(false);
    }

    public CharacterActor getItem() {
        return this.item;
    }

    public Weapon getRules() {
        return this.rules;
    }

    @Override
    public boolean isActive() {
        return this.active;
    }

    /**
     * Rejects the actor when the slot is inactive, when that same instance is already held
     * (identity check), or when the Weapon's current maximum is reached.
     */
    public boolean tryAdd(GameActor actor) {
        if (!this.active) {
            return false;
        }
        if (selected.contains(actor, true)) {
            return false;
        }
        if (selected.size >= rules.getMaxCount()) {
            return false;
        }
        selected.add(actor);
        return true;
    }

    public void setItem(CharacterActor item) {
        this.item = item;
    }
}
