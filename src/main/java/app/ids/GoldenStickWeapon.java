/*
 * Defines a two-handed weapon variant with a base weight that is raised when a Hero equips it. It
 * returns fixed attachment, icon and stat values and has no fragment pieces.
 */
package app.ids;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

import app.game4.Atlases;
import app.game4.GameSettings;

import game.enemy.CharacterActor;
import game.enemy.Hero;

import com.esotericsoftware.spine.attachments.Attachment;

public class GoldenStickWeapon extends Weapon {
	protected GoldenStickWeapon() {
		this.setWeight(1.7F);
		this.twoHanded = true;
	}

	@Override
	public void onEquipped(CharacterActor character) {
		// The base equip handling runs first, and the Hero check then overrides the weight. For
		// example, other characters keep 1.7 while a Hero sets it to 3.0. Nothing here sets it
		// back, so the same instance stays at 3.0 once a Hero has equipped it.
		super.onEquipped(character);
		if (character instanceof Hero) {
			this.setWeight(3.0F);
		}

	}

	@Override
	public Attachment createAttachment() {
		return this.buildAttachment(Atlases.levelAtlas.findRegion("stick_gold_attachment"), 27.8F, 0.54F, 270.0F);
	}

	@Override
	public Array getSubWeapons() {
		return null;
	}

	@Override
	protected void onHit() {
	}

	@Override
	public String getIconName() {
		return "stick_gold_icon";
	}

	@Override
	public String getBigIconName() {
		return "stick_gold_big";
	}

	@Override
	public float getRange() {
		return 60.0F;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getTier() {
		return 2;
	}

	@Override
	public String getName() {
		return GameSettings.languageTable.getLanguageIndex() == 1 ? "Tongkat Emas" : "Golden Stick";
	}

	@Override
	public Vector2 getSize() {
		return new Vector2(40.0F, 40.0F);
	}

	@Override
	public int getLevel() {
		return 7;
	}
}
