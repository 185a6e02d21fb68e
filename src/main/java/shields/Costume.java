package shields;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import app.game4.Atlases;
import app.game4.SoundManager;
import app.collision.GameActor;

/**
 * A shield worn on a character's shield bone. Its condition runs from 1 (new) to 0; each blocked
 * hit wears it by the damage over its strength, and a hit it cannot take shatters it.
 */
public class Costume {
	private final String regionName;
	private final Group actor = new Group();
	private RegionAttachment frontAttachment;
	private RegionAttachment sideAttachment;
	private GameActor owner;
	private float condition;
	private int seed;
	protected float strength = 10.0F;
	protected float absorption = 0.75F;

	/**
	 * The monster's shield, new.
	 */
	public Costume() {
		this("shield_monster_attachment", 1.0F);
	}

	public Costume(String regionName, float condition) {
		this.regionName = regionName;
		this.condition = condition;
	}

	public Actor getActor() {
		return this.actor;
	}

	public GameActor getOwner() {
		return this.owner;
	}

	public void setOwner(GameActor owner) {
		this.owner = owner;
	}

	public RegionAttachment getFrontAttachment() {
		if (this.frontAttachment == null) {
			this.frontAttachment = this.buildAttachment("shield", 0.0F);
		}
		return this.frontAttachment;
	}

	public RegionAttachment getSideAttachment() {
		if (this.sideAttachment == null) {
			this.sideAttachment = this.buildAttachment("shield_side", 90.0F);
		}
		return this.sideAttachment;
	}

	private RegionAttachment buildAttachment(String name, float rotation) {
		RegionAttachment sprite = new RegionAttachment(name);
		sprite.setRegion(Atlases.levelAtlas.findRegion(this.regionName));
		sprite.setRotation(rotation);
		sprite.setWidth(sprite.getRegion().getRegionWidth());
		sprite.setHeight(sprite.getRegion().getRegionHeight());
		sprite.updateOffset();
		return sprite;
	}

	/**
	 * The share of a blocked hit's damage the shield keeps from its wearer.
	 */
	public float getAbsorption() {
		return this.absorption;
	}

	/**
	 * Wears the shield by the hit; false when the hit breaks it.
	 */
	public boolean absorb(float damage) {
		this.condition -= damage / this.strength;
		if (this.condition <= 0.0F) {
			this.condition = 0.0F;
			return false;
		}
		return true;
	}

	public void onBlock() {
		SoundManager.getInstance().play("shield_block");
	}

	public void shatter() {
		this.condition = 0.0F;
		SoundManager.getInstance().play("shield_break");
	}

	public float getWearRatio() {
		return this.condition;
	}

	/**
	 * Restores the condition by amount, up to new.
	 */
	public void repair(float amount) {
		this.condition = Math.min(1.0F, this.condition + amount);
	}

	public int getSeed() {
		return this.seed;
	}

	public void setSeed(int seed) {
		this.seed = seed;
	}
}
