// Stand-in (play-services-games is not served here): the metadata that a commit writes.
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadataChange
{
	final String description;

	private SnapshotMetadataChange(String description)
	{
		this.description = description;
	}

	public static final class Builder
	{
		private String description;

		public Builder setDescription(String description)
		{
			this.description = description;
			return this;
		}

		public SnapshotMetadataChange build()
		{
			return new SnapshotMetadataChange(description);
		}
	}
}
