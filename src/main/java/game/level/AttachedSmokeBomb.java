/*
 * A smoke bomb trap that carries an enemy. When hit, it places that enemy at its own x, offset
 * above its bottom edge by half the enemy's height, adds the enemy to the world and starts its
 * stalking. Only then does it apply the normal smoke bomb hit handling.
 */
package game.level;

import game.enemy.BaseEnemy;

public class AttachedSmokeBomb extends SmokeBombTrap {
	
	private BaseEnemy enemy;

	public AttachedSmokeBomb(BaseEnemy enemy){
		this.enemy = enemy;
	}
	
	@Override
	public void hitWithEffect(int dmg){
		// spawn enemy
		if (enemy != null){
			enemy.setX(getX());
			enemy.setY(getBottom() + enemy.getHeight()/2);
			getWorld().addActor(enemy);
			enemy.beginStalk();
		}
		super.hitWithEffect(dmg);
	}

}
