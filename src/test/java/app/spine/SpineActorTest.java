/*
 * Checks SpineActor against the small skeleton in the test resources. It covers when completion
 * listeners fire for one-shot and looping animations, that a keyed event reaches the event
 * listener by its name, and lookups of animations and bones by name. Each test loads its own
 * actor, so no state passes between tests.
 */
package app.spine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class SpineActorTest {
    private static SpineActor load() throws Exception {
        File skel = new File(SpineActorTest.class.getResource("/spine/small.skel").toURI());
        // The atlas is empty, and no test draws the actor.
        return new SpineActor(new TextureAtlas(), new FileHandle(skel));
    }

    @Test
    public void nonLoopingAnimationCompletesOnceAndLoopingNever() throws Exception {
        SpineActor actor = load();
        AtomicInteger completed = new AtomicInteger();
        actor.setAnimationWithListener("attack", false, 1f, completed::incrementAndGet);
        // 0.4 s is before "attack" ends and 0.6 s in total is past its end, so the one completion
        // comes on the second step. The further second adds none, because the animation does not
        // loop.
        actor.act(0.4f);
        assertEquals(0, completed.get());
        actor.act(0.2f);
        assertEquals(1, completed.get());
        actor.act(1f);
        assertEquals(1, completed.get());

        actor.setAnimationWithListener("idle", true, 1f, completed::incrementAndGet);
        // Five full seconds of a looping "idle" leave the count at 1, so a loop repeating is not
        // reported as a completion.
        for (int i = 0; i < 5; i++) actor.act(1f);
        assertEquals(1, completed.get());
    }

    @Test
    public void keyedEventReachesListenerByName() throws Exception {
        SpineActor actor = load();
        List<String> names = new ArrayList<>();
        actor.setEventListener(names::add);
        actor.setAnimation("attack", false, 1f);
        // By 0.3 s into "attack", exactly one key has been passed, and it is "step".
        actor.act(0.3f);
        assertEquals(List.of("step"), names);
    }

    @Test
    public void looksUpAnimationsAndBonesByName() throws Exception {
        SpineActor actor = load();
        assertTrue(actor.hasAnimation("idle"));
        assertFalse(actor.hasAnimation("fly"));
        assertEquals("bone_head", actor.findBone("bone_head").getData().getName());
    }
}
