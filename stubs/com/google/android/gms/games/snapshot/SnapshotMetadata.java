// Stand-in for Play Games Services v2 (com.google.android.gms.games.snapshot.SnapshotMetadata): the SDK is not served.
package com.google.android.gms.games.snapshot;

import com.google.android.gms.games.Player;

/**
 * A concrete class built by the in-memory store, where the SDK's SnapshotMetadata is an interface.
 */
public class SnapshotMetadata {
    private final String uniqueName;
    private final String description;
    private final long lastModifiedTimestamp;
    private final Player owner;

    public SnapshotMetadata(String uniqueName, String description, long lastModifiedTimestamp, Player owner) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
        this.owner = owner;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    public Player getOwner() {
        return owner;
    }
}
