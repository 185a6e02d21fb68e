package gdx;

import app.skeleton.SkeletonBone;

import com.badlogic.gdx.utils.Array;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.IkConstraint;
import com.esotericsoftware.spine.PathConstraint;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.Slot;
import com.esotericsoftware.spine.TransformConstraint;

/**
 * The skeleton a SpineActor poses: its bones are SkeletonBones, so any bone found in it can take
 * a rotation override. The runtime builds plain bones, so they are built again here, and the
 * slots and constraints on them.
 */
public class Chunk extends Skeleton {

    public Chunk(SkeletonData data) {
        // Built as a copy: the runtime's own constructor looks bones up before they are rebuilt.
        super(new Skeleton(data));
        Array<Bone> bones = getBones();
        for (int i = 0; i < bones.size; i++) {
            BoneData boneData = bones.get(i).getData();
            Bone parent = boneData.getParent() == null ? null : bones.get(boneData.getParent().getIndex());
            Bone bone = new SkeletonBone(boneData, this, parent);
            if (parent != null) parent.getChildren().add(bone);
            bones.set(i, bone);
        }
        Array<Slot> slots = getSlots();
        for (int i = 0; i < slots.size; i++) {
            slots.set(i, new Slot(slots.get(i), bones.get(slots.get(i).getData().getBoneData().getIndex())));
        }
        getDrawOrder().clear();
        getDrawOrder().addAll(slots);
        Array<IkConstraint> ikConstraints = getIkConstraints();
        for (int i = 0; i < ikConstraints.size; i++) ikConstraints.set(i, new IkConstraint(ikConstraints.get(i), this));
        Array<TransformConstraint> transformConstraints = getTransformConstraints();
        for (int i = 0; i < transformConstraints.size; i++) transformConstraints.set(i, new TransformConstraint(transformConstraints.get(i), this));
        Array<PathConstraint> pathConstraints = getPathConstraints();
        for (int i = 0; i < pathConstraints.size; i++) pathConstraints.set(i, new PathConstraint(pathConstraints.get(i), this));
        updateCache();
    }

    @Override
    public SkeletonBone findBone(String boneName) {
        return (SkeletonBone) super.findBone(boneName);
    }
}
