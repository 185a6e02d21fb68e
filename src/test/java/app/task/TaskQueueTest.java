/*
 * Runs report and send-once tasks through a TaskQueue against a registered tracker whose sink logs
 * each call. It then checks the order of that log and that a payload repeated back to back is sent
 * only once. All tasks share one Callback that keeps the last payload between them. The test waits
 * for the final report while idling the main looper, so the tasks are expected to finish
 * asynchronously.
 */
package app.task;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.TrackerRegistry;
import app.tracking.EventSink;
import app.tracking.Tracker;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
    /**
     * Synchronized because the sink appends from whatever thread runs the tasks while the test
     * thread reads the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    /**
     * The single store of the last payload, shared by all six tasks, so each task can see what the
     * task before it left.
     */
    private final Task2.Callback lastPayload = new Task2.Callback() {
        private JSONObject last;

        @Override
        public JSONObject getLastPayload() {
            return last;
        }

        @Override
        public void setLastPayload(JSONObject payload) {
            last = payload;
        }
    };

    @Test
    public void runsTasksInOrderAndSendsARepeatedPayloadOnlyOnce() throws Exception {
        TrackerRegistry.getInstance().add(new Tracker("t1", new EventSink() {
            @Override
            public void report(String event, long timestamp) {
                events.add("report " + event + " @" + timestamp);
            }

            @Override
            public void send(String event, long timestamp) {
                events.add("send " + event + " @" + timestamp);
            }
        }));
        // Registered but not in targets, and its sink is null; by the expected log it receives no
        // call.
        TrackerRegistry.getInstance().add(new Tracker("other", null));
        HashSet<String> targets = new HashSet<>(Collections.singleton("t1"));

        TaskQueue queue = new TaskQueue();
        queue.enqueue(new ReportTask(lastPayload, targets, new JSONObject("{\"a\":1}"), 5));
        queue.enqueue(new SendOnceTask(lastPayload, targets, new JSONObject("{\"b\":{\"x\":1,\"y\":2}}"), 6));
        // the same payload with its keys in another order is a repeat
        queue.enqueue(new SendOnceTask(lastPayload, targets, new JSONObject("{\"b\":{\"y\":2,\"x\":1}}"), 7));
        queue.enqueue(new NoopTask(lastPayload));
        // Equal to the payload at 6, yet the expected log shows it sent. The NoopTask sits between
        // them, whereas 7 came directly after 6 and was dropped.
        queue.enqueue(new SendOnceTask(lastPayload, targets, new JSONObject("{\"b\":{\"x\":1,\"y\":2}}"), 8));
        queue.enqueue(new ReportTask(lastPayload, targets, new JSONObject("{\"end\":true}"), 9));

        // Runs up to 500 rounds of 5 ms each, about 2.5 s, idling the main looper every round
        // until the last report appears.
        for (int i = 0; i < 500 && !events.contains("report {\"end\":true} @9"); i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(List.of("report {\"a\":1} @5", "send {\"b\":{\"x\":1,\"y\":2}} @6",
                "send {\"b\":{\"x\":1,\"y\":2}} @8", "report {\"end\":true} @9"), events);
    }
}
