/*
 * Completion listener that forces its owning boss back to the idle state when an animation
 * finishes.
 */
package game.enemy;

import app.spine.SpineActor;

class HontuLaughCallback
  implements SpineActor.CompleteListener
{
  private final HontuBoss2 owner;
  
  HontuLaughCallback(HontuBoss2 owner) {
    this.owner = owner;
  }
  
  @Override
  public void onComplete() {
    owner.setState(owner.idleState, true);
  }
}
