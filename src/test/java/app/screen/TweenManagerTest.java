/*
 * Drives TweenManager by hand through update steps. A one-shot fires once its summed deltas reach
 * its delay, and a tween cancelled by id never fires. A callback that re-adds its own id runs
 * again without disturbing another id.
 */
package app.screen;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class TweenManagerTest {
    @Test
    public void runsCallbackAfterItsDelayAndNotAfterCancel() {
        TweenManager tweens = new TweenManager();
        AtomicInteger ran = new AtomicInteger();
        tweens.addOneShot(1f, ran::incrementAndGet);
        tweens.update(0.6f);
        assertEquals(0, ran.get());
        // 0.6 + 0.6 = 1.2 passes the 1 s delay, so the callback runs on this second step.
        tweens.update(0.6f);
        assertEquals(1, ran.get());

        tweens.addTween(1f, 7, ran::incrementAndGet);
        tweens.requestCancel(7);
        tweens.update(0.1f);
        tweens.update(2f);
        assertEquals(1, ran.get());
    }

    @Test
    public void aCallbackThatAddsItsOwnIdAgainRunsAgainAndLeavesTheOthers() {
        TweenManager tweens = new TweenManager();
        AtomicInteger again = new AtomicInteger();
        AtomicInteger other = new AtomicInteger();
        Runnable[] self = new Runnable[1];
        self[0] = () -> {
            if (again.incrementAndGet() < 2) {
                tweens.addTween(1f, 5, self[0]);
            }
        };
        tweens.addTween(1f, 5, self[0]);
        tweens.addTween(3f, 6, other::incrementAndGet);
        // Id 5 fires after 1.1, re-adds itself, and fires again after 2.2, where the counter stops
        // it at 2. Id 6, set to 3, fires only once the total reaches 4.2.
        tweens.update(1.1f);
        tweens.update(1.1f);
        assertEquals(2, again.get());
        tweens.update(2f);
        assertEquals(1, other.get());
    }
}
