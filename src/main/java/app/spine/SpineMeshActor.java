/*
 * Draws a Spine skeleton through one static PolygonSpriteBatch shared by all instances instead of
 * the caller's batch; init must run before any instance is built.
 */
package app.spine;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import com.esotericsoftware.spine.SkeletonData;

public class SpineMeshActor extends SpineActor {

    private static PolygonSpriteBatch meshBatch;

    public static void init() {
        if (meshBatch != null) {
            meshBatch.dispose();
        }
        meshBatch = new PolygonSpriteBatch();
    }

    @Override
    protected void drawSkeleton(Batch batch, float parentAlpha) {
        // Copies the caller's matrices and tint so the mesh draw lands where the caller's batch
        // would have drawn; that batch is then ended, flushing pending draws, and restarted, so it
        // must be drawing on entry.
        meshBatch.getProjectionMatrix().set(batch.getProjectionMatrix());
        meshBatch.getTransformMatrix().set(batch.getTransformMatrix());
        meshBatch.setColor(batch.getColor());

        batch.end();
        meshBatch.begin();

        renderer.draw(meshBatch, skeleton);

        meshBatch.end();
        batch.begin();
    }

    @Override
    protected void setSkeletonData(SkeletonData skeletonData) {
        super.setSkeletonData(skeletonData);
        if (meshBatch == null) {
            throw new Error("Please init SpineAnimationMesh first: SpineAnimationMesh.init()");
        }
    }

    public SpineMeshActor(FileHandle atlas, FileHandle skel){super(atlas, skel);}


    public SpineMeshActor(TextureAtlas atlas, FileHandle skel) {
        super(atlas, skel);
    }
}
