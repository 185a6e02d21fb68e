package app.ai;

import com.badlogic.gdx.graphics.Color;

/**
 * While enabled, attacks on the owner are refused (the characters check for this effect), and the
 * owner is tinted gold so the player can see it. Disabling or removing it restores the tint.
 */
public class InvincibleEffect extends Behavior {
	private static final Color TINT = new Color(1.0F, 0.85F, 0.3F, 1.0F);

	@Override
	public void update(float dt) {
		if (owner == null) {
			return;
		}
		float alpha = owner.getColor().a;
		owner.setColor(enabled ? TINT : Color.WHITE);
		owner.getColor().a = alpha;
	}

	@Override
	public void onRemove() {
		if (owner != null) {
			float alpha = owner.getColor().a;
			owner.setColor(Color.WHITE);
			owner.getColor().a = alpha;
		}
	}
}
