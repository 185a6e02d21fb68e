/*
 * An immutable record of one session: its id, the id of the first session, its index and its start
 * timestamp. Both ids are required to be non-null, while the index and timestamp are accepted
 * without range checks. Equality compares all four fields, and hashCode combines the same four
 * fields, so equal records always hash alike.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;

public final class SessionDetails {
    private final String sessionId;
    private final String firstSessionId;
    private final int sessionIndex;
    private final long sessionStartTimestampUs;

    public SessionDetails(
            String sessionId,
            String firstSessionId,
            int sessionIndex,
            long sessionStartTimestampUs
    ) {
        // Either id being null throws at construction, which lets hashCode call hashCode on both
        // without a check.
        Intrinsics.checkNotNullParameter(sessionId, "sessionId");
        Intrinsics.checkNotNullParameter(firstSessionId, "firstSessionId");

        this.sessionId = sessionId;
        this.firstSessionId = firstSessionId;
        this.sessionIndex = sessionIndex;
        this.sessionStartTimestampUs = sessionStartTimestampUs;
    }

    public final String getFirstSessionId() {
        return firstSessionId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final int getSessionIndex() {
        return sessionIndex;
    }

    public final long getSessionStartTimestampUs() {
        return sessionStartTimestampUs;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SessionDetails)) {
            return false;
        }
        SessionDetails otherDetails = (SessionDetails) other;

        // String fields go through areEqual and numeric fields through ==, so records match only
        // when all four fields agree.
        return Intrinsics.areEqual(this.sessionId, otherDetails.sessionId)
                && Intrinsics.areEqual(this.firstSessionId, otherDetails.firstSessionId)
                && this.sessionIndex == otherDetails.sessionIndex
                && this.sessionStartTimestampUs == otherDetails.sessionStartTimestampUs;
    }

    @Override
    public int hashCode() {
        // The fields are chained with the factor 31 in declaration order, so swapping the two ids
        // changes the hash.
        int result = sessionId.hashCode();
        result = 31 * result + firstSessionId.hashCode();
        result = 31 * result + sessionIndex;
        // Long.hashCode XORs the high and low 32 bits, so a timestamp of 1L << 32 contributes 1.
        result = 31 * result + Long.hashCode(sessionStartTimestampUs);

        return result;
    }

    @Override
    public String toString() {
        // Lists all four fields in declaration order inside SessionDetails(...).
        return "SessionDetails(sessionId=" + sessionId
                + ", firstSessionId=" + firstSessionId
                + ", sessionIndex=" + sessionIndex
                + ", sessionStartTimestampUs=" + sessionStartTimestampUs
                + ')';
    }
}
