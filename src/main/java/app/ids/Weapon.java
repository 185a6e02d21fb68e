package app.ids;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.attachments.Attachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

import app.game4.BoardSlot;
import app.game4.SoundManager;
import game.enemy.CharacterActor;

/**
 * A weapon a character holds. Each of the nine weapons is built by forId from its id, which is its
 * level. While held, its hit box is a BoardSlot that follows the weapon's tip.
 */
public abstract class Weapon {
	protected boolean pierces;
	protected boolean twoHanded;
	protected float speed = 1.0F;
	protected float scale = 1.0F;
	private float weight = 1.0F;
	private float length = 40.0F;
	/**
	 * A weapon that was never saved has this durability and counts as unbreakable.
	 */
	private float durability = 1000000.0F;
	private float knockbackX = 400.0F;
	private float knockbackY = 400.0F;
	private boolean active;
	private CharacterActor owner;
	private BoardSlot slot;
	private Attachment attachment;
	private final ParticleEffect trail = new ParticleEffect();
	private final SwingEffect effect = new SwingEffect();

	/**
	 * The sounds of the weapon cutting the air.
	 */
	public static class SwingEffect {
		public void playSwing() {
			SoundManager.getInstance().play("weapon_swing");
		}

		public void playDownSwing() {
			SoundManager.getInstance().play("weapon_swing_down");
		}
	}

	protected Weapon() {
	}

	/**
	 * Builds a new weapon for the id; an id with no weapon gives null.
	 */
	public static Weapon forId(int id) {
		switch (id) {
		case 1:
			return new StickWeapon();
		case 3:
			return new FishboneWeapon();
		case 4:
			return new HoeWeapon();
		case 5:
			return new BambooWeapon();
		case 6:
			return new HammerWeapon();
		case 7:
			return new GoldenStickWeapon();
		case 8:
			return new MetalPipeWeapon();
		case 9:
			return new AxeWeapon();
		case 10:
			return new KerisWeapon();
		default:
			return null;
		}
	}

	public abstract Attachment createAttachment();

	public abstract Array getSubWeapons();

	protected abstract void onHit();

	public abstract String getIconName();

	public abstract String getBigIconName();

	public abstract float getRange();

	public abstract int getType();

	public abstract int getTier();

	public abstract String getName();

	public abstract Vector2 getSize();

	public abstract int getLevel();

	public int getId() {
		return this.getLevel();
	}

	/**
	 * The region sits at x, y on the weapon bone, turned by rotation degrees.
	 */
	protected Attachment buildAttachment(TextureRegion region, float x, float y, float rotation) {
		RegionAttachment sprite = new RegionAttachment("weapon");
		sprite.setRegion(region);
		sprite.setX(x);
		sprite.setY(y);
		sprite.setRotation(rotation);
		sprite.setScaleX(this.scale);
		sprite.setScaleY(this.scale);
		sprite.setWidth(region.getRegionWidth());
		sprite.setHeight(region.getRegionHeight());
		sprite.updateOffset();
		return sprite;
	}

	/**
	 * The attachment is built once and shared by every later call.
	 */
	public Attachment getAttachment() {
		if (this.attachment == null) {
			this.attachment = this.createAttachment();
		}
		return this.attachment;
	}

	protected void setWeight(float weight) {
		this.weight = weight;
	}

	protected void setLength(float length) {
		this.length = length;
	}

	public float getLength() {
		return this.length;
	}

	/**
	 * Heavier weapons hit harder: 10 damage per unit of weight.
	 */
	public float getDamage() {
		return this.weight * 10.0F;
	}

	public void setKnockback(float x, float y) {
		this.knockbackX = x;
		this.knockbackY = y;
	}

	public float getKnockbackFactor() {
		return this.knockbackX / 400.0F;
	}

	public float getDurability() {
		return this.durability;
	}

	public void setDurability(float durability) {
		this.durability = durability;
	}

	/**
	 * Durability below 1000 wears down from this full value.
	 */
	public float getMaxDurability() {
		return 100.0F;
	}

	/**
	 * A hit that lands wears a breakable weapon down by one.
	 */
	public void hit() {
		if (this.durability < 1000.0F) {
			this.durability -= 1.0F;
		}
		this.onHit();
	}

	/**
	 * A worn-out weapon can no longer be used.
	 */
	public boolean isAvailable() {
		return this.durability > 0.0F;
	}

	/**
	 * Ids 1 and 10, which the inventory holds once each, stay in it for good.
	 */
	public boolean isStorable() {
		return this.getId() == 1 || this.getId() == 10;
	}

	public TextureRegion getTextureRegion() {
		return ((RegionAttachment)this.getAttachment()).getRegion();
	}

	/**
	 * A piercing weapon hits up to three bodies in one swing, any other weapon one.
	 */
	public int getMinCount() {
		return 1;
	}

	public int getMaxCount() {
		return this.pierces ? 3 : 1;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public CharacterActor getOwner() {
		return this.owner;
	}

	/**
	 * A new owner gets the weapon's hit box through onEquipped; null lets the weapon go.
	 */
	public void setOwner(CharacterActor owner) {
		this.owner = owner;
		if (owner != null) {
			this.onEquipped(owner);
		}
	}

	/**
	 * Gives the character a hit box the size of this weapon, added to the character's world.
	 */
	public void onEquipped(CharacterActor character) {
		BoardSlot hitbox = new BoardSlot(this);
		Vector2 size = this.getSize();
		hitbox.setBodySize(size.x, size.y);
		character.setWeapon(hitbox);
		if (character.getWorld() != null) {
			character.getWorld().addActor(hitbox);
		}
	}

	public void setSlot(BoardSlot slot) {
		this.slot = slot;
	}

	public BoardSlot getHitbox() {
		return this.slot;
	}

	public SwingEffect getEffect() {
		return this.effect;
	}

	public ParticleEffect getTrail() {
		return this.trail;
	}

	public void update(float delta) {
		this.updateCharge(delta);
	}

	public void updateCharge(float delta) {
	}
}
