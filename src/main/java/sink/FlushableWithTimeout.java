/*
 * Declares a flush operation paired with the okio Timeout that bounds it.
 */
package sink;

import okio.Timeout;

public interface FlushableWithTimeout {
    void flush();
    Timeout timeout();
}
