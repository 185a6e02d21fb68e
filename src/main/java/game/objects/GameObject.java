package game.objects;

import app.collision.GameActor;

/**
 * A loose object in a level that the hero can collect: pickups, weapon bubbles and enemy drops.
 * Catch areas pull them until they are collected.
 */
public class GameObject extends GameActor {
	private boolean collected;

	public boolean isPullable() {
		return !this.collected;
	}

	/**
	 * Takes the object out of the level once it has been collected.
	 */
	public void consume() {
		this.collected = true;
		this.destroy();
	}

	public boolean isCollected() {
		return this.collected;
	}

	/**
	 * An object that is not interactable cannot be touched, so it cannot be taken.
	 */
	public void setInteractable(boolean interactable) {
		this.setCollidable(interactable);
	}
}
