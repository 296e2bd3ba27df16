// Stand-in (play-services-games is not served here): what the project reads of a save's metadata.
package com.google.android.gms.games.snapshot;

public interface SnapshotMetadata
{
	String getDescription();
}
