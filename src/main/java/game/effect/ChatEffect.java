package game.effect;

import app.equipment.Shield;
import app.game4.GameSettings;
import app.items.FlagEquipment;
import app.items.Slingshot;

/**
 * A piece of equipment the hero carries: the lantern (1), the wooden shield (7), the slingshot (8),
 * the diving gear (9) and Kes's gift (10). Its value runs from 0 to 1 (the lantern's charge, the
 * shield's condition) and is what the inventory saves.
 */
public class ChatEffect {
	private static final String[] ICONS = {null, "lantern_icon", null, null, null, null, null, "shield_wood_icon", "slingshot_icon", "o2_tank_icon", "kes_gift_icon"};
	private static final String[] IMAGES = {null, "lantern", null, null, null, null, null, "shield_wood", "slingshot", "o2_tank", "kes_gift"};
	private static final String[][] TITLES = {null, {"Lantern", "Lentera"}, null, null, null, null, null, {"Wooden Shield", "Perisai Kayu"}, {"Slingshot", "Ketapel"}, {"Diving Gear", "Alat Selam"}, {"Gift from Kes", "Hadiah dari Kes"}};
	private static final String[][] DESCRIPTIONS = {null, {"Lights up dark places while it has charge.", "Menerangi tempat gelap selama masih ada isinya."}, null, null, null, null, null, {"Blocks attacks from the front until it breaks.", "Menahan serangan dari depan sampai rusak."}, {"Shoots stones at far targets.", "Menembakkan batu ke sasaran jauh."}, {"Lets you dive under water.", "Membuatmu bisa menyelam."}, {"A gift from Kes.", "Hadiah dari Kes."}};

	private final int id;
	protected float durability;

	protected ChatEffect(int id, float durability) {
		this.id = id;
		this.durability = durability;
	}

	/**
	 * Builds the equipment for the id with the given value; an id with no equipment gives null.
	 */
	public static ChatEffect create(int id, float durability) {
		switch (id) {
		case 1:
			return new FlagEquipment(durability);
		case 7:
			return new Shield(durability);
		case 8:
			return new Slingshot(durability);
		case 9:
		case 10:
			return new Passive(id, durability);
		default:
			return null;
		}
	}

	public int getId() {
		return this.id;
	}

	/**
	 * Each piece is its own kind, so the type is the id.
	 */
	public int getType() {
		return this.id;
	}

	public String getIconName() {
		return ICONS[this.id];
	}

	public String getImageName() {
		return IMAGES[this.id];
	}

	public float getDurability() {
		return this.durability;
	}

	/**
	 * Only equipment that wears down can break.
	 */
	public boolean isBroken() {
		return this instanceof Repairable && this.getDurability() <= 0.0F;
	}

	public String getTitle() {
		return TITLES[this.id][GameSettings.languageTable.getLanguageIndex() == 1 ? 1 : 0];
	}

	public String getDescription() {
		return DESCRIPTIONS[this.id][GameSettings.languageTable.getLanguageIndex() == 1 ? 1 : 0];
	}
}
