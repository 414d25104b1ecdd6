/*
 * Describes an operation outcome as an integer code with an optional message and an optional
 * PendingIntent resolution, plus a version used in parceling. Each public constructor fixes the
 * version at 1. The package-private constructor is used by CREATOR and keeps whatever version the
 * parcel held. The parcel field ids are 1 for the code, 2 for the message, 3 for the resolution
 * and 1000 for the version. CREATOR and writeToParcel must keep these ids matched. A Status serves
 * as its own Result.
 */
package org.norreria.wear.ows.common;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;
import org.norreria.wear.ows.StatusMessages;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;

/**
 * Outcome of an operation: a status code with an optional message and
 * resolution.
 */
public final class Status implements Result, SafeParcelable {
	private final int version;
	private final int statusCode;
	private final String statusMessage;
	private final PendingIntent resolution;

	Status(int version, int statusCode, String statusMessage,
			PendingIntent resolution) {
		this.version = version;
		this.statusCode = statusCode;
		this.statusMessage = statusMessage;
		this.resolution = resolution;
	}

	public Status(int statusCode) {
		this(1, statusCode, null, null);
	}

	public Status(int statusCode, String statusMessage) {
		this(1, statusCode, statusMessage, null);
	}

	public Status(int statusCode, String statusMessage,
			PendingIntent resolution) {
		this(1, statusCode, statusMessage, resolution);
	}

	public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {
		@Override
		public Status createFromParcel(Parcel parcel) {
			int objectEnd = SafeParcelReader.validateObjectHeader(parcel);
			// Missing fields keep these defaults: a parcel without field 1000 yields version 0,
			// and one without field 1 yields code 0, which isSuccess treats as success.
			int version = 0;
			String statusMessage = null;
			PendingIntent resolution = null;
			int statusCode = 0;
			while (parcel.dataPosition() < objectEnd) {
				int fieldHeader = SafeParcelReader.readHeader(parcel);
				switch (SafeParcelReader.getFieldId(fieldHeader)) {
				case 1:
					statusCode = SafeParcelReader.readInt(parcel, fieldHeader);
					break;
				case 1000:
					version = SafeParcelReader.readInt(parcel, fieldHeader);
					break;
				case 2:
					statusMessage = SafeParcelReader.readString(parcel, fieldHeader);
					break;
				case 3:
					resolution = SafeParcelReader.createParcelable(
							parcel, fieldHeader, PendingIntent.CREATOR);
					break;
				default:
					SafeParcelReader.skipUnknownField(parcel, fieldHeader);
				}
			}
			if (parcel.dataPosition() != objectEnd) {
				throw new SafeParcelReader.ParseException("Overread allowed size end="
						+ objectEnd, parcel);
			}
			// The arguments go in constructor order, not the order the fields were read.
			return new Status(version, statusCode, statusMessage, resolution);
		}

		@Override
		public Status[] newArray(int size) {
			return new Status[size];
		}
	};

	/**
	 * Indicates that the operation was successful.
	 */
	public static final Status SUCCESS = new Status(0);

	public static final Status TIMEOUT = new Status(14);

	public static final Status INTERNAL_ERROR = new Status(8);

	public static final Status INTERRUPTED = new Status(15);

	public static final Status CANCELED = new Status(16);

	@Override
	public Status getStatus() {
		return this;
	}

	PendingIntent getResolution() {
		return resolution;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	int getVersion() {
		return version;
	}

	public boolean isSuccess() {
		// Any code of zero or below counts as success. For example, SUCCESS (0) gives true and
		// INTERNAL_ERROR (8) gives false.
		return statusCode <= 0;
	}

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int hashCode() {
		// The hash uses the same four fields as equals, so equal statuses hash alike.
		return Objects.hash(Integer.valueOf(version),
				Integer.valueOf(statusCode), statusMessage, resolution);
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Status)) {
			return false;
		}
		Status that = (Status) object;
		// The version takes part in equality. A status parceled without field 1000 has version 0,
		// so it is not equal to new Status with the same code, which has version 1.
		return (this.version == that.version)
				&& (this.statusCode == that.statusCode)
				&& (Objects
						.equals(this.statusMessage, that.statusMessage))
				&& (Objects.equals(this.resolution,
						that.resolution));
	}

	private String getStatusString() {
		// When there is no message, the text comes from StatusMessages for the code, and toString
		// shows it under the statusCode label.
		return statusMessage != null ? statusMessage : StatusMessages
				.messageFor(statusCode);
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + getStatusString() + ", resolution=" + resolution + "}";
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		int startPos = SafeParcelWriter.beginObjectHeader(out);
		SafeParcelWriter.writeInt(out, 1, getStatusCode());
		SafeParcelWriter.writeInt(out, 1000, getVersion());
		SafeParcelWriter.writeString(out, 2, getStatusMessage(), false);
		SafeParcelWriter.writeParcelable(out, 3, getResolution(), flags, false);
		SafeParcelWriter.finishObjectHeader(out, startPos);
	}
}
