/*
 * Renders quicksand and holds actors that fall into it. The constructor builds a group of ground
 * tiles, a nine-patch sand body, two mirrored corners and rows of sand tiles. The sand rows sink
 * and fade each frame, then restart higher up. onOverlap captures actors that are falling below
 * the top edge. captureActor saves each one's gravity scale and drag, stops it, and tells the
 * screen. Each frame, update pulls riders down at 20 units per second with gravity off. It
 * releases them when they climb out, reach the bottom, or sink past the knock-out depth.
 * releaseActor restores the saved values.
 */
package app.game;

import app.collision.GameActor;

import app.game4.Atlases;

import app.screen.ImageFactory;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import game.enemy.CharacterActor;
import game.enemy.Hero;
import game.level.LevelScreen;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Sandy ground that slowly swallows actors falling into it.
 */

public class QuicksandGround extends GameActor {

    /**
     * Actors currently held in the sand. An actor is in this list exactly when it also has entries
     * in savedSpeeds and savedDrags.
     */
    private final Array riders = new Array();
    /**
     * Reused each frame to collect the actors to release, so update does not allocate a new list.
     */
    private final Array removals = new Array();
    private final Map savedSpeeds = new HashMap();
    private final Map savedDrags = new HashMap();
    private float surfaceY;
    /**
     * Vertical gap in units between sand rows. It also sets the row count: ceil(64 / 20) = 4.
     */
    private float scrollSpeed = 20;

    private AssetManager assets;
    private Array tileGroups = new Array();
    /**
     * Height where a row that has sunk below the surface starts again. With the default spacing it
     * is 80 above the surface.
     */
    private float bottomY;

    private LevelScreen screen;

    public QuicksandGround(LevelScreen parentScreen, float width, float height, AssetManager am) {
        setTransform(false);
        // convenience for loading art
        this.assets = am;
        this.screen = parentScreen;
        setCollidable(false);
        setDynamic(false);
        setGravityScale(0);

        setSize(width, height);
        
        buildGround();

        Actor quicksand = new Image(new NinePatch(Atlases.levelAtlas.findRegion("quicksand"), 6, 6, 6, 28));
        quicksand.setWidth(getWidth());
        // The actor's position is its center, so -width/2 puts the child's left edge at the
        // actor's left edge. The nine-patch's top sits 4 below the actor's top.
        quicksand.setX(-quicksand.getWidth() / 2);
        quicksand.setY(getHeight() / 2 - quicksand.getHeight() - 4);
        addActor(quicksand);

        // top left corner
        Actor cornerTile = ImageFactory.atlasImage(Atlases.levelAtlas, "quicksand_corner");
        cornerTile.setY(getHeight() / 2 - 64);
        cornerTile.setX(-getWidth() / 2 - 2);
        addActor(cornerTile);

        // top right corner
        Actor cornerTileFlipped = ImageFactory.atlasImage(Atlases.levelAtlas, "quicksand_corner");
        // A scale of -1 mirrors the image leftward from its x. Placing it at the right edge plus 2
        // therefore mirrors the left corner.
        cornerTileFlipped.setScaleX(-1f);
        cornerTileFlipped.setY(getHeight() / 2 - 64);
        cornerTileFlipped.setX(getWidth() / 2 + 2);
        addActor(cornerTileFlipped);

        // offset the scrolling tiles to the top of the ground
        surfaceY = getHeight() / 2 - 96;
        
        buildSandTiles();
    }
    
