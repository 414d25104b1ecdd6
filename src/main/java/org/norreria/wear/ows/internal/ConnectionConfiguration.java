/*
 * Holds the settings of one connection and carries them across a Parcel as safe-parcel fields 1 to
 * 11. The settings are a name, an address, a type, a role, the enabled and connected flags, the
 * btlePriority flag, and optional package name, signature and extra strings. CREATOR parses those
 * ids back, and writeToParcel delegates to writeFields, which writes the same ids, so each id must
 * map to the same member on both sides. The peer node id lives only in memory. equals and hashCode
 * share one set of nine members, leaving out connected, peerNodeId and extra.
 */
package org.norreria.wear.ows.internal;

import android.os.Parcel;

import java.util.Arrays;

import org.norreria.wear.ows.entity.Preconditions;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelReader;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelWriter;
import org.norreria.wear.ows.internal.safeparcel.SafeParcelable;

public class ConnectionConfiguration implements SafeParcelable {
    public static final Creator<ConnectionConfiguration> CREATOR = new Creator<ConnectionConfiguration>() {
        public ConnectionConfiguration parseFromParcel(Parcel in) {
            int sz = SafeParcelReader.validateObjectHeader(in);
            int version = 0;
            String name = null;
            String address = null;
            int type = 0;
            int role = 0;
            boolean connected = false;
            boolean enabled = false;
            // btlePriority starts as true, unlike the other flags, so a parcel without field 10
            // gives the same value as the public constructor's default.
            boolean btlePriority = true;
            String packageName = null;
            String signature = null;
            String extra = null;
            while (in.dataPosition() < sz) {
                int curPos = SafeParcelReader.readHeader(in);
                switch (SafeParcelReader.getFieldId(curPos)) {
                    case 1:
                        version = SafeParcelReader.readInt(in, curPos);
                        break;
                    case 2:
                        name = SafeParcelReader.readString(in, curPos);
                        break;
                    case 3:
                        address = SafeParcelReader.readString(in, curPos);
                        break;
                    case 4:
                        type = SafeParcelReader.readInt(in, curPos);
                        break;
                    case 5:
                        role = SafeParcelReader.readInt(in, curPos);
                        break;
                    // Field 6 is enabled and field 7 is connected, the opposite of the order the
                    // locals are declared in. The constructor call below passes them as enabled
                    // then connected to match its parameters.
                    case 6:
                        enabled = SafeParcelReader.readBoolean(in, curPos);
                        break;
                    case 7:
                        connected = SafeParcelReader.readBoolean(in, curPos);
                        break;
                    case 8:
                        packageName = SafeParcelReader.readString(in, curPos);
                        break;
                    case 9:
                        signature = SafeParcelReader.readString(in, curPos);
                        break;
                    case 10:
                        btlePriority = SafeParcelReader.readBoolean(in, curPos);
                        break;
                    case 11:
                        extra = SafeParcelReader.readString(in, curPos);
                        break;
                    default:
                        SafeParcelReader.skipUnknownField(in, curPos);
                }
            }
            if (in.dataPosition() != sz) {
                throw new SafeParcelReader.ParseException("Overread allowed size end=" + sz, in);
            }
            // the peer node id is not parcelled
            return new ConnectionConfiguration(version, name, address, type, role, enabled, connected, null, packageName, signature, btlePriority, extra);
        }

        public ConnectionConfiguration[] newArrayOf(int size) {
            return new ConnectionConfiguration[size];
        }

        @Override
        public ConnectionConfiguration createFromParcel(Parcel in) {
            return parseFromParcel(in);
        }

        @Override
        public ConnectionConfiguration[] newArray(int size) {
            return newArrayOf(size);
        }
    };
    /**
     * Package-private and written as field 1. The public constructor sets it to 2, while a parsed
     * instance keeps whatever the parcel held, or 0 if field 1 was absent.
     */
    final int version;
    private final String name;
    private final String address;
    private final int type;
    private final int role;
    private final boolean enabled;
    /**
     * Public and not final; it is one of the members compared in equals and hashed in hashCode.
     */
    public boolean btlePriority;
    private boolean connected;
    /**
     * Set only through the full constructor. It is neither written nor read by the parcel code and
     * appears only in toString.
     */
    private String peerNodeId;
    private String packageName;
    private String signature;
    private String extra;

