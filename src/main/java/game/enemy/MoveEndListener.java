/*
 * Once an animation completes, returns the owning SusterEnemy to its idle state.
 */
package game.enemy;

import app.spine.SpineActor;

class MoveEndListener implements SpineActor.CompleteListener {
   final SusterEnemy owner;
   MoveEndListener(SusterEnemy enemy) { owner = enemy; }
   @Override
   public void onComplete() {
      owner.setState(owner.idleState, true);
   }
}
