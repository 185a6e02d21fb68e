/*
 * Keeps a small set of FogCloud sprites drifting left across a rectangular region. Each update
 * checks whether a camera-sized rectangle centred on the camera overlaps the region. While it
 * overlaps, clouds that leave the view on one side are re-randomised and placed back on the other
 * side. While it doesn't, clouds outside the horizontal view are hidden and nothing respawns. The
 * density chosen at construction sets how many clouds exist.
 */
package app.game4;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import game.level.FogCloud;

import java.util.Iterator;

public class CloudLayer {
  private final Array sprites = new Array();
  private final Rectangle bounds;
  private final Rectangle cameraRect = new Rectangle();
  private final int density;
  private float width;
  private float height;
  
  public CloudLayer(Rectangle bounds, int density, float width, float height) {
    this.density = density;
    this.bounds = new Rectangle(bounds);
    
    init(width, height);
  }
  
  /**
   * Reports true when no cloud is visible, including when the list is empty.
   */
  private boolean allHidden() { boolean result = true;
    Iterator iterator = sprites.iterator();
    while (iterator.hasNext()) {
      FogCloud sprite = (FogCloud)iterator.next();
      if (sprite.isVisible()) {
        return false;
      }
    }
    
    return result;
  }
  
  /**
   * The test rectangle uses the stored width and height without the camera zoom.
   */
  private boolean overlapsCamera(OrthographicCamera camera) {
    cameraRect.setSize(width, height);
    cameraRect.setCenter(camera.position.x, camera.position.y);
    return bounds.overlaps(cameraRect);
  }
  
 
  
  public Rectangle getBounds() {
    return bounds;
  }
  
  public Array getSprites() {
    return sprites;
  }
  
  public void update(float deltaTime, OrthographicCamera camera) {
    boolean isVisible = overlapsCamera(camera);
    // Off-screen layer: skip all work once every cloud is hidden, otherwise hide clouds wholly
    // outside the zoomed view. Drifting then still runs below.
    if (!isVisible) {
      if (allHidden()) {
        return;
      }
      float cameraLeft = camera.position.x - camera.zoom * width / 2.0F;
      float cameraRight = camera.position.x + camera.zoom * width / 2.0F;
      
      Iterator it = sprites.iterator();
      while (it.hasNext()) {
        FogCloud fog = (FogCloud)it.next();
        if (fog.getX() - fog.visibleWidth / 2.0F > cameraRight) {
          fog.setVisible(false);
        }
        else if (fog.getX() + fog.visibleWidth / 2.0F < cameraLeft) {
          fog.setVisible(false);
        }
      }
    }
    
    float floatCameraLeft = camera.position.x - camera.zoom * width / 2.0F;
    float floatCameraRight = camera.position.x + width * camera.zoom / 2.0F;
    float floatCameraBottom = camera.position.y - camera.zoom * height / 2.0F;
    // Clouds more than 350 beyond the view's right edge count as out of range on that side.
    float ringDistance = floatCameraRight + 350.0F;
    float ringHeightStart = floatCameraBottom + 100.0F;
    // Respawned clouds get a Y between 100 and 500 above the view's bottom edge.
    float ringHeightEnd = ringHeightStart + 400.0F;
    
    Iterator it = sprites.iterator();
    while (it.hasNext()) {
      FogCloud fog = (FogCloud)it.next();
      
      fog.setX(fog.getX() - fog.driftSpeed * deltaTime);
      
      // A cloud more than 100 past the left edge is hidden. If the layer is in view, it is
      // re-randomised and placed past the right edge. For example, with right edge 800 and
      // visibleWidth 200, the new x lands in 900..1200.
      if (fog.getX() + fog.visibleWidth / 2.0F < floatCameraLeft - 100.0F) {
        fog.setVisible(false);
        if (isVisible) {
          fog.setVisible(true);
          fog.randomizeFog();
          float newX = floatCameraRight + fog.visibleWidth / 2.0F + MathUtils.random(0, 300);
          fog.setX(newX);
          float newY = MathUtils.random(ringHeightStart, ringHeightEnd);
          fog.setY(newY);
        }
      }
      else if (fog.getX() > ringDistance + fog.visibleWidth / 2.0F) {
        fog.setVisible(false);
        if (isVisible) {
          fog.setVisible(true);
          fog.randomizeFog();
          float placementX = floatCameraLeft - fog.visibleWidth / 2.0F;
          placementX -= MathUtils.random(0, 10);
          fog.setX(placementX);
        }
      }
    }
  }
  
  private void init(float width, float height) {
    this.width = width;
    this.height = height;
    
    int spriteCount = 3;
    
    // Maps density to a cloud count: 1 gives 3, 2 gives 4, 3 or any value below 4 (including 0 or
    // negatives) gives 5, and 4 or more gives 6.
    if (density == 1) {
      spriteCount = 3;
    } else if (density == 2) {
      spriteCount = 4;
    } else if ((density == 3) || (density < 4)) {
      spriteCount = 5;
    } else {
      spriteCount = 6;
    }
    
    for (int i = 0; i < spriteCount; i++) {
      FogCloud fog = new FogCloud();
      fog.randomizeFog();
      sprites.add(fog);
    }
  }
}
