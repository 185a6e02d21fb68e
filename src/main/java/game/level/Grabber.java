/*
 * Tracks one slingshot or sringe enemy that walks toward it and releases it once the enemy turns,
 * leaves the body, or acts too often. onOverlap picks the enemy and stores its scaleX, and onEvent
 * reacts to that enemy's SusterEnemy.ACTION_ID events. update releases the enemy through end()
 * when any release condition holds, and only one enemy is tracked at a time.
 */
package game.level;

import app.collision.GameActor;
import app.screen.BaseScreen.ScreenData;
import game.enemy.BaseEnemy;
import game.enemy.SringeEnemy;
import game.enemy.SlingshotEnemy;
import game.enemy.SusterEnemy;

public class Grabber extends GameActor implements GameActor.ActorListener {

		private BaseEnemy grabbed;
		private float grabbedScale;
		private boolean finished;
		private int count;
		
		public Grabber(float width, float height){
			setBodySize(width, height);
			setGravityScale(0);
			setCollidable(false);
		}
		
		
		private void end(){
			// Resetting also clears finished, so the next qualifying overlap can grab again.
			if(grabbed == null) return;
			grabbed = null;
			count = 0;
			grabbedScale = 0;
			finished = false;
		}
		public void update(float delta){
			super.update(delta);
			if(grabbed != null){
				// A changed scaleX means the enemy has turned around, which ends the grab.
				if(grabbedScale != grabbed.getScaleX()){
					finished = true;
				}
				if(grabbed.getLeft() > this.getRight()){
					finished = true;
				}
				else if(grabbed.getRight() < this.getLeft()){
					finished = true;
				}
				else if(grabbed.getTop() < this.getBottom()){
					finished = true;
				}
				else if(grabbed.getBottom() > this.getTop()){
					finished = true;
				}
			}
			
			if(finished){
				end();
			}
		}
		
		public void onAdded(){
			// The world is cast to LevelScreen to register this grabber for events, so it must be
			// one.
			super.onAdded();
			((LevelScreen) getWorld()).addHandler(this);
		}

		@Override
		public void onEvent(GameActor actor, int eventId, ScreenData data) {
			if(grabbed != null && actor == grabbed && eventId == SusterEnemy.ACTION_ID){
				grabbed.setVelocityY(grabbed.getVelocityY() * 0.15f);
				count++;
				// count is 1 after the grab, so the third action brings it to 4 and turns the
				// enemy around.
				if(count > 3){
					grabbed.turnAround();
					finished = true;
				}
			}
		}


		@Override
		public void onOverlap(GameActor actor) {
			if(grabbed != null) return;
			if(actor instanceof SlingshotEnemy || actor instanceof SringeEnemy){
				// only grab enemies that move and face towards the grabber
				if( (actor.getX() > this.getX() && actor.getVelocityX() < 0 && actor.getScaleX() < 0)
						|| (actor.getX() < this.getX() && actor.getVelocityX() > 0 && actor.getScaleX() > 0)){
					grabbed = (BaseEnemy) actor;
					grabbedScale = grabbed.getScaleX();
					grabbed.setVelocityY(0);
					count++;
				}
			}
		}


}
