/*
 * A singleton that lists this application's running processes and identifies the current one.
 * getRunningProcesses asks ActivityManager for running processes, keeps those whose uid matches
 * the application's, and maps each one to a ProcessDetails. getCurrentProcess picks the entry
 * whose pid matches this process, and falls back to getProcessName when there is none. SessionKeys
 * uses getProcessName to build its preference keys.
 */
package app.session;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.google.android.gms.common.util.ProcessUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public final class ProcessInspector {
    /**
     * The single shared instance; the private constructor stops any others being created.
     */
    public static final ProcessInspector instance = new ProcessInspector();
    private ProcessInspector() {
    }

    private final ProcessDetails newDetails(String name, int pid, int importance, boolean isDefaultProcess) {
        return new ProcessDetails(name, pid, importance, isDefaultProcess);
    }

    public final List getRunningProcesses(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        int myUid = context.getApplicationInfo().uid;
        String defaultProcessName = context.getApplicationInfo().processName;

        Object service = context.getSystemService(Context.ACTIVITY_SERVICE);
        // Anything other than an ActivityManager counts as no service, which ends in an empty
        // list.
        ActivityManager am = (service instanceof ActivityManager) ? (ActivityManager) service : null;

        List<ActivityManager.RunningAppProcessInfo> rawProcesses =
                am != null ? am.getRunningAppProcesses() : null;

        // A null list becomes an empty one, so the loops below run zero times and an empty list is
        // returned.
        List<ActivityManager.RunningAppProcessInfo> runningProcesses =
                rawProcesses != null ? rawProcesses : CollectionsKt.emptyList();

        // Null entries are dropped before the uid filter casts and reads each element.
        Iterable iterable = (Iterable) CollectionsKt.filterNotNull((Iterable) runningProcesses);

        Collection target = new ArrayList();
        for (Object element : iterable) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo =
                    (ActivityManager.RunningAppProcessInfo) element;

            // Keep only processes belonging to our UID
            if (runningAppProcessInfo.uid == myUid) {
                target.add(element);
            }
        }

        List filteredProcesses = (List) target;

        Iterable mapIterable = (Iterable) filteredProcesses;
        // Presized to the filtered count, since each kept process yields exactly one
        // ProcessDetails.
        Collection mappedCollection = new ArrayList(
                CollectionsKt.collectionSizeOrDefault(filteredProcesses, 10)
        );

        for (Object element : mapIterable) {
            ActivityManager.RunningAppProcessInfo runningAppProcessInfo =
                    (ActivityManager.RunningAppProcessInfo) element;

            String processName = runningAppProcessInfo.processName;
            // Throws if a process reports a null name, rather than building a record with a null
            // name.
            Intrinsics.checkNotNullExpressionValue(
                    processName,
                    "runningAppProcessInfo.processName"
            );

            int pid = runningAppProcessInfo.pid;
            int importance = runningAppProcessInfo.importance;
            // Only an exact name match counts: if the default name is "main", a process named
            // "main:worker" gets false.
            boolean isDefaultProcess = Intrinsics.areEqual(
                    runningAppProcessInfo.processName,
                    defaultProcessName
            );

            mappedCollection.add(
                    newDetails(processName, pid, importance, isDefaultProcess)
            );
        }

        return (List) mappedCollection;
    }

    /**
     * Returns the first listed process whose pid equals this one; if the list is empty or has no
     * match, it builds a record from getProcessName with importance 0 and isDefaultProcess false.
     */
    public final ProcessDetails getCurrentProcess(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        int currentPid = Process.myPid();
        Iterable iterable = (Iterable) this.getRunningProcesses(context);

        Object predicateResult = null;
        Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            ProcessDetails details = (ProcessDetails) element;
            if (details.getPid() == currentPid) {
                predicateResult = element;
                break;
            }
        }

        ProcessDetails currentProcess = (ProcessDetails) predicateResult;

        return currentProcess != null
                ? currentProcess
                : newDetails(this.getProcessName(), currentPid, 0, false);
    }

    /**
     * Uses Process.myProcessName on API 33 and above, then Application.getProcessName on API 28
     * and above when it is non-null, then ProcessUtils, and finally an empty string if that too is
     * null.
     */
    public final String getProcessName() {
        String processName;

        if (Build.VERSION.SDK_INT >= 33) {
            processName = Process.myProcessName();
            Intrinsics.checkNotNullExpressionValue(processName, "myProcessName()");
            return processName;
        }

        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
            if (processName != null) {
                return processName;
            }
        }

        processName = ProcessUtils.getMyProcessName();
        return processName != null ? processName : "";
    }
}
