package com.galrobex.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's single access to its SQLite database. Every open() must be paired with a close():
 * the opens are counted, and the database is really closed only when the last one is closed.
 * This lets a DAO call instance().save(...) while its caller holds the facade it opened, and
 * lets a background load and the UI thread use the database at the same time.
 */
public class DatabaseFacade {

	private static final String DATABASE_NAME = "weather.db";

	private static final int DATABASE_VERSION = 1;

	private static DatabaseFacade instance;

	private final Context context;

	private final DatabaseHelper helper;

	private SQLiteDatabase database;

	private int openCount = 0;

	private DatabaseFacade(Context context) {
		this.context = context;
		helper = new DatabaseHelper(context);
	}

	/**
	 * Called by the Application class at start. A later call with another application context
	 * starts a new facade over that context's database.
	 */
	public static synchronized void init(Context context) {
		Context appContext = context.getApplicationContext();
		if (appContext == null) {
			appContext = context;
		}
		if (instance == null || instance.context != appContext) {
			instance = new DatabaseFacade(appContext);
		}
	}

	/**
	 * Throws IllegalStateException when init(Context) has not been called.
	 */
	public static synchronized DatabaseFacade instance() {
		if (instance == null) {
			throw new IllegalStateException("DatabaseFacade.init(Context) was not called");
		}
		return instance;
	}

	public synchronized DatabaseFacade open() {
		if (openCount == 0) {
			database = helper.getWritableDatabase();
		}
		openCount++;
		return this;
	}

	/**
	 * A close without a matching open does nothing.
	 */
	public synchronized void close() {
		if (openCount == 0) {
			return;
		}
		openCount--;
		if (openCount == 0) {
			helper.close();
			database = null;
		}
	}

	/**
	 * Rows of the table in stored order; null columns give all columns and a null where gives all
	 * rows. The caller closes the cursor before it closes the facade.
	 */
	public Cursor getAllRecords(String table, String[] columns, String where, String... whereArgs) {
		return getDatabase().query(table, columns, where, whereArgs, null, null, null);
	}

	/**
	 * Returns the new row id, or -1 when the row could not be inserted.
	 */
	public long save(String table, ContentValues values) {
		return getDatabase().insert(table, null, values);
	}

	/**
	 * A null where deletes all rows. Returns the number of rows deleted.
	 */
	public int delete(String table, String where, String... whereArgs) {
		return getDatabase().delete(table, where, whereArgs);
	}

	private synchronized SQLiteDatabase getDatabase() {
		if (database == null) {
			throw new IllegalStateException("DatabaseFacade is not open");
		}
		return database;
	}

	/**
	 * The column names are the ones PremiumWeatherDAO and WeatherDAO write and read.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		private static final String CREATE_CURRENT_CONDITION = "CREATE TABLE table_current_condition ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "type TEXT, "
				+ "query TEXT, "
				+ "observation_time TEXT, "
				+ "temp_C INTEGER, "
				+ "temp_F INTEGER, "
				+ "weatherCode INTEGER, "
				+ "weatherIconUrl TEXT, "
				+ "weatherDesc TEXT, "
				+ "windspeedMiles INTEGER, "
				+ "windspeedKmph INTEGER, "
				+ "winddirDegree INTEGER, "
				+ "winddir16Point TEXT, "
				+ "precipMM REAL, "
				+ "humidity INTEGER, "
				+ "visibility INTEGER, "
				+ "pressure INTEGER, "
				+ "cloudcover INTEGER, "
				+ "percentIlluminated INTEGER, "
				+ "feelslike_c INTEGER, "
				+ "feelslike_f INTEGER)";

		private static final String CREATE_FORECAST_WEATHER = "CREATE TABLE table_forecast_weather ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "date TEXT, "
				+ "sunrise TEXT, "
				+ "sunset TEXT, "
				+ "moonrise TEXT, "
				+ "moonset TEXT, "
				+ "maxtempC INTEGER, "
				+ "maxtempF INTEGER, "
				+ "mintempC INTEGER, "
				+ "mintempF INTEGER)";

		private static final String CREATE_HOURLY = "CREATE TABLE table_hourly ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "forecast_date TEXT, "
				+ "time TEXT, "
				+ "tempC INTEGER, "
				+ "tempF INTEGER, "
				+ "weatherCode INTEGER, "
				+ "weatherIconUrl TEXT, "
				+ "weatherDesc TEXT, "
				+ "windspeedMiles INTEGER, "
				+ "windspeedKmph INTEGER, "
				+ "winddirDegree INTEGER, "
				+ "winddir16Point TEXT, "
				+ "precipMM REAL, "
				+ "humidity INTEGER, "
				+ "visibility INTEGER, "
				+ "pressure INTEGER, "
				+ "cloudcover INTEGER)";

		private static final String CREATE_FORECAST_SUMMARY = "CREATE TABLE table_forecast_summary ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "icon TEXT, "
				+ "title TEXT, "
				+ "fcttext TEXT, "
				+ "fcttext_metric TEXT)";

		private static final String CREATE_WEATHER = "CREATE TABLE table_weather ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "source INTEGER, "
				+ "date TEXT, "
				+ "day TEXT, "
				+ "condition TEXT, "
				+ "icon TEXT, "
				+ "temp_c INTEGER, "
				+ "temp_f INTEGER, "
				+ "low INTEGER, "
				+ "high INTEGER, "
				+ "humidity TEXT, "
				+ "wind TEXT)";

		private static final String[] TABLES = { "table_current_condition",
				"table_forecast_weather", "table_hourly", "table_forecast_summary",
				"table_weather" };

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_CURRENT_CONDITION);
			db.execSQL(CREATE_FORECAST_WEATHER);
			db.execSQL(CREATE_HOURLY);
			db.execSQL(CREATE_FORECAST_SUMMARY);
			db.execSQL(CREATE_WEATHER);
		}

		/**
		 * The tables hold only downloaded weather, so an upgrade drops them and loads anew.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (String table : TABLES) {
				db.execSQL("DROP TABLE IF EXISTS " + table);
			}
			onCreate(db);
		}
	}
}
