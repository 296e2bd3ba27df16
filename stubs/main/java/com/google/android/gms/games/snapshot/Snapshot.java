// Stand-in (play-services-games is not served here): one open copy of a saved game.
package com.google.android.gms.games.snapshot;

public final class Snapshot implements SnapshotMetadata
{
	final String name;
	byte[] data;
	String description;

	Snapshot(String name, byte[] data, String description)
	{
		this.name = name;
		this.data = data;
		this.description = description;
	}

	public SnapshotMetadata getMetadata() { return this; }
	@Override public String getDescription() { return description; }
	public byte[] readFully() { return data.clone(); }
	public void writeBytes(byte[] content) { data = content.clone(); }
}
