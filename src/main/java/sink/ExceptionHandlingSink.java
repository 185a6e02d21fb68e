/*
 * Wraps an okio Sink so that IOExceptions from write, flush and close go to a callback instead of
 * the caller. The first such failure sets a flag that all three methods check first. After that,
 * writes still consume their bytes and flush and close return at once, so the caller's code
 * carries on as if the sink were healthy.
 */
package sink;

import kotlin.jvm.functions.Function1;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

import kotlin.jvm.internal.Intrinsics;

// Reports the first IOException to onException and silently drops all later operations.
public class ExceptionHandlingSink extends ForwardingSink {
    private final Function1 onException;
    /**
     * Set only in the catch blocks and never cleared, so one failure disables the sink for good.
     */
    private boolean failed;

    public void write(Buffer source, long byteCount) throws java.io.IOException {
        Intrinsics.checkNotNullParameter(source, "source");

        if(failed) {
            // Skips the bytes instead of leaving them, so the source buffer is drained exactly as
            // a successful write would drain it.
            source.skip(byteCount);

            return;
        }
        try {
            super.write(source, byteCount);
        } catch(java.io.IOException ioException) {
            failed = true;

            // The exception is handed off, not rethrown, so write returns normally even when the
            // delegate failed.
            onException.invoke(ioException);
        }

    }

    public void close() {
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

    public ExceptionHandlingSink(Sink delegate, Function1 onException) {
        // The Java language requires super(...) first, so the delegate reaches ForwardingSink
        // before the null checks below run.
        super(delegate);

        Intrinsics.checkNotNullParameter(delegate, "delegate");
        Intrinsics.checkNotNullParameter(onException, "onException");

        this.onException = onException;
    }
}
