/*
 * Describes one connection to a peer: name, address, type, role, enabled flag, connected flag and
 * the peer node id. It crosses Binder as a header-framed set of fields: writeFields emits fields 1
 * to 7, and CREATOR reads them back by id, skipping ids it does not handle and rejecting a read
 * past the object's end. The peer node id is never written, so a decoded copy starts with it null
 * until setPeerNodeId is called, and that call also sets the connected flag. equals and hashCode
 * use only version, name, address, type, role and enabled, so connection state has no effect on
 * equality.
 */
package com.baidu.wear.bws.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.wear.bws.internal.safeparcel.SafeParcelable;
import com.baidu.wear.bws.internal.safeparcel.SafeReader;
import com.baidu.wear.bws.internal.safeparcel.SafeWriter;
import com.baidu.wear.bws.util.Equality;

import java.util.Arrays;

public class ConnectionConfiguration implements SafeParcelable
{
  public static final Parcelable.Creator<ConnectionConfiguration> CREATOR = new Parcelable.Creator()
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

    public ConnectionConfiguration parseFromParcel(Parcel parcel)
    {
      // A field missing from the parcel keeps its default here: zero for ints, null for strings,
      // false for booleans.
      int end = SafeReader.validateObjectHeader(parcel);
      int role = 0;
      int type = 0;
      int version = 0;
      String name = null;
      String address = null;
      boolean enabled = false;
      boolean connected = false;
      while (parcel.dataPosition() < end)
      {
        int header = SafeReader.readHeader(parcel);
        switch (SafeReader.getFieldId(header))
        {
          default:
            SafeReader.skipUnknownField(parcel, header);
            break;
          case 1:
            version = SafeReader.readInt(parcel, header);
            break;
          case 2:
            name = SafeReader.createString(parcel, header);
            break;
          case 3:
            address = SafeReader.createString(parcel, header);
            break;
          case 4:
            type = SafeReader.readInt(parcel, header);
            break;
          case 5:
            role = SafeReader.readInt(parcel, header);
            break;
          case 6:
            enabled = SafeReader.readBoolean(parcel, header);
            break;
          case 7:
            connected = SafeReader.readBoolean(parcel, header);
        }
      }
      if (parcel.dataPosition() != end)
        throw new SafeReader.ReadException("Overread allowed size end=" + end, parcel);
      // The peer node id is not part of the parcel, so it is always null on the decoded side.
      return new ConnectionConfiguration(version, name, address, type, role, enabled, connected, null);
    }

    public ConnectionConfiguration[] allocateArray(int size)
    {
      return new ConnectionConfiguration[size];
    }
  };
  private final String name;
  private final String address;
  private final int type;
  private final int role;
  private final boolean enabled;
  /**
   * Only connected and peerNodeId change after construction, both through setPeerNodeId; the other
   * fields are fixed.
   */
  private boolean connected;
  final int version;
  private String peerNodeId;

  ConnectionConfiguration(int version, String name, String address, int type, int role, boolean enabled, boolean connected, String peerNodeId)
  {
    this.version = version;
    this.name = name;
    this.address = address;
    this.type = type;
    this.role = role;
    this.enabled = enabled;
    this.connected = connected;
    this.peerNodeId = peerNodeId;
  }

  /**
   * Public callers always get version 1, a disconnected state and no peer node id.
   */
  public ConnectionConfiguration(String name, String address, int type, int role, boolean enabled)
  {
    this(1, name, address, type, role, enabled, false, null);
  }

  public int describeContents()
  {
    return 0;
  }

  public void writeToParcel(Parcel parcel, int flags)
  {
    writeFields(parcel, flags);
  }

  private void writeFields(Parcel parcel, int flags)
  {
    // Field numbers 1 to 7 must match the case labels in CREATOR; renumbering one side alone makes
    // values land in the wrong fields.
    int header = SafeWriter.beginObjectHeader(parcel);
    SafeWriter.writeInt(parcel, 1, this.version);
    SafeWriter.writeString(parcel, 2, getName(), false);
    SafeWriter.writeString(parcel, 3, getAddress(), false);
    SafeWriter.writeInt(parcel, 4, getType());
    SafeWriter.writeInt(parcel, 5, getRole());
    SafeWriter.writeBoolean(parcel, 6, isEnabled());
    SafeWriter.writeBoolean(parcel, 7, isConnected());
    SafeWriter.finishObjectHeader(parcel, header);
  }

  public boolean isConnected()
  {
    return this.connected;
  }

  public String getName()
  {
    return this.name;
  }

  public String getAddress()
  {
    return this.address;
  }

  public int getType()
  {
    return this.type;
  }

  public int getRole()
  {
    return this.role;
  }

  public boolean isEnabled()
  {
    return this.enabled;
  }

  /**
   * A non-null id marks the configuration connected and stores the id. Null only clears the flag
   * and leaves any earlier id in place, where toString still shows it.
   */
  public void setPeerNodeId(String peerNodeId)
  {
    if (peerNodeId != null)
    {
      this.connected = true;
      this.peerNodeId = peerNodeId;
    }
    else
    {
      this.connected = false;
    }
  }

  /**
   * Returns false only for type 1 with role 1 when address or name is null. Every other
   * combination returns true: type 1, role 1 with both strings set passes, and so does type 2,
   * role 0 with a null name.
   */
  public boolean isValid()
  {
    boolean bool = true;
    if ((this.type == 1) && (this.role == 1) && ((this.address == null) || (this.name == null)))
      bool = false;
    else if ((this.role > 0) && (this.type > 0));
    return bool;
  }

  public int hashCode()
  {
    // Uses the same six fields as equals, so equal objects hash alike. An instance's hash does not
    // change when setPeerNodeId flips its connected state.
    return Arrays.hashCode(new Object[]{
            Integer.valueOf(this.version), this.name, this.address, Integer.valueOf(this.type),
            Integer.valueOf(this.role), Boolean.valueOf(this.enabled)});
  }

  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("ConnectionConfiguration[");
    builder.append("mName=").append(this.name);
    builder.append(", mAddress=").append(this.address);
    builder.append(", mType=").append(this.type);
    builder.append(", mRole=").append(this.role);
    builder.append(", mEnabled=").append(this.enabled);
    builder.append(", mIsConnected=").append(this.connected);
    builder.append(", mPeerNodeId=").append(this.peerNodeId);
    builder.append("]");
    return builder.toString();
  }

  /**
   * Two configurations that differ only in connected state or peer node id compare equal.
   */
  public boolean equals(Object other)
  {
    if (!(other instanceof ConnectionConfiguration))
      return false;
    ConnectionConfiguration configuration = (ConnectionConfiguration)other;
    return (Equality.equal(Integer.valueOf(this.version), Integer.valueOf(configuration.version))) &&
            (Equality.equal(this.name, configuration.name)) && (Equality.equal(this.address, configuration.address)) &&
            (Equality.equal(Integer.valueOf(this.type), Integer.valueOf(configuration.type))) &&
            (Equality.equal(Integer.valueOf(this.role), Integer.valueOf(configuration.role))) &&
            (Equality.equal(Boolean.valueOf(this.enabled), Boolean.valueOf(configuration.enabled)));
  }
}
