/*
 * Collects candidate points on static level bodies, or reads them from a string. It then picks
 * visible points at random at intervals and fires triggerType with chosenPoint set. act re-rolls
 * on a period set by mode, and each point inside the camera frustum has a 1-in-8 chance per roll.
 * One roll can therefore fire several times, and chosenPoint ends on the last winner. Points build
 * up across calls until clear empties them.
 */
package game.level;

import app.collision.ActorStage;
import app.collision.GameActor;
import app.events.IdGenerator;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class TargetFinder extends GameActor
{
	private Array<Vector2> points = new Array<>();
	private ActorStage world;
	private float pointTimer;
	private Vector2 chosenPoint;
	private OrthographicCamera frustumCamera;
	private int mode;
	private float spawnRadius;
	private float spawnX;
	private float spawnY;
	
	public static final int triggerType = IdGenerator.nextId();
	
	public TargetFinder(float x, float y, float radius, ActorStage world, OrthographicCamera frustumCamera, int mode)
	{
		setCollidable(false);
		setSensor(false);
		setMass(0);
		
		this.mode = mode;
		this.spawnX = x;
		this.spawnY = y;
		this.spawnRadius = radius;
		this.frustumCamera = frustumCamera;
		this.world = world;
	}
	
	/**
	 * Steps down from (x, y) until limit and returns the distance one step past the first sample
	 * inside other, or -1 if none is. A hit on the third sample returns 3 * stepSize.
	 */
	private float scanColumn(GameActor other, float x, float y, float stepSize, float limit)
	{
		float distance = 0;
		boolean hit = false;
		while (distance < limit)
		{
			if (other.containsPoint(x, y))
			{
				hit = true;
			}
			y -= stepSize;
			distance += stepSize;
			if (hit) break;
		}
		
		if (!hit) return -1;
		return distance;
	}
	
	private void addTopPoints(GameActor other)
	{
		float stepSize = 32;
		float startX = other.getLeft() + 32;
		float endX = other.getRight() - 32;
		// The scan starts 64 above the body's top and runs down to this actor's centre y.
		float startY = other.getTop() + 64;
		float scanLength = startY - getCenterY();
		
		// The +16 tolerance keeps a column at endX when the 32-unit spacing lands on it.
		for (float x=startX; x < endX+16; x+= stepSize)
		{
			float distance = scanColumn(other, x, startY, 32, scanLength);
			if (distance > -1)
			{
				// Because distance counts one step past the hit, startY - distance + 32 is the
				// first sampled y inside the body; a distance of 96 gives startY - 64.
				Vector2 point = new Vector2(x, startY - distance + 32);
				points.add(point);
			}
		}
	}
	
	private void addBottomPoints(GameActor other)
	{
		float stepSize = 32;
		float startX = other.getLeft() + 32;
		float endX = other.getRight() - 32;
		float startY = other.getTop();
		for (float x=startX; x < endX+16; x+= stepSize)
		{
			// A column is kept only where nothing in the world is hit 10 units above the top edge.
			if (!world.hitsAny(x, startY + 10, false))
			{
				Vector2 point = new Vector2(x, startY);
				points.add(point);
			}
		}
	}
	
	public Array collectPoints(Array nearbyPlatforms)
	{
		Array levels = world.getStaticBodies();
		for (int i=0; i < levels.size; i++)
		{
			GameActor other = (GameActor)levels.get(i);
			// The true flag makes contains compare by identity, so a body passed in
			// nearbyPlatforms is skipped.
			if (!nearbyPlatforms.contains(other, true))
			{
				if (other.getType() == 0)
				{
					addBottomPoints(other);
				}
				else if (other.getType() == 1)
				{
					addTopPoints(other);
				}
			}
		}
		
		return points;
	}
	
	public Vector2 getChosenPoint()
	{
		return chosenPoint;
	}
	public void parsePoints(String value)
	{
		String[] parsed = value.split(",");
		// Values are x,y pairs: "10,20,30,40" gives (10,20) and (30,40), and an odd trailing value
		// is ignored.
		for (int i=0; i < parsed.length / 2; i++)
		{
			int x = Integer.parseInt(parsed[i * 2]);
			int y = Integer.parseInt(parsed[i * 2 + 1]);
			points.add(new Vector2(x, y));
		}
	}
	
	@Override
	public void act(float delta)
	{
		super.act(delta);
		
		pointTimer -= delta;
		if (pointTimer < 0)
		{
			// A mode of 0 or below leaves the timer negative, so the points are rolled on every
			// frame.
			if (mode == 1) pointTimer = 0.2f;
			else if (mode == 2) pointTimer = 0.15f;
			else if (mode == 3) pointTimer = 0.1f;
			else if (mode >= 4) pointTimer = 0.05f;

			for (Vector2 point : points)
			{
				if (frustumCamera.frustum.pointInFrustum(point.x, point.y, 0))
				{
					// The bounds of random(0, 7) are inclusive, which gives each visible point a
					// 1-in-8 chance per roll.
					if (MathUtils.random(0, 7) == 0)
					{
						chosenPoint = point;
						fireEvent(triggerType);
					}
				}
			}
		}
	}
	
	@Override
	public void clear()
	{
		points.clear();
	}
}
