// Stand-in for xUtils' DbUtils (not served by any registry), written for this app: entities kept
// in Android's SQLite, one table per class, one column per field (found by reflection); values
// always go as parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DbUtils {
    private final SQLiteDatabase db;

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.getApplicationContext().openOrCreateDatabase("tonghang.db", Context.MODE_PRIVATE, null));
    }

    public static String tableName(Class<?> type) {
        return type.getName().replace('.', '_');
    }

    /** Inserts the entity; an int/long @Id left at 0 gets the new row's number. */
    public synchronized void save(Object entity) {
        // The table is created on every save; xUtils' save declares the checked DbException, while
        // this one throws only unchecked exceptions, such as the SQLException from insertOrThrow.
        createTable(entity.getClass());
        try {
            ContentValues values = new ContentValues();
            Field autoId = null;
            for (Field field : columns(entity.getClass())) {
                Object value = field.get(entity);
                if (field.isAnnotationPresent(Id.class) && value instanceof Number && ((Number) value).longValue() == 0)
                    autoId = field;
                else if (value == null)
                    values.putNull(field.getName());
                else if (value instanceof Boolean)
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                else if (value instanceof Float || value instanceof Double)
                    values.put(field.getName(), ((Number) value).doubleValue());
                else if (value instanceof Number)
                    values.put(field.getName(), ((Number) value).longValue());
                else
                    values.put(field.getName(), (String) value);
            }
            long row = db.insertOrThrow(tableName(entity.getClass()), null, values);
            if (autoId != null)
                autoId.set(entity, autoId.getType() == int.class || autoId.getType() == Integer.class ? (Object) (int) row : (Object) row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The selected rows as entities; an empty list when there are none. */
    @SuppressWarnings("unchecked")
    public synchronized <T> List<T> findAll(Selector selector) {
        Class<T> type = (Class<T>) selector.getEntityType();
        // Because this creates the table first, a type that was never saved gives an empty list,
        // where xUtils returns null when the table does not exist.
        createTable(type);
        List<T> result = new ArrayList<>();
        Cursor cursor = db.rawQuery(selector.getSql(), selector.getArgs());
        try {
            while (cursor.moveToNext()) {
                T entity = type.getDeclaredConstructor().newInstance();
                for (Field field : columns(type)) {
                    int i = cursor.getColumnIndex(field.getName());
                    if (i < 0 || cursor.isNull(i))
                        continue;
                    Class<?> t = field.getType();
                    if (t == int.class || t == Integer.class)
                        field.set(entity, cursor.getInt(i));
                    else if (t == long.class || t == Long.class)
                        field.set(entity, cursor.getLong(i));
                    else if (t == short.class || t == Short.class)
                        field.set(entity, cursor.getShort(i));
                    else if (t == boolean.class || t == Boolean.class)
                        field.set(entity, cursor.getInt(i) != 0);
                    else if (t == float.class || t == Float.class)
                        field.set(entity, cursor.getFloat(i));
                    else if (t == double.class || t == Double.class)
                        field.set(entity, cursor.getDouble(i));
                    else
                        field.set(entity, cursor.getString(i));
                }
                result.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return result;
    }

    private void createTable(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(tableName(type)).append("\" (");
        List<Field> fields = columns(type);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            Class<?> t = field.getType();
            String kind = t == String.class ? "TEXT" : t == float.class || t == Float.class || t == double.class || t == Double.class ? "REAL" : "INTEGER";
            sql.append(i == 0 ? "" : ", ").append('"').append(field.getName()).append("\" ").append(kind);
            if (field.isAnnotationPresent(Id.class))
                sql.append(kind.equals("INTEGER") ? " PRIMARY KEY AUTOINCREMENT" : " PRIMARY KEY");
        }
        db.execSQL(sql.append(")").toString());
    }

    private static final List<Class<?>> TYPES = Arrays.<Class<?>>asList(String.class, int.class, Integer.class, long.class, Long.class,
            short.class, Short.class, boolean.class, Boolean.class, float.class, Float.class, double.class, Double.class);

    /** The stored fields: instance fields of strings, numbers and booleans, superclasses too. */
    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !TYPES.contains(field.getType()))
                    continue;
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
