package sink;

import fb.y_2;

/**
 * Can be flushed, and exposes its timeout.
 */
public interface FlushableWithTimeout {
    void flush();
    y_2 timeout();
}
