package com.baidu.wear.bws.common;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.bws.internal.safeparcel.SafeParcelable;
import com.baidu.wear.bws.internal.safeparcel.SafeReader;
import com.baidu.wear.bws.internal.safeparcel.SafeWriter;
import com.baidu.wear.bws.util.Equality;

/**
 * Scope specifier identified by a non-empty URI.
 */
public final class Scope implements SafeParcelable {
	public static final Parcelable.Creator<Scope> CREATOR = new Parcelable.Creator<Scope>() {
		@Override
		public Scope createFromParcel(Parcel parcel) {
			// Fields may arrive in any order. Unknown ids are skipped, and a parcel without field
			// 2 leaves uri null, which the constructor rejects.
			int objectEnd = SafeReader.readObjectEnd(parcel);
			int version = 0;
			String uri = null;
			while (parcel.dataPosition() < objectEnd) {
				int fieldHeader = SafeReader.readFieldHeader(parcel);
				switch (SafeReader.getFieldId(fieldHeader)) {
				case 1:
					version = SafeReader.readInt(parcel, fieldHeader);
					break;
				case 2:
					uri = SafeReader.readString(parcel, fieldHeader);
					break;
				default:
					SafeReader.skipUnknownField(parcel, fieldHeader);
				}
			}
			if (parcel.dataPosition() != objectEnd) {
				throw new SafeReader.ReadException("Overread allowed size end="
						+ objectEnd, parcel);
			}
			return new Scope(version, uri);
		}

		@Override
		public Scope[] newArray(int size) {
			return new Scope[size];
		}
	};

	final int version;

	private final String uri;

	/**
	 * Every scope, including one read from a parcel, must carry a non-empty uri.
	 */
	Scope(int version, String uri) {
		Equality.requireNonEmpty(uri, "scopeUri must not be null or empty");

		this.version = version;
		this.uri = uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		int startPos = SafeWriter.beginObjectHeader(out);
		SafeWriter.writeInt(out, 1, this.version);
		SafeWriter.writeString(out, 2, uri, false);
		SafeWriter.finishObjectHeader(out, startPos);
	}

	@Override
	public boolean equals(Object object) {
		// Equality and hashCode depend only on the uri, so two scopes with the same uri but
		// different versions are equal.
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
