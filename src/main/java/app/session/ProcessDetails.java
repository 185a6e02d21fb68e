/*
 * An immutable record of one running process: its name, pid, importance and whether it is the
 * application's default process. Equality and hashing use all four fields, so two records match
 * only when every field matches. ProcessInspector creates these records.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class ProcessDetails {
    private final String processName;
    private final int pid;
    private final int importance;
    /**
     * Set by ProcessInspector when the process name equals the application's configured process
     * name.
     */
    private final boolean isDefaultProcess;

    public ProcessDetails(String processName, int pid, int importance, boolean isDefaultProcess) {
        // Throws if the name is null, so later hashCode calls can safely call
        // processName.hashCode.
        Intrinsics.checkNotNullParameter(processName, "processName");

        this.processName = processName;
        this.pid = pid;
        this.importance = importance;
        this.isDefaultProcess = isDefaultProcess;
    }

    public final int getImportance() {
        return importance;
    }

    public final int getPid() {
        return pid;
    }

    public final String getProcessName() {
        return processName;
    }

    public final boolean isDefaultProcess() {
        return isDefaultProcess;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProcessDetails)) {
            return false;
        }
        ProcessDetails otherDetails = (ProcessDetails) other;

        return Intrinsics.areEqual(this.processName, otherDetails.processName)
                && this.pid == otherDetails.pid
                && this.importance == otherDetails.importance
                && this.isDefaultProcess == otherDetails.isDefaultProcess;
    }

    @Override
    public int hashCode() {
        // Each field folds into a running value multiplied by 31, for example ((h * 31 + 5) * 31 +
        // 100) * 31 + 1 for name hash h, pid 5, importance 100 and a default process.
        int result = processName.hashCode();
        result = 31 * result + pid;
        result = 31 * result + importance;
        result = 31 * result + (isDefaultProcess ? 1 : 0);

        return result;
    }

    @Override
    public String toString() {
        return "ProcessDetails(processName=" + processName
                + ", pid=" + pid
                + ", importance=" + importance
                + ", isDefaultProcess=" + isDefaultProcess
                + ')';
    }
}
