package crashreport;

import android.util.Log;

/**
 * Builds a report of a caught exception under a category and sends it to the log.
 */
public final class EventLogger {
    public static final EventLogger Instance = new EventLogger();

    public enum Category {
        FensaTix
    }

    private EventLogger() {
    }

    public Report report(Throwable t, Category category) {
        return new Report(t, category);
    }

    public static final class Report {
        private final Throwable throwable;
        private final Category category;

        Report(Throwable throwable, Category category) {
            this.throwable = throwable;
            this.category = category;
        }

        public void send() {
            Log.w("EventLogger", category + " report: " + Log.getStackTraceString(throwable));
        }
    }
}
