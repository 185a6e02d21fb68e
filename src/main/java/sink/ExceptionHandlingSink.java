package sink;

import fb.h_2;
import fb.y_2;

import o9.l_2;

import p9.r_2;

// Reports the first IOException to onException and silently drops all later operations.
public class ExceptionHandlingSink extends h_2 {
    private final l_2 onException;
    private boolean failed;

    public void G(fb.c_2 source, long byteCount) {
        r_2.e(source, "source");

        if(failed) {
            // Consumes the bytes anyway, so the caller's source advances as if the write had
            // succeeded.
            source.skip(byteCount);

            return;
        }
        try {
            super.G(source, byteCount);
        } catch(java.io.IOException ioException) {
            // Set before the callback, so only the first exception is reported, even if the
            // callback throws.
            failed = true;

            onException.invoke(ioException);
        }

    }

    public void close() {
        // After a failure, close and flush never reach the delegate.
        if(failed) return;
        try {
            super.close();
        } catch(java.io.IOException ioException) {
            failed = true;

            onException.invoke(ioException);
        }

    }

    public void flush() {
        if(failed) return;

        try {
            super.flush();
        } catch(java.io.IOException ioException) {
            failed = true;

            onException.invoke(ioException);
        }

    }

    public ExceptionHandlingSink(y_2 delegate, l_2 onException) {
        super(delegate);

        r_2.e(delegate, "delegate");
        r_2.e(onException, "onException");

        this.onException = onException;
    }
}
