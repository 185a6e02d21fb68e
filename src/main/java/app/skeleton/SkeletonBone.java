package app.skeleton;

import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.Skeleton;

/**
 * A skeleton bone whose rotation can be overridden: while an override is set, each world
 * transform uses it in place of the rotation the animation applied. Clearing it gives the bone
 * back to the animation.
 */
public class SkeletonBone extends Bone {

    private boolean rotationOverridden;
    private float rotationOverride;

    public SkeletonBone(BoneData data, Skeleton skeleton, Bone parent) {
        super(data, skeleton, parent);
    }

    public void setRotationOverride(float rotation) {
        rotationOverride = rotation;
        rotationOverridden = true;
    }

    public void clearRotationOverride() {
        rotationOverridden = false;
    }

    @Override
    public void updateWorldTransform(float x, float y, float rotation, float scaleX, float scaleY, float shearX, float shearY) {
        super.updateWorldTransform(x, y, rotationOverridden ? rotationOverride : rotation, scaleX, scaleY, shearX, shearY);
    }
}
