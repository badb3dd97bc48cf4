// Replacement of LitePal's LitePal for this build: only the members the app calls, over android.database.sqlite.
// Each model class gets a table named after it (lower case), made on first use from its fields: an "id" primary key
// and one column per stored field (lower-cased name; fields of simple types, less those marked @Column(ignore = true)).
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class LitePal {
    private static Context context;
    private static SQLiteDatabase db;
    private static final Set<Class<?>> created = new HashSet<>();

    public static void initialize(Context c) {
        context = c.getApplicationContext();
    }

    /** conditions[0] is the where clause, the rest are its ? parameters. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return database(modelClass).delete(tableName(modelClass), clause(conditions), args(conditions));
    }

    static <T> List<T> query(Class<T> modelClass, String[] conditions) {
        List<T> list = new ArrayList<>();
        try (Cursor cursor = database(modelClass).query(tableName(modelClass), null, clause(conditions),
                args(conditions), null, null, "id")) {
            while (cursor.moveToNext()) {
                T model = modelClass.getDeclaredConstructor().newInstance();
                assignId(model, cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                for (Field f : columns(modelClass)) {
                    int i = cursor.getColumnIndexOrThrow(f.getName().toLowerCase(Locale.ROOT));
                    f.set(model, cursor.isNull(i) ? null : read(cursor, i, f.getType()));
                }
                list.add(model);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /** The database, with the table of modelClass made on first use. Also used by LitePalSupport. */
    public static synchronized SQLiteDatabase database(Class<?> modelClass) {
        if (db == null) {
            // The file is always litepal.db with no version. LitePal takes the database name and
            // version from litepal.xml.
            db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
        }
        if (created.add(modelClass)) {
            // An existing table is never altered, so a field added to a model later has no column,
            // and query then throws on getColumnIndexOrThrow. LitePal adds or drops columns when
            // the version in litepal.xml rises. Any class is mapped on its first use, not only the
            // classes listed there.
            StringBuilder sql = new StringBuilder("create table if not exists ").append(tableName(modelClass))
                    .append(" (id integer primary key autoincrement");
            for (Field f : columns(modelClass)) {
                Column column = f.getAnnotation(Column.class);
                sql.append(", ").append(f.getName().toLowerCase(Locale.ROOT)).append(sqlType(f.getType()));
                if (column != null && column.unique()) sql.append(" unique");
                if (column != null && !column.nullable()) sql.append(" not null");
            }
            db.execSQL(sql.append(")").toString());
        }
        return db;
    }

    public static String tableName(Class<?> modelClass) {
        return modelClass.getSimpleName().toLowerCase(Locale.ROOT);
    }

    /** The stored fields' values, by column name. */
    public static ContentValues values(Object model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : columns(model.getClass())) {
                String name = f.getName().toLowerCase(Locale.ROOT);
                Object v = f.get(model);
                if (v == null) values.putNull(name);
                else if (v instanceof Boolean) values.put(name, (Boolean) v ? 1 : 0);
                else if (v instanceof Float || v instanceof Double) values.put(name, ((Number) v).doubleValue());
                else if (v instanceof Number) values.put(name, ((Number) v).longValue());
                else values.put(name, (String) v);
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    /** Sets the row id on the model (and on its own "id" field, if it has one). */
    public static void assignId(Object model, long id) {
        try {
            Field base = LitePalSupport.class.getDeclaredField("baseObjId");
            base.setAccessible(true);
            base.setLong(model, id);
            for (Class<?> c = model.getClass(); c != LitePalSupport.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getName().equals("id") && !Modifier.isStatic(f.getModifiers())) {
                        f.setAccessible(true);
                        if (f.getType() == int.class) f.setInt(model, (int) id);
                        else if (f.getType() == long.class) f.setLong(model, id);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> list = new ArrayList<>();
        for (Class<?> c = modelClass; c != LitePalSupport.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                Column column = f.getAnnotation(Column.class);
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic() || f.getName().equals("id")
                        || (column != null && column.ignore()) || sqlType(f.getType()) == null) {
                    continue;
                }
                f.setAccessible(true);
                list.add(f);
            }
        }
        return list;
    }

    /**
     * Fields of any other type, such as Date, byte[] or another model, get no column and are
     * silently skipped. LitePal stores dates, blobs and associations.
     */
    private static String sqlType(Class<?> t) {
        if (t == String.class) return " text";
        if (t == float.class || t == Float.class || t == double.class || t == Double.class) return " real";
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class || t == short.class
                || t == Short.class || t == boolean.class || t == Boolean.class) return " integer";
        return null;
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == String.class) return cursor.getString(i);
        if (t == int.class || t == Integer.class) return cursor.getInt(i);
        if (t == long.class || t == Long.class) return cursor.getLong(i);
        if (t == short.class || t == Short.class) return cursor.getShort(i);
        if (t == boolean.class || t == Boolean.class) return cursor.getInt(i) != 0;
        if (t == float.class || t == Float.class) return cursor.getFloat(i);
        return cursor.getDouble(i);
    }

    private static String clause(String[] conditions) {
        return conditions.length > 0 ? conditions[0] : null;
    }

    private static String[] args(String[] conditions) {
        return conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
    }
}