    ConnectionConfiguration(int version, String name, String address, int type, int role, boolean enabled, boolean isConnected, String peerNodeId,
                            String packageName, String signature, boolean btlePriority, String extra) {
        this.version = version;
        this.name = name;
        this.address = address;
        this.type = type;
        this.role = role;
        this.enabled = enabled;
        this.connected = isConnected;
        this.peerNodeId = peerNodeId;
        this.packageName = packageName;
        this.signature = signature;
        this.btlePriority = btlePriority;
        this.extra = extra;
    }

    /**
     * Builds a version-2 configuration that is not connected and has btlePriority true. It leaves
     * peerNodeId, packageName, signature and extra null.
     */
    public ConnectionConfiguration(String name, String address, int type, int role, boolean enabled) {
        this(2, name, address, type, role, enabled, false, null, null, null, true, null);
    }

    /**
     * Writes all eleven parcelled members inside one object header, with the marker from
     * beginObjectHeader passed to finishObjectHeader after the last field.
     */
    private void writeFields(Parcel dest, int flags) {
        int e = SafeParcelWriter.beginObjectHeader(dest);
        SafeParcelWriter.writeInt(dest, 1, version);
        SafeParcelWriter.writeString(dest, 2, name, false);
        SafeParcelWriter.writeString(dest, 3, address, false);
        SafeParcelWriter.writeInt(dest, 4, type);
        SafeParcelWriter.writeInt(dest, 5, role);
        SafeParcelWriter.writeBoolean(dest, 6, enabled);
        SafeParcelWriter.writeBoolean(dest, 7, connected);
        // Fields 8, 9 and 11 carry the strings the public constructor leaves null. They pass true
        // as writeString's last argument, where name and address pass false.
        SafeParcelWriter.writeString(dest, 8, packageName, true);
        SafeParcelWriter.writeString(dest, 9, signature, true);
        SafeParcelWriter.writeBoolean(dest, 10, btlePriority);
        SafeParcelWriter.writeString(dest, 11, extra, true);
        SafeParcelWriter.finishObjectHeader(dest, e);
    }

    public boolean isConnected() {
        return connected;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ConnectionConfiguration) {
            ConnectionConfiguration rhs = (ConnectionConfiguration) o;
            // Compares nine members, ignoring connected, peerNodeId and extra, so two
            // configurations that differ only in those are equal. Any other type, including null,
            // gives false.
            return Preconditions.equal(version, rhs.version) &&
                    Preconditions.equal(name, rhs.name) &&
                    Preconditions.equal(address, rhs.address) &&
                    Preconditions.equal(type, rhs.type) &&
                    Preconditions.equal(role, rhs.role) &&
                    Preconditions.equal(enabled, rhs.enabled) &&
                    Preconditions.equal(btlePriority, rhs.btlePriority) &&
                    Preconditions.equal(packageName, rhs.packageName) &&
                    Preconditions.equal(signature, rhs.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the nine members equals compares, so equal objects get equal hashes. The
        // ints and booleans are boxed into objects for Arrays.hashCode.
        return Arrays.hashCode(new Object[]{version, name, address, type, role, enabled, btlePriority, packageName, signature});
    }

    @Override
    public String toString() {
        // Shows connected and peerNodeId, which equals ignores, but not version or extra.
        return "ConnectionConfiguration[" + "mName=" + name + ", mAddress=" + address + ", mType=" + type + ", mRole=" + role
                + ", mEnabled=" + enabled + ", mIsConnected=" + connected + ", mPeerNodeId=" + peerNodeId + ", mBtlePriority=" +
                btlePriority + ", mPackageName=" + packageName + ", mSignature=" + signature + "]";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFields(dest, flags);
    }
}
