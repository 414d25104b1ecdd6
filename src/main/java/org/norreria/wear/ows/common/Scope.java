/*
 * Represents a scope as a URI string that can cross process boundaries in a Parcel. CREATOR reads
 * field 1 as the version and field 2 as the URI, then passes both to the constructor, which checks
 * the URI is not empty. writeToParcel writes the same two field ids. Equality, hashing and
 * toString use only the URI.
 */
package org.norreria.wear.ows.common;

import android.os.Parcel;
import android.os.Parcelable;

import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.entity.Preconditions;

/**
 * Scope specifier identified by a non-empty URI.
 */
public final class Scope implements SafeParcelable {
	public static final Parcelable.Creator<Scope> CREATOR = new Parcelable.Creator<Scope>() {
		@Override
		public Scope createFromParcel(Parcel parcel) {
			// The returned offset marks where this object's fields end, and the loop reads fields
			// until it reaches that offset.
			int objectEnd = SafeParcelReader.validateObjectHeader(parcel);
			int version = 0;
			String uri = null;
			while (parcel.dataPosition() < objectEnd) {
				int fieldHeader = SafeParcelReader.readHeader(parcel);
				switch (SafeParcelReader.getFieldId(fieldHeader)) {
				case 1:
					version = SafeParcelReader.readInt(parcel, fieldHeader);
					break;
				case 2:
					uri = SafeParcelReader.readString(parcel, fieldHeader);
					break;
				default:
					// Unknown field ids are skipped using their header, so a parcel with extra
					// fields still reads.
					SafeParcelReader.skipUnknownField(parcel, fieldHeader);
				}
			}
			// Stopping past the end means the last field ran beyond the declared object size.
			if (parcel.dataPosition() != objectEnd) {
				throw new SafeParcelReader.ParseException("Overread allowed size end="
						+ objectEnd, parcel);
			}
			// If field 2 was absent, uri is still null here, and the constructor check applies to
			// it.
			return new Scope(version, uri);
		}

		@Override
		public Scope[] newArray(int size) {
			return new Scope[size];
		}
	};

	final int version;

	private final String uri;

	Scope(int version, String uri) {
		Preconditions.checkNotEmpty(uri, "scopeUri must not be null or empty");

		this.version = version;
		this.uri = uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		int startPos = SafeParcelWriter.beginObjectHeader(out);
		SafeParcelWriter.writeInt(out, 1, this.version);
		SafeParcelWriter.writeString(out, 2, uri, false);
		SafeParcelWriter.finishObjectHeader(out, startPos);
	}

	@Override
	public boolean equals(Object object) {
		// The version is ignored, so two scopes with the same URI but different versions are
		// equal.
		return this == object ? true
				: !(object instanceof Scope) ? false : uri
						.equals(((Scope) object).uri);
	}

	@Override
	public String toString() {
		return uri;
	}

	@Override
	public int hashCode() {
		return uri.hashCode();
	}
}
