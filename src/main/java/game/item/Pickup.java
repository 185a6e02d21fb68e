package game.item;

import com.badlogic.gdx.maps.MapProperties;
import com.badlogic.gdx.scenes.scene2d.Actor;

import app.game4.Atlases;
import app.game4.GameSettings;
import app.screen.ImageFactory;
import game.objects.GameObject;

/**
 * An item the hero picks up and carries in the bag: food (1), power drink (3), defense drink (4),
 * banana (5), fruit (6), checkpoint lamp (7), lantern oil (8), warm drink (9), the villager's
 * parcel (13), egg (17), golden food (19), planks (20), the pass card (21) and the certificate
 * (22).
 */
public class Pickup extends GameObject {
	private static final int COUNT = 236;
	private static final String[] REGIONS = new String[COUNT];
	private static final String[] ICONS = new String[COUNT];
	private static final String[][] NAMES = new String[COUNT][];
	private static final String[][] DESCRIPTIONS = new String[COUNT][];
	private static final int[] SELL_PRICES = new int[COUNT];
	private static final int[] UNLOCK_IDS = new int[COUNT];
	private static final String[][] ACTIONS = {{"", ""}, {"Eat", "Makan"}, {"Drink", "Minum"}, {"Use", "Pakai"}};
	private static final int[] ACTION_KINDS = new int[COUNT];

	static {
		item(1, 1, "fish", "food_icon", 0, 0, "Food", "Makanan", "Restores one heart.", "Memulihkan satu nyawa.");
		item(3, 2, "drink_power", "power_icon", 0, 0, "Power Drink", "Jamu Kuat", "Hits harder for a while.", "Pukulan lebih kuat untuk sementara.");
		item(4, 2, "drink_defense", "defense_icon", 0, 0, "Defense Drink", "Jamu Tahan", "Takes less damage for a while.", "Luka lebih sedikit untuk sementara.");
		item(5, 1, "banana", "banana_icon", 5, 0, "Banana", "Pisang", "A ripe banana.", "Pisang yang matang.");
		item(6, 1, "fruit", "fruit_icon", 0, 0, "Fruit", "Buah", "Fresh fruit from the forest.", "Buah segar dari hutan.");
		item(7, 3, "cp_lamp", "check_point", 0, 0, "Checkpoint Lamp", "Lampu Checkpoint", "Continue from the last checkpoint.", "Lanjut dari checkpoint terakhir.");
		item(8, 3, "fuel", "fuel_icon", 0, 0, "Lantern Oil", "Minyak Lentera", "Refills the lantern.", "Mengisi lentera.");
		item(9, 2, "drink_warm", "warm_icon", 0, 0, "Warm Drink", "Wedang Jahe", "Cures a cold.", "Menyembuhkan masuk angin.");
		item(13, 0, "parcel", "parcel_icon", 0, 13, "Parcel", "Bingkisan", "The villager is waiting for it.", "Warga sedang menunggunya.");
		item(17, 1, "egg", "egg_icon", 15, 17, "Egg", "Telur", "Found deep in the cave.", "Ditemukan di dalam gua.");
		item(19, 1, "golden_food", "golden_food_icon", 100, 19, "Golden Food", "Makanan Emas", "A rare treat.", "Hidangan langka.");
		item(20, 0, "planks", "planks_icon", 0, 20, "Planks", "Papan", "Enough wood for a bridge.", "Kayu yang cukup untuk jembatan.");
		item(22, 0, "paper", "paper_icon", 0, 0, "Certificate", "Sertifikat", "For finishing the journey.", "Untuk menyelesaikan perjalanan.");
		item(21, 0, "pass", "pass_b", 0, 21, "Pass Card", "Kartu Pass", "Too precious to store.", "Terlalu berharga untuk disimpan.");
		item(235, 0, "laser_glasses2", "glasses1_icon", 0, 0, "Laser", "Laser", "Bought from the pocong.", "Dibeli dari pocong.");
	}

	private static void item(int id, int actionKind, String region, String icon, int sellPrice, int unlockId, String name, String nameId, String description, String descriptionId) {
		REGIONS[id] = region;
		ACTION_KINDS[id] = actionKind;
		ICONS[id] = icon;
		SELL_PRICES[id] = sellPrice;
		UNLOCK_IDS[id] = unlockId;
		NAMES[id] = new String[] {name, nameId};
		DESCRIPTIONS[id] = new String[] {description, descriptionId};
	}

	private final int id;
	private int checkpointIndex;

	/**
	 * The plain reward pickup: food.
	 */
	public Pickup() {
		this(1);
	}

	protected Pickup(int id) {
		this.id = id;
		this.setBodySize(30.0F, 30.0F);
		Actor image = ImageFactory.atlasImage(Atlases.levelAtlas, REGIONS[id]);
		if (image != null) {
			this.setSize(image.getWidth(), image.getHeight());
			this.setBodySize(image.getWidth(), image.getHeight());
			this.addActor(image);
			image.setPosition(-image.getWidth() / 2.0F, -image.getHeight() / 2.0F);
		}
	}

	/**
	 * Builds the item for the id; a checkpoint lamp placed on a map takes its checkpoint from the
	 * map object's "checkpoint" property. An id with no item gives null.
	 */
	public static Pickup create(int id, MapProperties properties) {
		if (id <= 0 || id >= COUNT || REGIONS[id] == null) {
			return null;
		}
		Pickup pickup = id == 6 ? new Decoy() : id == 22 ? new Certificate() : id == 235 ? new app.pickup.LaserTarget(1) : new Pickup(id);
		if (properties != null) {
			pickup.checkpointIndex = properties.get("checkpoint", 0, Integer.class);
		}
		return pickup;
	}

	@Override
	public int getId() {
		return this.id;
	}

	/**
	 * Each item is its own kind, so the type is the id.
	 */
	@Override
	public int getType() {
		return this.id;
	}

	public String getRegionName() {
		return REGIONS[this.id];
	}

	public String getIconName() {
		return ICONS[this.id];
	}

	/**
	 * The large picture shown in the bag and at the market.
	 */
	public String getImageName() {
		return ICONS[this.id] + "_big";
	}

	/**
	 * The bag's button for using the item (eat, drink or use); empty for items that are only
	 * carried.
	 */
	public String getActionLabel() {
		return ACTIONS[ACTION_KINDS[this.id]][GameSettings.languageTable.getLanguageIndex() == 1 ? 1 : 0];
	}

	public int getCheckpointIndex() {
		return this.checkpointIndex;
	}

	public String getName() {
		return NAMES[this.id][GameSettings.languageTable.getLanguageIndex() == 1 ? 1 : 0];
	}

	public String getDescription() {
		return DESCRIPTIONS[this.id][GameSettings.languageTable.getLanguageIndex() == 1 ? 1 : 0];
	}

	/**
	 * The item's own price at the market; 0 leaves it to the market's price table.
	 */
	public int getSellPrice() {
		return SELL_PRICES[this.id];
	}

	/**
	 * Carrying the item unlocks this id for good; 0 unlocks nothing.
	 */
	public int getUnlockId() {
		return UNLOCK_IDS[this.id];
	}
}
