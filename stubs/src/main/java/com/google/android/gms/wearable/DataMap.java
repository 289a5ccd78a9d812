// Stand-in for Google Play services' DataMap: a map of named values (strings, doubles, booleans
// and lists of DataMaps) that travels over the data layer as bytes, or inside an Intent as a
// Bundle. The bytes are a small self-made format: the entry count, then per entry its key, a type
// tag and the value.
package com.google.android.gms.wearable;

import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The getter defaults match the library's, but only strings, doubles, booleans and lists of
 * DataMaps can be put and read back; the library's other value types, such as ints and longs, have
 * no put or get here.
 */
public class DataMap {

    private static final byte TAG_NULL = 0;
    private static final byte TAG_STRING = 1;
    private static final byte TAG_DOUBLE = 2;
    private static final byte TAG_BOOLEAN = 3;
    private static final byte TAG_DATA_MAP_LIST = 4;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    /** Null when the key is missing or holds no string. */
    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    /** 0.0 when the key is missing or holds no double. */
    public double getDouble(String key) {
        Object value = values.get(key);
        return value instanceof Double ? (Double) value : 0.0;
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    /** False when the key is missing or holds no boolean. */
    public boolean getBoolean(String key) {
        Object value = values.get(key);
        return value instanceof Boolean ? (Boolean) value : false;
    }

    public void putDataMapArrayList(String key, ArrayList<DataMap> value) {
        values.put(key, value);
    }

    /** Null when the key is missing or holds no list. */
    @SuppressWarnings("unchecked")
    public ArrayList<DataMap> getDataMapArrayList(String key) {
        Object value = values.get(key);
        return value instanceof ArrayList ? (ArrayList<DataMap>) value : null;
    }

    public void putAll(DataMap dataMap) {
        values.putAll(dataMap.values);
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        try {
            return read(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException e) {
            throw new IllegalArgumentException("Not a DataMap", e);
        }
    }

    /** Lists of DataMaps become ArrayLists of Bundles. */
    @SuppressWarnings("unchecked")
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof ArrayList) {
                ArrayList<Bundle> bundles = new ArrayList<>();
                for (DataMap item : (ArrayList<DataMap>) value) {
                    bundles.add(item.toBundle());
                }
                bundle.putParcelableArrayList(key, bundles);
            } else {
                bundle.putString(key, (String) value);
            }
        }
        return bundle;
    }

    @SuppressWarnings("deprecation")
    public static DataMap fromBundle(Bundle bundle) {
        DataMap dataMap = new DataMap();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Every ArrayList in the bundle is taken as a list of Bundles, and each item is cast
            // to Bundle. The library also reads lists of strings and integers back from a bundle.
            if (value instanceof ArrayList) {
                ArrayList<DataMap> items = new ArrayList<>();
                for (Object item : (ArrayList<?>) value) {
                    items.add(fromBundle((Bundle) item));
                }
                value = items;
            }
            dataMap.values.put(key, value);
        }
        return dataMap;
    }

    @Override
    public String toString() {
        return values.toString();
    }

    @SuppressWarnings("unchecked")
    private void write(DataOutputStream out) throws IOException {
        out.writeInt(values.size());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            writeString(out, entry.getKey());
            Object value = entry.getValue();
            if (value instanceof String) {
                out.writeByte(TAG_STRING);
                writeString(out, (String) value);
            } else if (value instanceof Double) {
                out.writeByte(TAG_DOUBLE);
                out.writeDouble((Double) value);
            } else if (value instanceof Boolean) {
                out.writeByte(TAG_BOOLEAN);
                out.writeBoolean((Boolean) value);
            } else if (value instanceof ArrayList) {
                ArrayList<DataMap> items = (ArrayList<DataMap>) value;
                out.writeByte(TAG_DATA_MAP_LIST);
                out.writeInt(items.size());
                for (DataMap item : items) {
                    item.write(out);
                }
            } else {
                // Anything outside the four types is written as a bare null tag and reads back as
                // null, so its value is lost in the byte form. Examples are a null given to
                // putString, or an Integer brought in by fromBundle. The library keeps such ints.
                out.writeByte(TAG_NULL);
            }
        }
    }

    private static DataMap read(DataInputStream in) throws IOException {
        DataMap dataMap = new DataMap();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = readString(in);
            byte tag = in.readByte();
            Object value;
            switch (tag) {
                case TAG_NULL:
                    value = null;
                    break;
                case TAG_STRING:
                    value = readString(in);
                    break;
                case TAG_DOUBLE:
                    value = in.readDouble();
                    break;
                case TAG_BOOLEAN:
                    value = in.readBoolean();
                    break;
                case TAG_DATA_MAP_LIST:
                    int size = in.readInt();
                    ArrayList<DataMap> items = new ArrayList<>();
                    for (int j = 0; j < size; j++) {
                        items.add(read(in));
                    }
                    value = items;
                    break;
                default:
                    throw new IOException("Unknown type tag " + tag);
            }
            dataMap.values.put(key, value);
        }
        return dataMap;
    }

    private static void writeString(DataOutputStream out, String value) throws IOException {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.writeInt(bytes.length);
        out.write(bytes);
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] bytes = new byte[in.readInt()];
        in.readFully(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
