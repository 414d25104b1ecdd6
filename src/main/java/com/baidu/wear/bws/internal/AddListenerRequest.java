/*
 * Carries a listener registration across a Binder call: a version number, the listener's binder
 * and the intent filters it wants events for. writeFields frames fields 1 to 3 inside an object
 * header. The CREATOR reads them back by field id, skips ids it does not handle, and turns the
 * binder back into a listener interface. The public constructor builds the request on the sending
 * side, and the package constructor rebuilds it from a parcel.
 */
package com.baidu.wear.bws.internal;

import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.bws.internal.safeparcel.SafeParcelable;
import com.baidu.wear.bws.internal.safeparcel.SafeReader;
import com.baidu.wear.bws.internal.safeparcel.SafeWriter;

public class AddListenerRequest
  implements SafeParcelable
{
  public static final Parcelable.Creator<AddListenerRequest> CREATOR = new Parcelable.Creator()
  {
    @Override
    public Object createFromParcel(Parcel parcel)
    {
      return parseFromParcel(parcel);
    }

    @Override
    public Object[] newArray(int size)
    {
      return allocateArray(size);
    }

    public AddListenerRequest parseFromParcel(Parcel parcel)
    {
      // validateObjectHeader gives the parcel position where this object's payload ends; the loop
      // reads field headers until it reaches that point, so fields can come in any order.
      int end = SafeReader.validateObjectHeader(parcel);
      int version = 0;
      IBinder binder = null;
      IntentFilter[] filters = null;
      while (parcel.dataPosition() < end)
      {
        int header = SafeReader.readHeader(parcel);
        switch (SafeReader.getFieldId(header))
        {
          default:
            // Ids other than 1 to 3 are skipped rather than rejected, so a parcel carrying extra
            // fields still decodes.
            SafeReader.skipUnknownField(parcel, header);
            break;
          case 1:
            version = SafeReader.readInt(parcel, header);
            break;
          case 2:
            binder = SafeReader.readIBinder(parcel, header);
            break;
          case 3:
            filters = SafeReader.createTypedArray(parcel, header, IntentFilter.CREATOR);
        }
      }
      // Ending past the declared end means a field read ran beyond this object's size, so the
      // parcel is rejected instead of returning a partly decoded request.
      if (parcel.dataPosition() != end)
        throw new SafeReader.ReadException("Overread allowed size end=" + end, parcel);
      return new AddListenerRequest(version, binder, filters);
    }

    public AddListenerRequest[] allocateArray(int size)
    {
      return new AddListenerRequest[size];
    }
  };
  final int version;
  public final IWearableListener listener;
  public final IntentFilter[] intentFilters;

  public AddListenerRequest(WearableListener<?> listener)
  {
    this.version = 1;
    this.listener = listener;
    this.intentFilters = listener.getIntentFilter();
  }

  /**
   * A null binder, as when field 2 never appeared, leaves listener null; otherwise asInterface
   * wraps the binder as an IWearableListener.
   */
  AddListenerRequest(int version, IBinder binder, IntentFilter[] intentFilters)
  {
    this.version = version;
    if (binder != null)
    {
      this.listener = IWearableListener.Stub.asInterface(binder);
    }
    else
    {
      this.listener = null;
    }
    this.intentFilters = intentFilters;
  }

  public int describeContents()
  {
    return 0;
  }

  /**
   * Returns null for a missing listener, so writeFields can write field 2 without checking it
   * first.
   */
  IBinder getBinder()
  {
    if (this.listener == null)
      return null;
    return this.listener.asBinder();
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    writeFields(parcel, flags);
  }

  private void writeFields(Parcel parcel, int flags)
  {
    int header = SafeWriter.beginObjectHeader(parcel);
    SafeWriter.writeInt(parcel, 1, this.version);
    // These field ids must match the case labels in CREATOR; changing one side alone breaks
    // decoding.
    SafeWriter.writeIBinder(parcel, 2, getBinder(), false);
    SafeWriter.writeTypedArray(parcel, 3, this.intentFilters, flags, false);
    SafeWriter.finishObjectHeader(parcel, header);
  }
}
