/*
 * Draws an aquarium frame and animates it: each act call may spawn a pooled bubble near the
 * bottom, then moves all live bubbles upward and recycles one that has passed the top. onAdded
 * adds two fish that share one swim area, then pre-runs about a second of frames so the tank
 * already looks alive when first shown.
 */
package app.decor;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;

import java.util.Iterator;

import app.game4.Atlases;
import app.screen.ImageFactory;

public class Aquarium extends SceneElement
{
    private class Bubble extends Image
    {
        public float driftSpeed;

        public float riseSpeed;

        private Bubble()
        {
            super(Atlases.levelAtlas.findRegion("bubble"));
        }
    }

    /**
     * Starts at zero, so the first act call spawns a bubble at once.
     */
    private float spawnTimer;

    private Pool bubblePool = new Pool() {
        @Override
        protected Object newObject()
        {
            return new Bubble();            
        }
    };

    private Array bubbles = new Array();

    protected Aquarium()
    {
        Actor frame = ImageFactory.image("images/aquarium.png");        
        setSize(frame.getWidth(), frame.getHeight());

        frame.setX(-frame.getWidth()/2);
        frame.setY(-frame.getHeight()/2);
        addActor(frame);
    }

    @Override
    public void act(float delta)
    {
        super.act(delta);

        if ((spawnTimer -= delta) < 0) {
            spawnTimer = MathUtils.random(0.1f, 0.2f);

            // add a bubble
            Bubble bubble = (Bubble) bubblePool.obtain();
            float spawnX = MathUtils.random(-2f, 2f);
            bubble.setPosition(-32 + spawnX, -2);
            addActor(bubble);

            bubble.setScale(MathUtils.random(1.0f, 1.5f));
            bubble.riseSpeed = MathUtils.random(20, 25);
            // Drift takes the sign of the spawn jitter, so bubbles born right of x = -32 drift
            // right and those born left drift left.
            if (spawnX > 0) {
                bubble.driftSpeed = MathUtils.random(0f, 4f);
            }
            else if (spawnX < 0)  {
                bubble.driftSpeed = -MathUtils.random(0f, 4f);
            }
            float alpha = MathUtils.random(0.5f, 0.9f);
            // Starts fully transparent and fades to the random alpha over 0.2 s.
            bubble.getColor().a = 0;
            bubble.addAction(Actions.alpha(alpha, 0.2f));
            bubbles.add(bubble);
        }

        // move bubbles up; at most one leaving bubble is recycled per frame
        for (Iterator it = bubbles.iterator(); it.hasNext();) {
            Bubble bubble = (Bubble) it.next();

            bubble.setX(bubble.getX() + bubble.driftSpeed * delta);
            bubble.setY(bubble.getY() + bubble.riseSpeed * delta);

            if (bubble.getTop() > 48) {
                bubbles.removeValue(bubble, true);
                bubble.remove();
                bubblePool.free(bubble);
                break;
            }
        }
    }

    @Override
    public void onAdded()
    {
        super.onAdded();
        
        // An 86 by 51 area centred at (0, 23) spans x -43..43 and y -2.5..48.5; both fish share it
        // and start at its centre.
        Rectangle bound = new Rectangle(0,0,86,51);
        bound.setCenter(0, 23);
        Fish firstFish = new Fish(bound);
        firstFish.setPosition(0, 23);
        addActor(firstFish);
        Fish secondFish = new Fish(bound);
        secondFish.setPosition(0, 23);
        addActor(secondFish);

        // pre-run the simulation so bubbles are already visible
        for (int i=0; i<60; i++) {
            // 60 steps of 0.016 s simulate 0.96 s, which moves the fish as well as the bubbles.
            act(0.016f);
        }
    }

    @Override
    public int getType()
    {
        // Matches the number createByType maps to Aquarium.
        return 5;
    }
}
