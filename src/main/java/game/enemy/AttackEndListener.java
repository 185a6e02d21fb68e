/*
 * Once an animation completes, sends the owning SusterEnemy back to its idle state.
 */
package game.enemy;

import app.spine.SpineActor;

class AttackEndListener implements SpineActor.CompleteListener {
   final SusterEnemy owner;
   AttackEndListener(SusterEnemy enemy) { owner = enemy; }
   @Override
   public void onComplete() {
      owner.setState(owner.idleState, true);
   }
}
