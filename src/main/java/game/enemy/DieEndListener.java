/*
 * Completion callback passed with the die animation; its onComplete does nothing.
 */
package game.enemy;

import app.spine.SpineActor;

class DieEndListener implements SpineActor.CompleteListener {
   final SusterEnemy owner;
   DieEndListener(SusterEnemy enemy) { owner = enemy; }
   @Override
   public void onComplete() {
   }
}
