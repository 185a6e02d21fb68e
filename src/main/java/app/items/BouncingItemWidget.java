/*
 * Animates a shop item's icon on the map. Every second it raises the icon 5 units and then lowers
 * it again through a one-shot on its own timer. It fires a tick event every 0.1 s, and once its
 * 20-second countdown runs out it fires a hit event and destroys itself.
 */
package app.items;

import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import app.events.IdGenerator;
import app.screen.TweenManager;

public class BouncingItemWidget extends ItemWidget {

    public static final int EVENT_TICK = IdGenerator.nextId();
    public static final int EVENT_HIT = IdGenerator.nextId();

    /**
     * Starts at zero, so the first update triggers a bounce at once.
     */
    private float bounceCountdown;
    private float bounceInterval = 1.0f;
    private TweenManager timer = new TweenManager();
    private float hitCountdown = 20.0f;


    public BouncingItemWidget(ShopItem item) {
        super(item);
    }


    private void dip() {
        icon.addAction(Actions.moveBy(0, -5.0f, 0.2f));
    }

    private float tickCountdown;

    @Override
    public void update(float delta) {
        super.update(delta);

        timer.update(delta);

        if ((bounceCountdown -= delta) < 0) {
            bounceCountdown = bounceInterval;
            icon.addAction(Actions.moveBy(0, 5.0f, 0.2f));
            final BouncingItemWidget self = this;
            // The dip is queued 0.21 s out so it starts after the 0.2 s rise, leaving the icon
            // back where it began.
            timer.addOneShot(0.21f, new Runnable() {
                @Override
                public void run() {
                    self.dip();
                }
            });
        }



        if ((hitCountdown -= delta) < 0) {
            fireEvent(EVENT_HIT);
            onHit();
        }

        if((tickCountdown -= delta) < 0) { 
            tickCountdown = 0.1f;
            fireEvent(EVENT_TICK);
        }
    }


    /** The item has done its work: it leaves the map. */
    private void onHit() {
        destroy();
    }
}
