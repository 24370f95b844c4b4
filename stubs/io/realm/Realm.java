/*
 * Stand-in for Realm (its native engine has no build for this JVM). One in-memory store per app
 * data folder, kept while the process runs: objects are kept per class and replaced by the value
 * of their @PrimaryKey field. As in Realm, a write transaction can't open inside another.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Realm> STORES = new HashMap<>();
    private static String defaultFolder;

    private final Map<Class<?>, Map<Object, Object>> tables = new HashMap<>();
    private boolean inTransaction;

    public static synchronized void init(Context context) {
        defaultFolder = context.getApplicationContext().getFilesDir().getAbsolutePath();
    }

    /**
     * Every caller and thread gets the same instance, where Realm gives thread-confined, counted
     * instances.
     */
    public static synchronized Realm getDefaultInstance() {
        if (defaultFolder == null) {
            throw new IllegalStateException("Call Realm.init(Context) before getDefaultInstance()");
        }
        Realm realm = STORES.get(defaultFolder);
        if (realm == null) {
            realm = new Realm();
            STORES.put(defaultFolder, realm);
        }
        return realm;
    }

    /**
     * Rows are copied now, so results don't update later, unlike Realm's live results.
     */
    public <E> RealmQuery<E> where(Class<E> clazz) {
        synchronized (tables) {
            Map<Object, Object> table = tables.get(clazz);
            List<E> rows = new ArrayList<>();
            if (table != null) {
                for (Object row : table.values()) rows.add(clazz.cast(row));
            }
            return new RealmQuery<>(rows);
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (tables) {
            if (inTransaction) throw new IllegalStateException("A write transaction is already open on this Realm");
            inTransaction = true;
            try {
                transaction.execute(this);
            } finally {
                inTransaction = false;
            }
        }
    }

    /** Nothing to release: the store stays in memory while the process runs. */
    public void close() {
    }

    /**
     * Stores and returns the caller's own object and works outside a transaction; Realm throws
     * there and returns a managed copy.
     */
    public <E> E copyToRealmOrUpdate(E object) {
        synchronized (tables) {
            Map<Object, Object> table = tables.get(object.getClass());
            if (table == null) {
                table = new LinkedHashMap<>();
                tables.put(object.getClass(), table);
            }
            table.put(primaryKey(object), object);
            return object;
        }
    }

    private static Object primaryKey(Object object) {
        for (Field field : object.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                try {
                    field.setAccessible(true);
                    return field.get(object);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(object.getClass() + " has no @PrimaryKey field");
    }
}
