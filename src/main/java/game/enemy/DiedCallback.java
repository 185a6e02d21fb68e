/*
 * Completion listener for the boss's death animation; its onComplete does nothing when playback
 * ends.
 */
package game.enemy;

import app.spine.SpineActor;

class DiedCallback implements SpineActor.CompleteListener {
	final /* synthetic */ EnemyBoss this$0;

	DiedCallback(final /* synthetic */ EnemyBoss enemyBoss) {
		this.this$0 = enemyBoss;
	}

	@Override
	public void onComplete() {
	}
}
