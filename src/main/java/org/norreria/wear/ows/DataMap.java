/*
 * Typed key-value data kept in an insertion-ordered map of boxed values. Each put stores its value
 * as given. Each get returns the value only when its class matches, and otherwise returns null or
 * a default. toByteArray writes the count of non-null entries, then for each entry its key in
 * modified UTF-8, a type byte and the payload, and nested maps are written the same way.
 * fromByteArray reads that layout back. toBundle and fromBundle map the same entries to and from
 * an Android Bundle, turning nested maps into Bundles and back again. Lists carry no element type
 * of their own, so both the byte form and the Bundle form judge a list by its first element.
 */
package org.norreria.wear.ows;

import android.os.Bundle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Typed key-value data of a data item or message. {@link #toByteArray()} and
 * {@link #fromByteArray(byte[])} carry it as the item's bytes; an asset is carried by its digest
 * only, its bytes travel as the item's asset.
 */
public class DataMap {
    /**
     * These codes are written as one byte ahead of each payload; read depends on the same numbers,
     * so changing one makes bytes written earlier unreadable.
     */
    private static final int TYPE_STRING = 1;
    private static final int TYPE_INT = 2;
    private static final int TYPE_LONG = 3;
    private static final int TYPE_BOOLEAN = 4;
    private static final int TYPE_DOUBLE = 5;
    private static final int TYPE_FLOAT = 6;
    private static final int TYPE_BYTE = 7;
    private static final int TYPE_BYTE_ARRAY = 8;
    private static final int TYPE_STRING_ARRAY = 9;
    private static final int TYPE_STRING_LIST = 10;
    private static final int TYPE_DATA_MAP = 11;
    private static final int TYPE_DATA_MAP_LIST = 12;
    private static final int TYPE_LONG_ARRAY = 13;
    private static final int TYPE_ASSET = 14;
    private static final int TYPE_INTEGER_LIST = 15;
    private static final int TYPE_FLOAT_ARRAY = 16;

    /**
     * Insertion order decides the order entries are written in. A null put through putString or
     * the array puts is kept here, but write and toBundle leave it out.
     */
    private final LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public void clear() {
        map.clear();
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public Object get(String key) {
        return map.get(key);
    }

    public Object remove(String key) {
        return map.remove(key);
    }

    public Set<String> keySet() {
        return map.keySet();
    }

    public void putAll(DataMap dataMap) {
        // Copies the references only, so arrays, lists and nested maps end up shared between both
        // DataMaps.
        map.putAll(dataMap.map);
    }

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public void putLong(String key, long value) {
        map.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        map.put(key, value);
    }

    public void putDouble(String key, double value) {
        map.put(key, value);
    }

    public void putFloat(String key, float value) {
        map.put(key, value);
    }

    public void putByte(String key, byte value) {
        map.put(key, value);
    }

    public void putByteArray(String key, byte[] value) {
        map.put(key, value);
    }

    public void putStringArray(String key, String[] value) {
        map.put(key, value);
    }

    public void putLongArray(String key, long[] value) {
        map.put(key, value);
    }

    public void putFloatArray(String key, float[] value) {
        map.put(key, value);
    }

    public void putStringArrayList(String key, ArrayList<String> value) {
        map.put(key, value);
    }

    public void putIntegerArrayList(String key, ArrayList<Integer> value) {
        map.put(key, value);
    }

    public void putDataMap(String key, DataMap value) {
        map.put(key, value);
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        map.put(key, value);
    }

    public void putAsset(String key, Asset value) {
        map.put(key, value);
    }

    /**
     * Returns null both for a missing key and for a value of another class; for example after
     * putInt("a", 1), getLong("a") finds an Integer rather than a Long and returns the default 0.
     */
    private <T> T typed(String key, Class<T> type) {
        Object value = map.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public String getString(String key) {
        return typed(key, String.class);
    }

    public String getString(String key, String defaultValue) {
        String value = getString(key);
        return value != null ? value : defaultValue;
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Integer value = typed(key, Integer.class);
        return value != null ? value : defaultValue;
    }

    public long getLong(String key) {
        return getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        Long value = typed(key, Long.class);
        return value != null ? value : defaultValue;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = typed(key, Boolean.class);
        return value != null ? value : defaultValue;
    }

    public double getDouble(String key) {
        return getDouble(key, 0.0);
    }

    public double getDouble(String key, double defaultValue) {
        Double value = typed(key, Double.class);
        return value != null ? value : defaultValue;
    }

    public float getFloat(String key) {
        return getFloat(key, 0f);
    }

    public float getFloat(String key, float defaultValue) {
        Float value = typed(key, Float.class);
        return value != null ? value : defaultValue;
    }

    public byte getByte(String key) {
        return getByte(key, (byte) 0);
    }

    public byte getByte(String key, byte defaultValue) {
        Byte value = typed(key, Byte.class);
        return value != null ? value : defaultValue;
    }

    public byte[] getByteArray(String key) {
        return typed(key, byte[].class);
    }

    public String[] getStringArray(String key) {
        return typed(key, String[].class);
    }

    public long[] getLongArray(String key) {
        return typed(key, long[].class);
    }

    public float[] getFloatArray(String key) {
        return typed(key, float[].class);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<String> getStringArrayList(String key) {
        // Only the class ArrayList is checked, not its elements, so any list entry is returned
        // here whatever it holds; the same goes for the other two list getters.
        return typed(key, ArrayList.class);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<Integer> getIntegerArrayList(String key) {
        return typed(key, ArrayList.class);
    }

    public DataMap getDataMap(String key) {
        return typed(key, DataMap.class);
    }

    @SuppressWarnings("unchecked")
    public ArrayList<DataMap> getDataMapArrayList(String key) {
        return typed(key, ArrayList.class);
    }

    public Asset getAsset(String key) {
        return typed(key, Asset.class);
    }

    /**
     * ByteArrayOutputStream itself does not fail, but writeUTF throws an IOException when a key or
     * string is more than 65535 bytes once encoded, and that surfaces here as
     * IllegalStateException.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    /**
     * Truncated bytes, which end in an EOFException, and an unknown type code both surface as
     * IllegalArgumentException.
     */
    public static DataMap fromByteArray(byte[] bytes) {
        try {
            return read(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to convert data", e);
        }
    }

    @SuppressWarnings("unchecked")
    private void write(DataOutputStream out) throws IOException {
        // The count goes ahead of the entries and null values are skipped, so they are counted
        // first; for example {a:"x", b:null} writes a count of 1 and then only a.
        int count = 0;
        for (Object value : map.values()) {
            count += value != null ? 1 : 0;
        }
        out.writeInt(count);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            if (value == null) {
                continue;
            }
            // Each entry is written as its key, then its type byte, then a payload that depends on
            // the type.
            out.writeUTF(entry.getKey());
            if (value instanceof String) {
                out.writeByte(TYPE_STRING);
                out.writeUTF((String) value);
            } else if (value instanceof Integer) {
                out.writeByte(TYPE_INT);
                out.writeInt((Integer) value);
            } else if (value instanceof Long) {
                out.writeByte(TYPE_LONG);
                out.writeLong((Long) value);
            } else if (value instanceof Boolean) {
                out.writeByte(TYPE_BOOLEAN);
                out.writeBoolean((Boolean) value);
            } else if (value instanceof Double) {
                out.writeByte(TYPE_DOUBLE);
                out.writeDouble((Double) value);
            } else if (value instanceof Float) {
                out.writeByte(TYPE_FLOAT);
                out.writeFloat((Float) value);
            } else if (value instanceof Byte) {
                out.writeByte(TYPE_BYTE);
                out.writeByte((Byte) value);
            } else if (value instanceof byte[]) {
                out.writeByte(TYPE_BYTE_ARRAY);
                // A length prefix and then the raw bytes; read allocates an array of exactly that
                // length and fills it.
                out.writeInt(((byte[]) value).length);
                out.write((byte[]) value);
            } else if (value instanceof String[]) {
                out.writeByte(TYPE_STRING_ARRAY);
                writeStrings(out, Arrays.asList((String[]) value));
            } else if (value instanceof long[]) {
                out.writeByte(TYPE_LONG_ARRAY);
                out.writeInt(((long[]) value).length);
                for (long l : (long[]) value) {
                    out.writeLong(l);
                }
            } else if (value instanceof float[]) {
                out.writeByte(TYPE_FLOAT_ARRAY);
                out.writeInt(((float[]) value).length);
                for (float f : (float[]) value) {
                    out.writeFloat(f);
                }
            } else if (value instanceof DataMap) {
                // The nested map follows its type byte with no length of its own; read knows where
                // it ends from the nested count.
                out.writeByte(TYPE_DATA_MAP);
                ((DataMap) value).write(out);
            } else if (value instanceof Asset) {
                out.writeByte(TYPE_ASSET);
                // Only the digest is written. An asset made from bytes, a file descriptor or a uri
                // has none, so it writes "", and read drops that entry entirely.
                String digest = ((Asset) value).getDigest();
                out.writeUTF(digest != null ? digest : "");
            } else if (value instanceof ArrayList) {
                // writeList writes its own type byte, because the code depends on the list's
                // contents.
                writeList(out, (ArrayList<Object>) value);
            } else {
                // Any other class, such as a Short, stops the write; toByteArray wraps the
                // exception and returns no bytes.
                throw new IllegalArgumentException("Unsupported value for key " + entry.getKey() + ": " + value);
            }
        }
    }

    private static void writeStrings(DataOutputStream out, java.util.List<?> strings) throws IOException {
        out.writeInt(strings.size());
        for (Object s : strings) {
            // A presence flag ahead of each element lets null strings make the round trip.
            out.writeBoolean(s != null);
            if (s != null) {
                out.writeUTF((String) s);
            }
        }
    }

    private static void writeList(DataOutputStream out, ArrayList<Object> list) throws IOException {
        // The first element decides the type, and the rest are cast to it. An empty list is
        // written as a string list, so an empty integer list or map list reads back as an empty
        // ArrayList of String.
        Object first = list.isEmpty() ? null : list.get(0);
        if (first instanceof DataMap) {
            out.writeByte(TYPE_DATA_MAP_LIST);
            out.writeInt(list.size());
            for (Object item : list) {
                ((DataMap) item).write(out);
            }
        } else if (first instanceof Integer) {
            out.writeByte(TYPE_INTEGER_LIST);
            out.writeInt(list.size());
            for (Object item : list) {
                out.writeInt((Integer) item);
            }
        } else {
            out.writeByte(TYPE_STRING_LIST);
            writeStrings(out, list);
        }
    }

    /**
     * Mirrors writeStrings: a count, then for each element a flag and the string when the flag is
     * true.
     */
    private static ArrayList<String> readStrings(DataInputStream in) throws IOException {
        int n = in.readInt();
        ArrayList<String> strings = new ArrayList<String>(n);
        for (int i = 0; i < n; i++) {
            strings.add(in.readBoolean() ? in.readUTF() : null);
        }
        return strings;
    }

    private static DataMap read(DataInputStream in) throws IOException {
        DataMap dataMap = new DataMap();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            // readByte is signed, which works here because every type code is below 128.
            int type = in.readByte();
            Object value;
            switch (type) {
                case TYPE_STRING:
                    value = in.readUTF();
                    break;
                case TYPE_INT:
                    value = in.readInt();
                    break;
                case TYPE_LONG:
                    value = in.readLong();
                    break;
                case TYPE_BOOLEAN:
                    value = in.readBoolean();
                    break;
                case TYPE_DOUBLE:
                    value = in.readDouble();
                    break;
                case TYPE_FLOAT:
                    value = in.readFloat();
                    break;
                case TYPE_BYTE:
                    value = in.readByte();
                    break;
                case TYPE_BYTE_ARRAY: {
                    // The length read from the stream sizes the array directly, before any data is
                    // read.
                    byte[] bytes = new byte[in.readInt()];
                    in.readFully(bytes);
                    value = bytes;
                    break;
                }
                case TYPE_STRING_ARRAY:
                    // String arrays share the encoding of string lists and are turned back into an
                    // array here.
                    value = readStrings(in).toArray(new String[0]);
                    break;
                case TYPE_STRING_LIST:
                    value = readStrings(in);
                    break;
                case TYPE_LONG_ARRAY: {
                    long[] longs = new long[in.readInt()];
                    for (int j = 0; j < longs.length; j++) {
                        longs[j] = in.readLong();
                    }
                    value = longs;
                    break;
                }
                case TYPE_FLOAT_ARRAY: {
                    float[] floats = new float[in.readInt()];
                    for (int j = 0; j < floats.length; j++) {
                        floats[j] = in.readFloat();
                    }
                    value = floats;
                    break;
                }
                case TYPE_DATA_MAP:
                    // The recursive read takes exactly the nested map's entries, which leaves the
                    // stream at this map's next key.
                    value = read(in);
                    break;
                case TYPE_DATA_MAP_LIST: {
                    int n = in.readInt();
                    ArrayList<DataMap> maps = new ArrayList<DataMap>(n);
                    for (int j = 0; j < n; j++) {
                        maps.add(read(in));
                    }
                    value = maps;
                    break;
                }
                case TYPE_INTEGER_LIST: {
                    int n = in.readInt();
                    ArrayList<Integer> ints = new ArrayList<Integer>(n);
                    for (int j = 0; j < n; j++) {
                        ints.add(in.readInt());
                    }
                    value = ints;
                    break;
                }
                case TYPE_ASSET: {
                    String digest = in.readUTF();
                    // An empty digest, as written for an asset that had none, becomes null and so
                    // leaves no entry.
                    value = digest.isEmpty() ? null : Asset.createFromRef(digest);
                    break;
                }
                default:
                    throw new IOException("Unknown type " + type + " for key " + key);
            }
            // Entries with a null value are left out, so containsKey is false for them after the
            // round trip.
            if (value != null) {
                dataMap.map.put(key, value);
            }
        }
        return dataMap;
    }

    /** A Bundle with the same entries; nested maps become Bundles. */
    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof DataMap) {
                // A nested map becomes a nested Bundle, built by the same method.
                bundle.putBundle(key, ((DataMap) value).toBundle());
            } else if (value instanceof ArrayList && !((ArrayList<?>) value).isEmpty()
                    && ((ArrayList<?>) value).get(0) instanceof DataMap) {
                // A list whose first element is a DataMap becomes a parcelable list of Bundles; an
                // empty list falls through to putInBundle.
                ArrayList<Bundle> bundles = new ArrayList<Bundle>();
                for (DataMap item : (ArrayList<DataMap>) value) {
                    bundles.add(item.toBundle());
                }
                bundle.putParcelableArrayList(key, bundles);
            } else {
                putInBundle(bundle, key, value);
            }
        }
        return bundle;
    }

    @SuppressWarnings("unchecked")
    private static void putInBundle(Bundle bundle, String key, Object value) {
        // A value of any class not listed here, null included, matches no branch and is left out
        // of the Bundle.
        if (value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Double) {
            bundle.putDouble(key, (Double) value);
        } else if (value instanceof Float) {
            bundle.putFloat(key, (Float) value);
        } else if (value instanceof Byte) {
            bundle.putByte(key, (Byte) value);
        } else if (value instanceof byte[]) {
            bundle.putByteArray(key, (byte[]) value);
        } else if (value instanceof String[]) {
            bundle.putStringArray(key, (String[]) value);
        } else if (value instanceof long[]) {
            bundle.putLongArray(key, (long[]) value);
        } else if (value instanceof float[]) {
            bundle.putFloatArray(key, (float[]) value);
        } else if (value instanceof Asset) {
            bundle.putParcelable(key, (Asset) value);
        } else if (value instanceof ArrayList) {
            ArrayList<?> list = (ArrayList<?>) value;
            // An empty list or a list not starting with an Integer is stored as a string list,
            // matching the choice writeList makes.
            if (!list.isEmpty() && list.get(0) instanceof Integer) {
                bundle.putIntegerArrayList(key, (ArrayList<Integer>) list);
            } else {
                bundle.putStringArrayList(key, (ArrayList<String>) list);
            }
        }
    }

    /** A DataMap with the entries of the bundle; nested Bundles become DataMaps. */
    public static DataMap fromBundle(Bundle bundle) {
        // Sets the class loader so that Asset parcelables inside the bundle can be read back when
        // its values are fetched.
        bundle.setClassLoader(Asset.class.getClassLoader());
        DataMap dataMap = new DataMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof Bundle) {
                value = fromBundle((Bundle) value);
            } else if (value instanceof ArrayList && !((ArrayList<?>) value).isEmpty()
                    && ((ArrayList<?>) value).get(0) instanceof Bundle) {
                ArrayList<DataMap> maps = new ArrayList<DataMap>();
                for (Object item : (ArrayList<?>) value) {
                    maps.add(fromBundle((Bundle) item));
                }
                value = maps;
            }
            if (value != null) {
                dataMap.map.put(key, value);
            }
        }
        return dataMap;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DataMap)) {
            return false;
        }
        DataMap other = (DataMap) o;
        if (!map.keySet().equals(other.map.keySet())) {
            return false;
        }
        for (String key : map.keySet()) {
            // Wrapping each value in a one-element array lets deepEquals compare arrays by
            // content; for example two separate byte arrays {1, 2} count as equal.
            if (!Arrays.deepEquals(new Object[] {map.get(key)}, new Object[] {other.map.get(key)})) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the keys are hashed, which stays consistent with equals, since equal maps always
        // have equal key sets; the values do not change the hash.
        return map.keySet().hashCode();
    }

    @Override
    public String toString() {
        // Uses the map's own text, so arrays show as their identity rather than their contents.
        return map.toString();
    }
}