    private void buildSandTiles() {
    	// rows of sand tiles that scroll down and get recycled
        int sandTilesLong = (int) Math.ceil(getWidth() / 64f);
        // For example, width 200 gives ceil(3.125) = 4 tiles per row: quicksand_a, quicksand_b,
        // quicksand_b, quicksand_c. A width of 64 or less gives one tile, which is only
        // quicksand_a.
        int sandMaxTiles = (int) Math.ceil(64f / scrollSpeed);
    	
        // row
        for (int rowPos = 0; rowPos < sandMaxTiles; rowPos++) {
        	Group sandRow = new Group();
        	sandRow.setTransform(false);
	        float startX = 0;
	        // column
	        for (int i = 0; i < sandTilesLong; i++) {
	        	Actor sandTile;
	        	if (i == 0) {
	        		sandTile = ImageFactory.atlasImage(Atlases.levelAtlas, "quicksand_a");
	        		// right edge aligned to the end of the first slot
	        		sandTile.setX(startX + 64f, 16);
	        	} else if (i == sandTilesLong - 1) {
	        		sandTile = ImageFactory.atlasImage(Atlases.levelAtlas, "quicksand_c");
	        		sandTile.setX(startX);
	        	} else {
	        		sandTile = ImageFactory.atlasImage(Atlases.levelAtlas, "quicksand_b");
	        		sandTile.setX(startX);
	        	}
	        	startX += 64f;
	        	sandRow.addActor(sandTile);
	            
	        }
	        
	        sandRow.setX(-getWidth() / 2);
	        // stack rows upward from the surface
	        sandRow.setY(surfaceY + (scrollSpeed * rowPos));
	        addActor(sandRow);
	        tileGroups.add(sandRow);
        }
        // position that recycled rows restart from
        bottomY = surfaceY + scrollSpeed * sandMaxTiles;
    }

    private void buildGround() {
        float heightOfTiles = getHeight() / 64f;
        float widthOfTiles = getWidth() / 64f;
        // all the tiles in one Group for fewer items in scene graph
    	Group floorGroup = new Group();
    	floorGroup.setTransform(false);
        // The loop bounds are fractional, so a partial tile rounds up. Width 200 gives 3.125 and
        // four columns, filling 256 units.
        for (int x = 0; x < widthOfTiles; x++) {
            for (int y = 0; y < heightOfTiles; y++) {
                Rectangle dim = new Rectangle(64, 64, 64, 64);
                // Every tile is the 64x64 region at (64, 64) of the same texture. loadRegion loads
                // the texture synchronously the first time it is needed.
                TextureRegion tr = loadRegion("tiled/tile_stage_9.png", dim);
                tr.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
                Actor floor = new Image(tr);
                floorGroup.addActor(floor);
                floor.setX(x * 64);
                floor.setY(y * 64);

            }
        }

        addActor(floorGroup);
        floorGroup.setX(-getWidth() / 2);
        // The ground group's lowest tile starts 64 below the actor's bottom edge.
        floorGroup.setY(-getHeight() / 2 - 64);
    }

    private TextureRegion loadRegion(String imagePath, Rectangle dim) {
        if (!assets.isLoaded(imagePath)) {
            assets.load(imagePath, Texture.class);
            assets.finishLoading();
        }
        Texture t = assets.get(imagePath, Texture.class);
        return new TextureRegion(t, (int) dim.x, (int) dim.y, (int) dim.width, (int) dim.height);
    }

    private void bounceOffEdge(GameActor ga) {
        // Actors within 20 of either edge get a push of 20 units per second back toward the
        // middle. update zeroes horizontal speed just before calling this, so the push takes
        // effect.
        if (ga.getLeft() < getLeft() + 20) {
            ga.setVelocityX(20);
        } else if (ga.getRight() > getRight() - 20) {
            ga.setVelocityX(-20);
        }
    }

    private void sinkTiles(float time) {
    	for (Object obj : tileGroups) {
    		Actor tile = (Actor)obj;
    		tile.setY(tile.getY() - 10 * time);
    		// fade out as it approaches threshold
    		if (tile.getY() < surfaceY + 40 && tile.getActions().size == 0) {
    			tile.addAction(Actions.fadeOut(1f));
    		}
    		
    		// Rows move down at 10 units per second, so a row needs 4 seconds to go from 40 above
    		// the surface to below it. It then jumps to bottomY at alpha 0 and fades back in.
    		if (tile.getY() < surfaceY) {
    			// recycle to the top
                tile.setY(bottomY);
                tile.clearActions();
                tile.getColor().a = 0f;
                tile.addAction(Actions.fadeIn(1f));
    		}
    	}

    }

