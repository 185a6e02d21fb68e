/*
 * Checks that ExceptionHandlingSink hands writes to its delegate until the delegate throws, and
 * then gives the first IOException to its callback just once over later writes and a flush. The
 * delegate forwards to a Buffer until a flag makes its write throw.
 */
package sink;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okio.Buffer;
import okio.ForwardingSink;

import org.junit.Test;

public class ExceptionHandlingSinkTest {
    @Test
    public void passesWritesThroughAndReportsTheFirstFailureOnce() throws Exception {
        Buffer target = new Buffer();
        // A one-element array lets the anonymous sink read the flag the test sets later.
        boolean[] broken = {false};
        ForwardingSink delegate = new ForwardingSink(target) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                if (broken[0]) {
                    throw new IOException("disk full");
                }
                super.write(source, byteCount);
            }
        };
        List<Object> failures = new ArrayList<>();
        ExceptionHandlingSink sink = new ExceptionHandlingSink(delegate, e -> failures.add(e));

        sink.write(new Buffer().writeUtf8("abc"), 3);
        assertEquals("abc", target.readUtf8());

        broken[0] = true;
        Buffer source = new Buffer().writeUtf8("defgh");
        // The source holds 5 bytes; 5 less the 3 of the next write leaves the 2 the final
        // assertion expects.
        sink.write(source, 2);
        sink.write(source, 3);
        sink.flush();
        // One entry after the write of 3 and the flush means neither reported the failure again.
        assertEquals(1, failures.size());
        assertEquals("disk full", ((IOException) failures.get(0)).getMessage());
        // the failed write left its 2 bytes; the write after the failure still consumed its 3
        assertEquals(2, source.size());
    }
}
