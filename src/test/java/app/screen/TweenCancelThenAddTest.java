package app.screen;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

/** The mummy's roll limit: a cancel asked for before a tween of the same id is added again. */
public class TweenCancelThenAddTest {
    @Test
    public void aTweenAddedAfterACancelOfItsIdStillRuns() {
        TweenManager tweens = new TweenManager();
        AtomicInteger first = new AtomicInteger();
        AtomicInteger second = new AtomicInteger();
        tweens.addTween(1f, 11234, first::incrementAndGet);
        tweens.requestCancel(11234);
        tweens.addTween(1f, 11234, second::incrementAndGet);
        tweens.update(0.5f);
        tweens.update(0.6f);
        assertEquals(0, first.get());
        assertEquals(1, second.get());
    }
}
