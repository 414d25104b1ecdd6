/*
 * Checks the safe-parcel encoding: a PutDataResponse with a data item and asset survives
 * writeToParcel and CREATOR, the reader skips a field it has no use for and reads a null string,
 * and a field read at the wrong size throws ParseException.
 */
package org.norreria.wear.ows.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeParcelTest {

    @Test
    public void responsesCrossAParcel() {
        Bundle assets = new Bundle();
        assets.putParcelable("image", new DataItemAssetParcelable(1, "d1g35t", "image"));
        PutDataResponse response = new PutDataResponse(0,
                new DataItemParcelable(1, Uri.parse("wear://phone/face"), assets, new byte[] {7}));
        Parcel parcel = Parcel.obtain();
        response.writeToParcel(parcel, 0);
        // Rewinds before reading, since writing leaves the position at the end.
        parcel.setDataPosition(0);
        PutDataResponse read = PutDataResponse.CREATOR.createFromParcel(parcel);
        assertEquals(0, read.requestId);
        assertEquals("/face", read.dataItem.getUri().getPath());
        assertEquals("d1g35t", read.dataItem.getAssets().get("image").getId());
        // Reading must consume exactly what was written.
        assertEquals(parcel.dataSize(), parcel.dataPosition());
    }

    @Test
    public void unknownAndNullFieldsAreSkipped() {
        Parcel parcel = Parcel.obtain();
        // Returns the header's position, which finishObjectHeader needs to fill in the object's
        // length.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field 9 has no reader here, so skipUnknownField passes over it by its stored length.
        SafeParcelWriter.writeString(parcel, 9, "from a newer peer", false);
        // true writes a null marker instead of leaving the field out, so readString returns null.
        SafeParcelWriter.writeString(parcel, 2, null, true);
        SafeParcelWriter.writeLong(parcel, 3, 1L << 40);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        // Returns the object's end, compared with the position after the last field.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        SafeParcelReader.skipUnknownField(parcel, SafeParcelReader.readHeader(parcel));
        assertNull(SafeParcelReader.readString(parcel, SafeParcelReader.readHeader(parcel)));
        assertEquals(1L << 40, SafeParcelReader.readLong(parcel, SafeParcelReader.readHeader(parcel)));
        assertEquals(end, parcel.dataPosition());
    }

    @Test(expected = SafeParcelReader.ParseException.class)
    public void wrongSizeIsRejected() {
        Parcel parcel = Parcel.obtain();
        // Written as a long and read as an int, so the field's size does not match.
        SafeParcelWriter.writeLong(parcel, 1, 5L);
        parcel.setDataPosition(0);
        SafeParcelReader.readInt(parcel, SafeParcelReader.readHeader(parcel));
    }
}
