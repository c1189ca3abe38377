// Replacement for afinal (net.tsz.afinal), which is not served: written from this app's calls.
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.sqlite.Table;

/**
 * Entity store: one table per class (@Table name, else the class name with '.' as '_'), an
 * auto-increment integer field "id" or "_id", and a column per simple non-static, non-transient field.
 */
public class FinalDb {

	public interface DbUpdateListener {
		void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
	}

	private static final List<Class<?>> SIMPLE = Arrays.<Class<?>>asList(String.class, int.class, Integer.class,
			long.class, Long.class, double.class, Double.class, float.class, Float.class, boolean.class,
			Boolean.class, BigDecimal.class, Date.class);

	private static final class Meta {
		String table;
		Field id;
		final List<Field> cols = new ArrayList<Field>();
		boolean checked;
	}

	private static final Map<String, FinalDb> OPEN = new HashMap<String, FinalDb>();
	private final Context app;
	private final SQLiteDatabase db;
	private final Map<Class<?>, Meta> metas = new HashMap<Class<?>, Meta>();

	private FinalDb(Context app, SQLiteDatabase db) {
		this.app = app;
		this.db = db;
	}

	/** Like afinal, one store per database name in the app's process: opening it again returns the open one. */
	public static synchronized FinalDb create(Context context, String dbName, boolean isDebug, int dbVersion,
			final DbUpdateListener listener) {
		// isDebug is ignored in this stub; afinal prints each SQL statement it runs when it is
		// true.
		Context app = context.getApplicationContext();
		FinalDb open = OPEN.get(dbName);
		if (open != null && open.app == app) {
			return open;
		}
		if (open != null) { // left by an app that ran before in this JVM
			open.db.close();
		}
		open = new FinalDb(app, new SQLiteOpenHelper(app, dbName, null, dbVersion) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				if (listener != null) {
					listener.onUpgrade(db, oldVersion, newVersion);
					return;
				}
				List<String> tables = new ArrayList<String>();
				Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
						+ " AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
				while (c.moveToNext())
					tables.add(c.getString(0));
				c.close();
				for (String t : tables)
					db.execSQL("DROP TABLE IF EXISTS \"" + t + "\"");
			}
		}.getWritableDatabase());
		OPEN.put(dbName, open);
		return open;
	}

	private synchronized Meta meta(Class<?> type) {
		Meta m = metas.get(type);
		if (m == null) {
			m = new Meta();
			Table t = type.getAnnotation(Table.class);
			m.table = t != null ? t.name() : type.getName().replace('.', '_');
			for (Field f : type.getDeclaredFields()) {
				int mod = f.getModifiers();
				// Only the transient modifier excludes a field here, not afinal's @Transient
				// annotation; fields of other types, including afinal's @ManyToOne and @OneToMany
				// relations, get no column.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !SIMPLE.contains(f.getType()))
					continue;
				f.setAccessible(true);
				// Only a field named id or _id becomes the key here; afinal also takes a field
				// marked with its @Id annotation.
				if (m.id == null && (f.getName().equals("id") || f.getName().equals("_id")))
					m.id = f;
				else
					m.cols.add(f);
			}
			if (m.id == null)
				throw new IllegalArgumentException(type + " has no id or _id field");
			metas.put(type, m);
		}
		return m;
	}

	/** meta() with the table created if missing. */
	private synchronized Meta table(Class<?> type) {
		Meta m = meta(type);
		if (!m.checked) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(m.table).append(" (")
					.append(m.id.getName()).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field f : m.cols) {
				Class<?> c = f.getType();
				sql.append(", ").append(f.getName()).append(c == String.class || c == BigDecimal.class ? " TEXT"
						: c == double.class || c == Double.class || c == float.class || c == Float.class ? " REAL"
								: " INTEGER");
			}
			db.execSQL(sql.append(')').toString());
			m.checked = true;
		}
		return m;
	}

	private static Object get(Field f, Object o) {
		try {
			return f.get(o);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Inserts the entity as a new row and sets the generated id on it. */
	public void save(Object entity) {
		Meta m = table(entity.getClass());
		ContentValues cv = new ContentValues();
		for (Field f : m.cols) {
			Object v = get(f, entity);
			String k = f.getName();
			if (v == null)
				cv.putNull(k);
			else if (v instanceof Date)
				cv.put(k, ((Date) v).getTime());
			else if (v instanceof Boolean)
				cv.put(k, (Boolean) v ? 1 : 0);
			else if (v instanceof Double || v instanceof Float)
				cv.put(k, ((Number) v).doubleValue());
			else if (v instanceof Integer || v instanceof Long)
				cv.put(k, ((Number) v).longValue());
			else
				cv.put(k, v.toString());
		}
		long id = db.insertOrThrow(m.table, m.id.getName(), cv);
		Class<?> t = m.id.getType();
		try {
			// Unlike afinal's save(), which leaves the entity's id unset (its saveBindId() fills
			// it), this stub always writes the generated id back.
			m.id.set(entity, t == int.class || t == Integer.class ? (Object) (int) id : (Object) id);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	public void delete(Object entity) {
		Meta m = table(entity.getClass());
		db.delete(m.table, m.id.getName() + "=?", new String[] { String.valueOf(get(m.id, entity)) });
	}

	public synchronized void dropTable(Class<?> type) {
		Meta m = meta(type);
		db.execSQL("DROP TABLE IF EXISTS " + m.table);
		m.checked = false;
	}

	public <T> List<T> findAll(Class<T> type) {
		return findAllByWhere(type, null, null);
	}

	/** where and orderBy are SQL fragments; null leaves them out. */
	public <T> List<T> findAllByWhere(Class<T> type, String where, String orderBy) {
		Meta m = table(type);
		List<T> list = new ArrayList<T>();
		Cursor c = db.query(m.table, null, where, null, null, null, orderBy);
		try {
			Constructor<T> k = type.getDeclaredConstructor();
			k.setAccessible(true);
			while (c.moveToNext()) {
				T o = k.newInstance();
				read(c, m.id, o);
				for (Field f : m.cols)
					read(c, f, o);
				list.add(o);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private static void read(Cursor c, Field f, Object o) throws IllegalAccessException {
		int i = c.getColumnIndex(f.getName());
		Class<?> t = f.getType();
		if (i < 0 || c.isNull(i) && t.isPrimitive())
			return;
		f.set(o, c.isNull(i) ? null
				: t == String.class ? c.getString(i)
				: t == int.class || t == Integer.class ? (Object) c.getInt(i)
				: t == long.class || t == Long.class ? (Object) c.getLong(i)
				: t == double.class || t == Double.class ? (Object) c.getDouble(i)
				: t == float.class || t == Float.class ? (Object) c.getFloat(i)
				: t == boolean.class || t == Boolean.class ? (Object) (c.getInt(i) != 0)
				: t == BigDecimal.class ? new BigDecimal(c.getString(i))
				: new Date(c.getLong(i)));
	}
}
