package app.game;

import app.collision.GameActor;

import game.enemy.DuckEnemy;

/**
 * Croc trap that bites almost at once, only at input-locked ducks.
 */

public class SlowCrocTrap extends CrocTrap {

	public SlowCrocTrap(float width, float height) {
		super(width, height);
		// A 0.01s countdown means the bite follows contact almost at once.
		setSpeedScale(0.01f);
	}
	
	@Override
	public boolean canBite(GameActor actor) {
		// Every other actor is ignored, including ordinary characters that the base trap would
		// bite.
		if (actor instanceof DuckEnemy) {
            DuckEnemy duck = (DuckEnemy) actor;
            if (duck.isInputLocked()) {
                return true;
            }
        }
        return false;
	}

}
