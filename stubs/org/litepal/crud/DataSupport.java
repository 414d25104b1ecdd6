/*
 * Keeps each record class's plain fields in a SQLite table named after the lowercased simple class
 * name, in one database opened through LitePalApplication's context. columns() picks the
 * non-static, non-transient text, integer and real fields, and table() runs CREATE TABLE IF NOT
 * EXISTS before every save, delete or query.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import org.litepal.LitePalApplication;

/**
 * STAND-IN for LitePal (org.litepal), which is not served: a record class extends this, and its
 * fields of plain types (text and numbers) are kept in a SQLite table named after the class, made
 * when first used. Only the operations this app calls are here.
 */
public class DataSupport {
    /**
     * The file name is fixed here, whereas LitePal takes the database name from its litepal.xml
     * configuration.
     */
    private static final String DATABASE = "litepal.db";
    private static SQLiteDatabase database;

    private static synchronized SQLiteDatabase database() {
        if (database == null || !database.isOpen()) {
            database = LitePalApplication.getContext().openOrCreateDatabase(DATABASE, 0, null);
        }
        return database;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && sqlType(field.getType()) != null) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        if (type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == boolean.class || type == Boolean.class || type == short.class || type == Short.class) {
            return "INTEGER";
        }
        if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
            return "REAL";
        }
        return null;
    }

    private static String table(Class<?> type) {
        String name = type.getSimpleName().toLowerCase(Locale.US);
        StringBuilder create = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(type)) {
            create.append(", ").append(field.getName().toLowerCase(Locale.US)).append(' ').append(sqlType(field.getType()));
        }
        database().execSQL(create.append(')').toString());
        return name;
    }

    /** Saves every record of the collection as a new row. */
    public static synchronized <T extends DataSupport> void saveAll(Collection<T> records) {
        for (T record : records) {
            record.save();
        }
    }

    /** Saves this record as a new row; false when it could not be saved. */
    public synchronized boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                String column = field.getName().toLowerCase(Locale.US);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    values.put(column, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        // Always inserts a new row and never writes the generated id back into the record, unlike
        // LitePal, whose save() updates a record already saved and sets its id.
        return database().insert(table(getClass()), null, values) != -1;
    }

    /**
     * Deletes the rows of the class; with conditions, only those matching: the first is the where
     * clause with ? placeholders, the rest its values. Returns how many went.
     */
    public static synchronized int deleteAll(Class<?> type, String... conditions) {
        String where = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        return database().delete(table(type), where, args);
    }

    /** Every row of the class, oldest first; with ids, only those. */
    public static synchronized <T> List<T> findAll(Class<T> type, long... ids) {
        String where = null;
        String[] args = null;
        if (ids.length > 0) {
            StringBuilder in = new StringBuilder("id IN (");
            args = new String[ids.length];
            for (int i = 0; i < ids.length; i++) {
                in.append(i == 0 ? "?" : ", ?");
                args[i] = String.valueOf(ids[i]);
            }
            where = in.append(')').toString();
        }
        List<T> records = new ArrayList<T>();
        Cursor cursor = database().query(table(type), null, where, args, null, null, "id");
        try {
            List<Field> fields = columns(type);
            while (cursor.moveToNext()) {
                T record = type.newInstance();
                for (Field field : fields) {
                    int index = cursor.getColumnIndex(field.getName().toLowerCase(Locale.US));
                    if (index < 0 || cursor.isNull(index)) {
                        continue;
                    }
                    Class<?> t = field.getType();
                    if (t == String.class) {
                        field.set(record, cursor.getString(index));
                    } else if (t == int.class || t == Integer.class) {
                        field.set(record, cursor.getInt(index));
                    } else if (t == long.class || t == Long.class) {
                        field.set(record, cursor.getLong(index));
                    } else if (t == short.class || t == Short.class) {
                        field.set(record, cursor.getShort(index));
                    } else if (t == boolean.class || t == Boolean.class) {
                        field.set(record, cursor.getInt(index) != 0);
                    } else if (t == float.class || t == Float.class) {
                        field.set(record, cursor.getFloat(index));
                    } else {
                        field.set(record, cursor.getDouble(index));
                    }
                }
                records.add(record);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return records;
    }
}
