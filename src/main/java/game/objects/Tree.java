package game.objects;

/**
 * A young tree that can be knocked down once; monkeys climb the tall ones.
 */
public class Tree extends GameObject {
	private boolean choppable = true;

	public boolean isChoppable() {
		return this.choppable;
	}

	public void setChoppable(boolean choppable) {
		this.choppable = choppable;
	}
}
