/*
 * Defines the local SQLite schema as string constants and builds it through the SQLiteOpenHelper
 * lifecycle. When the database is first created, onCreate runs eleven CREATE TABLE statements and
 * then seeds the Version table with ten rows, each pairing a fixed id and name with version 0. On
 * a schema version change, onUpgrade drops all those tables and calls onCreate again, so stored
 * rows are discarded rather than migrated. DatabaseUtil later reads and updates the Version rows
 * by id.
 */
package vn.belvelin.android.viecnha.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppDataHelper extends SQLiteOpenHelper {
	//Define database
	public static int DATABASE_VERSION = 3;

	// Database Name
	public static String DATABASE_NAME = "VIECNHA";

	// Table Names
	public static String TABLE_CITY = "City";
	/**
	 * These are the exact SQL table names used by the create and drop statements, and DatabaseUtil
	 * also passes them to its row helpers.
	 */
	public static String TABLE_DISTRICT = "District";
	public static String TABLE_BUILDING = "Building";
	public static String TABLE_ACTIVE_CITY = "ActiveCity";
	public static String TABLE_ACTIVE_DISTRICT = "ActiveDistrict";
	public static String TABLE_CATEGORY = "Category";
	public static String TABLE_BANNER = "Banner";
	public static String TABLE_SERVICE = "Service";
	public static String TABLE_VERSION = "Version";
	public static String TABLE_NEWS = "News";
	public static String TABLE_PROVIDER = "Provider";
	public static String TABLE_HISTORY = "History";

	// Column names
	public static String KEY_ID = "ID";
	/**
	 * Column names are shared across tables, and Text appears in most of them. Existing files keep
	 * their old columns until onUpgrade rebuilds them, so renaming one needs a DATABASE_VERSION
	 * bump.
	 */
	public static String KEY_CITYID = "CityID";
	public static String KEY_CATEGORYID = "CategoryID";
	public static String KEY_TEXT = "Text";
	public static String KEY_TEXT_NEWSPAPER = "TextNewspaper";
	public static String KEY_TEXT_VIDEO = "TextVideo";
	public static String KEY_NAME = "Name";
	public static String KEY_VERSION = "Version";
	public static String KEY_TEXT_ORDER_FINISHED = "TextFinished";
	public static String KEY_TEXT_ORDER_NOT_FINISHED = "TextNotFinished";

	// Table Version IDs
	public static int ID_CATEGORY = 1;
	/**
	 * These are the primary keys of the Version rows seeded in onCreate. The numbering skips 10,
	 * so ID_BUILDING is 11.
	 */
	public static int ID_CITY = 2;
	public static int ID_ACTIVE_CITY = 3;
	public static int ID_PROVIDER = 4;
	public static int ID_HOTLINE = 5;
	public static int ID_NEWS = 6;
	public static int ID_SLIDE_BANNER = 7;
	public static int ID_POPUP_IMAGE = 8;
	public static int ID_SERVICE_DESCRIPTION = 9;
	public static int ID_BUILDING = 11;

	// Table Names from version
	public static String NAME_CATEGORY = "Category";
	/**
	 * Each is stored in the Name column beside the matching id. Hotline, SlideBanner, Popup Image
	 * and Service Description have no table of their own here.
	 */
	public static String NAME_CITY = "City";
	public static String NAME_BUILDING = "Building";
	public static String NAME_ACTIVE_CITY = "ActiveCity";
	public static String NAME_PROVIDER = "Provider";
	public static String NAME_HOTLINE = "Hotline";
	public static String NAME_NEWS = "News";
	public static String NAME_SLIDE_BANNER = "SlideBanner";
	public static String NAME_POPUP_IMAGE = "Popup Image";
	public static String NAME_SERVICE_DESCRIPTION = "Service Description";

	//Syntax for query
	public static final String COMMA_SEP = ",";
	/**
	 * Type strings start with a space so they can follow a column name directly: KEY_TEXT +
	 * TEXT_TYPE gives "Text TEXT".
	 */
	public static final String TEXT_TYPE = " TEXT";
	public static final String INTEGER_TYPE = " INTEGER";

	//Create table City
	public static final String CREATE_TABLE_CITY
			= "CREATE TABLE " + TABLE_CITY + " (" +
			KEY_TEXT + TEXT_TYPE +
			");";

	//Create table District
	public static final String CREATE_TABLE_DISTRICT
			= "CREATE TABLE " + TABLE_DISTRICT + " (" +
			KEY_CITYID + INTEGER_TYPE + COMMA_SEP +
			KEY_TEXT + TEXT_TYPE +
			");";

	//Create table Building
	public static final String CREATE_TABLE_BUILDING
			= "CREATE TABLE " + TABLE_BUILDING + " (" +
			KEY_TEXT + TEXT_TYPE +
			");";

	//Create table ActiveCity
	public static final String CREATE_TABLE_ACTIVE_CITY
			= "CREATE TABLE " + TABLE_ACTIVE_CITY + " (" +
			KEY_CATEGORYID+ " INTEGER PRIMARY KEY, " +
			KEY_TEXT + TEXT_TYPE +
			");";

	//Create table ActiveDistrict
	public static final String CREATE_TABLE_ACTIVE_DISTRICT
			= "CREATE TABLE " + TABLE_ACTIVE_DISTRICT + " (" +
			KEY_CITYID+ INTEGER_TYPE + COMMA_SEP +
			KEY_CATEGORYID+ INTEGER_TYPE + COMMA_SEP +
			KEY_TEXT + TEXT_TYPE +
			");";

	//Create table Category
	public static final String CREATE_TABLE_CATEGORY
			= "CREATE TABLE " + TABLE_CATEGORY + " (" +
			KEY_TEXT + TEXT_TYPE +
			");";

	//Create table Service
	public static final String CREATE_TABLE_SERVICE
			= "CREATE TABLE " + TABLE_SERVICE + " (" +
			KEY_CATEGORYID + INTEGER_TYPE + COMMA_SEP +
			KEY_TEXT + TEXT_TYPE +
			");";

	//Create table News
	public static final String CREATE_TABLE_NEWS
			= "CREATE TABLE " + TABLE_NEWS + " (" +
			KEY_TEXT_VIDEO + TEXT_TYPE + COMMA_SEP +
			KEY_TEXT_NEWSPAPER + TEXT_TYPE +
			");";

	//Create table Provider
	public static final String CREATE_TABLE_PROVIDER
			= "CREATE TABLE " + TABLE_PROVIDER + " (" +
			KEY_TEXT + TEXT_TYPE +
			");";

	//Create table History
	public static final String CREATE_TABLE_HISTORY
			= "CREATE TABLE " + TABLE_HISTORY + " (" +
			KEY_ID + INTEGER_TYPE+ COMMA_SEP +
			KEY_TEXT_ORDER_FINISHED + TEXT_TYPE + COMMA_SEP +
			KEY_TEXT_ORDER_NOT_FINISHED + TEXT_TYPE +
			");";

	//Create table Version
	public static final String CREATE_TABLE_VERSION
			= "CREATE TABLE " + TABLE_VERSION + " (" +
			KEY_ID + " INTEGER PRIMARY KEY, "+
			KEY_NAME + TEXT_TYPE + COMMA_SEP +
			KEY_VERSION + INTEGER_TYPE +
			");";
	//SQL syntax for dropping a table
	private static final String DELETE_TABLE = "DROP TABLE IF EXISTS ";

	/**
	 * Passing DATABASE_VERSION makes SQLiteOpenHelper compare it with the version stored in the
	 * file on first open. A new file gets onCreate and an older one gets onUpgrade.
	 */
	public AppDataHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// This runs only when the file has no schema yet. The statement order is free because none
		// of them declares a foreign key.
		db.execSQL(CREATE_TABLE_CITY);
		db.execSQL(CREATE_TABLE_DISTRICT);
		db.execSQL(CREATE_TABLE_BUILDING);
		db.execSQL(CREATE_TABLE_ACTIVE_CITY);
		db.execSQL(CREATE_TABLE_ACTIVE_DISTRICT);
		db.execSQL(CREATE_TABLE_CATEGORY);
		db.execSQL(CREATE_TABLE_SERVICE);
		db.execSQL(CREATE_TABLE_NEWS);
		db.execSQL(CREATE_TABLE_PROVIDER);
		db.execSQL(CREATE_TABLE_HISTORY);
		db.execSQL(CREATE_TABLE_VERSION);

		// Each tracked data set starts at version 0, the same value DatabaseUtil.getVersion
		// returns for an id with no row.
		insertVersion(db, ID_CATEGORY, NAME_CATEGORY, 0);
		insertVersion(db, ID_CITY, NAME_CITY, 0);
		// Insert order does not matter here: ID is the INTEGER PRIMARY KEY, so lookups go by id,
		// not by row position.
		insertVersion(db, ID_BUILDING, NAME_BUILDING, 0);
		insertVersion(db, ID_ACTIVE_CITY, NAME_ACTIVE_CITY, 0);
		insertVersion(db, ID_PROVIDER, NAME_PROVIDER, 0);
		insertVersion(db, ID_HOTLINE, NAME_HOTLINE, 0);
		insertVersion(db, ID_NEWS, NAME_NEWS, 0);
		insertVersion(db, ID_SLIDE_BANNER, NAME_SLIDE_BANNER, 0);
		insertVersion(db, ID_POPUP_IMAGE, NAME_POPUP_IMAGE, 0);
		insertVersion(db, ID_SERVICE_DESCRIPTION, NAME_SERVICE_DESCRIPTION, 0);
	}

	/**
	 * insert a row into the version table
	 */
	public void insertVersion(SQLiteDatabase db, int id, String name, int version) {
		// The open database is passed in because calling getWritableDatabase from inside onCreate
		// would be a recursive open. For a duplicate id, insert returns -1 without throwing, that
		// result is ignored, and the existing row stays as it was.
		ContentValues values = new ContentValues();
		values.put(KEY_ID, id);
		values.put(KEY_NAME, name);
		values.put(KEY_VERSION, version);
		db.insert(TABLE_VERSION, null, values);
	}

	/**
	 * oldVersion and newVersion are not read, so any increase, such as from 2 to 3, drops all data
	 * and rebuilds the schema.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps this from failing when an older file lacks one of these tables.
		db.execSQL(DELETE_TABLE + TABLE_CITY);
		db.execSQL(DELETE_TABLE + TABLE_DISTRICT);
		db.execSQL(DELETE_TABLE + TABLE_BUILDING);
		db.execSQL(DELETE_TABLE + TABLE_ACTIVE_CITY);
		db.execSQL(DELETE_TABLE + TABLE_ACTIVE_DISTRICT);
		db.execSQL(DELETE_TABLE + TABLE_CATEGORY);
		db.execSQL(DELETE_TABLE + TABLE_SERVICE);
		db.execSQL(DELETE_TABLE + TABLE_NEWS);
		db.execSQL(DELETE_TABLE + TABLE_PROVIDER);
		db.execSQL(DELETE_TABLE + TABLE_HISTORY);
		// Dropping Version too means onCreate reseeds it, which resets every tracked version to 0.
		db.execSQL(DELETE_TABLE + TABLE_VERSION);
		// Re-create tables
		onCreate(db);
	}
}