    private void releaseActor(GameActor ga) {
        // update can queue the same actor twice, for example when it reaches the bottom and passes
        // the knock-out depth in the same frame. This guard makes the second call do nothing.
        if (!riders.contains(ga, true)) {
            return;
        }
        riders.removeValue(ga, true);
        // set back to original
        float savedSpeed = ((Float) savedSpeeds.get(ga)).floatValue();
        savedSpeeds.remove(ga);
        ga.setGravityScale(savedSpeed);
        // restore original drag
        float savedDrag = ((Float) savedDrags.get(ga)).floatValue();
        savedDrags.remove(ga);
        ga.setDrag(savedDrag);
        if (ga instanceof CharacterActor) {
            ((CharacterActor) ga).stun(0);
            ((CharacterActor) ga).setSanded(false, this);
            if (ga instanceof Hero) {
                ((Hero) ga).setHoldTarget(false, this);
            } else {
                ((CharacterActor) ga).setHoldTarget(false, this);
            }
        }
    }

    private void captureActor(GameActor ga) {

        // Dead characters and actors already held are ignored, because the overlap is reported
        // again on later frames.
        if (ga instanceof CharacterActor && ((CharacterActor) ga).isDead()) {
            return;
        }
        if (riders.contains(ga, true)) {
            return;
        }
        riders.add(ga);
        // The actor's original gravity scale and drag are stored so that release can put them
        // back.
        savedSpeeds.put(ga, ga.getGravityScale());
        savedDrags.put(ga, ga.getDrag());
        ga.setVelocity(0, 0);
        if (ga instanceof CharacterActor) {
            ((CharacterActor) ga).setHoldTarget(true, this);
            ((CharacterActor) ga).setSanded(true, this);
        }
        screen.spawnParticles(10, ga.getX(), ga.getBottom(), 0, 1.0f, ga.getZIndex() + 1, 1.0f);
        screen.onSandCaught(this, ga);
    }

    @Override
    public void update(float time) {
        super.update(time);
        sinkTiles(time);

        Array toRelease = removals;
        toRelease.clear();
        Iterator it = riders.iterator();
        while (it.hasNext()) {
            GameActor ga = (GameActor) it.next();
            // Keeps the sand drawn above every held actor by setting its own z index to one above
            // the highest rider.
            if (ga.getZIndex() > getZIndex()) {
                setZIndex(ga.getZIndex() + 1);
            }
            // An actor is released when its bottom is within 4 of the top while it moves up, or
            // within 2 of the sand's bottom. Otherwise it keeps sinking at a fixed 20 units per
            // second.
            if (getTop() - ga.getBottom() < 4 && ga.getVelocityY() > 0) {
                // climbing ?
                toRelease.add(ga);
            } else if (ga.getBottom() < getBottom() + 2) {
                toRelease.add(ga);
            } else {

                if (ga instanceof CharacterActor) {
                    ((CharacterActor) ga).stun(1.0f);

                }
                // cancel gravity
                ga.setGravityScale(0f);
                ga.setVelocityY(-20);
                // reset horizontal velocity
                ga.setVelocityX(0);
                bounceOffEdge(ga);
            }
            // A character whose bottom is more than 90 below the top is knocked out and released.
            // Its horizontal scale is set to -1 if it is left of the sand's center, and to 1
            // otherwise.
            if (getTop() - ga.getBottom() > 90 && ga instanceof CharacterActor) {
                // knock-out point
                ((CharacterActor) ga).resetAfterKnockout();
                if (ga.getX() < getX()) {
                    ga.setScaleX(-1f);
                } else {
                    ga.setScaleX(1f);
                }
                toRelease.add(ga);
            }
        }
        it = removals.iterator();
        while (it.hasNext()) {
            // must use different list because it cannot be modified in one place
            releaseActor((GameActor) it.next());
        }
        
    }

    @Override
    public void onOverlap(GameActor otherActor) {
        super.onOverlap(otherActor);
        // Only actors moving down whose bottom is more than 2 below the top are captured. For
        // example, a top of 300 captures a falling actor whose bottom is at 297.
        if (otherActor.getVelocityY() < 0 && getTop() - otherActor.getBottom() > 2) {
            captureActor(otherActor);

        }
    }
}
