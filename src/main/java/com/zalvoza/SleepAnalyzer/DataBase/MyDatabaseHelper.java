/*
 * Wraps one SQLite database with three tables: a tracker row per recording, and sensor and audio
 * rows that each carry a tracker id. open must be called before any insert or query, because it
 * sets the database field they all use, and close releases it. A tracker row starts with only its
 * start time and flags, and updateTableAlarmTracker later fills the rest by matching that
 * start-time text rather than the id. lastInsertedId supplies the highest tracker id, which a
 * caller can pass as the id for sensor and audio rows.
 */
package com.zalvoza.SleepAnalyzer.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MyDatabaseHelper {
    private static final String DATABASE_NAME = "SleepAnalyzer.db";

    /**
     * Raising this number makes the next open run onUpgrade, which drops all three tables and
     * every stored row.
     */
    private static final int DATABASE_VERSION = 1;
 
    private final Context mCtx;
    ContentValues initialValues;

    Cursor cur, returnCursor;

    //ALARM_TRACKER
    public static final String Table_Alarm_Tracker = "AlarmTracker";
    /**
     * Declared as integer primary key below, so SQLite uses it as the row id and assigns it when
     * an insert leaves it out, as insertTableAlarmTracker does.
     */
    public static final String col_Alarm_Tracker_Id = "Tracker_Id";
    public static final String col_Alarm_Start_Time = "StartTime";
    public static final String col_Alarm_End_Time = "Endtime";
    public static final String col_Alarm_Duration = "Duration";
    public static final String col_Alarm_Rate = "Rate";
    public static final String col_Alarm_Note = "Note";
    public static final String col_Alarm_Snooze = "Snooze";
    public static final String col_Alarm_Sensor = "Sensor";
    public static final String col_Alarm_Audio = "Audio";
    public static final String col_Alarm_Awake = "Awake";
    public static final String col_Alarm_LightSleep = "LightSleep";
    public static final String col_Alarm_DeepSleep = "DeepSleep";
    /**
     * Every column except the id is text, so durations, rates and times are stored and compared as
     * strings.
     */
    public static final String col_Alarm_Efficency = "Efficency";
    
    
    //ALARM_SENSOR
    public static final String Table_Alarm_sensor = "AlarmSensor";
    public static final String col_Sensor_Id = "SensorId";
    public static final String col_Sensor_Start_Time = "Start_Time";
    public static final  String col_Sensor_Value= "SensorValue";
    public static final String col_Sensor_Tracker_Id = "Tracker_Id";
    
    //ALARM_AUDIO
    public static final String Table_Alarm_Audio = "AlarmAudio";
    public static final String col_Audio_Id = "Audio_Id";
    public static final String col_Audio_Start_Time = "Start_Time";
    public static final  String col_Audio_friquency= "Friquency";
    public static final String col_Audio_Tracker_Id = "Tracker_Id";
    
    /**
     * Built from the column constants above, so renaming a constant changes the schema that
     * onCreate makes, while an existing database keeps its old columns.
     */
    private static final String createTableAlarmTracker =
    	    "CREATE TABLE " + Table_Alarm_Tracker + "(" + col_Alarm_Tracker_Id + " integer primary key" + ", " 
    			+ col_Alarm_Start_Time + " text" + ", "
    	        + col_Alarm_End_Time + " text" + ", "
    	        + col_Alarm_Duration + " text" + ", "
    	        + col_Alarm_Rate + " text" + ", "
    	        + col_Alarm_Note + " text" + ", "
    	        + col_Alarm_Snooze+ " text" + ", "
    	        + col_Alarm_Sensor+ " text" + ", "
    	        + col_Alarm_Audio+ " text" + ", "
    	        + col_Alarm_Awake+ " text" + ", "
    	        + col_Alarm_LightSleep+ " text" + ", "
    	        + col_Alarm_DeepSleep+ " text" + ", "
    	        +col_Alarm_Efficency + " text" + ")";

    private static final String createTableAlarmSensor =
    		"CREATE TABLE " + Table_Alarm_sensor + "(" + col_Sensor_Id + " integer primary key" + ", " 
    				 + col_Sensor_Tracker_Id + " integer" + ", " 
    				 + col_Sensor_Start_Time + " text"+ ", " 
    				 +  col_Sensor_Value+ " text"+ ", " 		
    				 	+ "FOREIGN KEY(" +  col_Sensor_Tracker_Id  + ") REFERENCES " +  Table_Alarm_Tracker + "(" + col_Alarm_Tracker_Id+ ")" 
    				 + ")";				
    
    
    private static final String createTableAlarmAudio =
    		"CREATE TABLE " + Table_Alarm_Audio + "(" + col_Audio_Id + " integer primary key" + ", " 
    				 + col_Audio_Tracker_Id + " integer" + ", " 
    				 + col_Audio_Start_Time + " text"+ ", " 
    				 +  col_Audio_friquency+ " text"+ ", " 	
    				 	+ "FOREIGN KEY(" +  col_Audio_Tracker_Id  + ") REFERENCES " +  Table_Alarm_Tracker + "(" + col_Alarm_Tracker_Id+ ")" 
    				 + ")";				
    
       
    private SQLiteDatabase mDb;
    private SQLiteOpenHelper mDbHelper;

    /**
     * Only stores the context; no database is touched until open.
     */
    public MyDatabaseHelper(Context ctx) {
        this.mCtx = ctx;
    }
    
    /**
     * getWritableDatabase runs onCreate when the file does not exist yet, or onUpgrade when the
     * stored version differs, and throws if the database cannot be opened. Returning this lets a
     * caller write new MyDatabaseHelper(ctx).open().
     */
    public MyDatabaseHelper open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Calling this before open throws, since the helper field is set only in open.
     */
    public void close() {      
        mDbHelper.close();
    }
   

    private static class DatabaseHelper extends SQLiteOpenHelper{

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(createTableAlarmTracker);
            db.execSQL(createTableAlarmSensor);
            db.execSQL(createTableAlarmAudio);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db,
                int oldVersion, int newVersion) {
            Log.w(DATABASE_NAME, "Upgrading database from version " + oldVersion
                    + " to "+ newVersion + ", which will destroy all old data");
            db.execSQL("DROP TABLE IF EXISTS " + Table_Alarm_Tracker);
            db.execSQL("DROP TABLE IF EXISTS " + Table_Alarm_sensor);
            db.execSQL("DROP TABLE IF EXISTS " + Table_Alarm_Audio);
            // Recreates the three tables empty after the drops above.
            onCreate(db);
        }
    }
    
  //------------ Database FUNCTION ---------------------
    public void insertTableAlarmTracker(String a_start_time,
    		String sensorTrueFalse, String audioTrueFalse){
    	// Only the start time and the two flags are set; the other columns stay null until the
    	// update, and the id is assigned by SQLite. The row id or -1 that insert returns is
    	// discarded.
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(col_Alarm_Start_Time, a_start_time);
    	initialValues.put(col_Alarm_Sensor, sensorTrueFalse);
    	initialValues.put(col_Alarm_Audio, audioTrueFalse);
    	
    	
    	mDb.insert(Table_Alarm_Tracker, null, initialValues);
    }
    
    public void insertTableAlarmSensor(String s_tracker_id , String s_currant_time, String s_value){ 
    	ContentValues initialValues = new ContentValues();
    	// The id arrives as text, but the column's integer affinity stores numeric text such as
    	// "7" as the integer 7, so the lookups below still match it.
    	initialValues.put(col_Sensor_Tracker_Id, s_tracker_id);
    	initialValues.put(col_Sensor_Start_Time, s_currant_time);
    	initialValues.put(col_Sensor_Value, s_value);
    	
    	mDb.insert(Table_Alarm_sensor, null, initialValues);
    }
    public void insertTableAlarmVoice(String s_tracker_id , String s_currant_time, String s_value){ 
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(col_Audio_Tracker_Id, s_tracker_id);
    	initialValues.put(col_Audio_Start_Time, s_currant_time);
    	initialValues.put(col_Audio_friquency, s_value);
    	
    	mDb.insert(Table_Alarm_Audio, null, initialValues);
    }
    
    
    /**
     * The start time is only used as the key: every tracker row whose start time equals it exactly
     * is updated, and if none matches, nothing changes and no error is raised.
     */
    public void updateTableAlarmTracker(String a_start_time,
    		String a_end_time, String a_duration,
    		String a_rate,String a_note, String a_snooze, String a_awake, String a_light,String a_deep,String a_efficency ){
    	ContentValues initialValues = new ContentValues();
    	initialValues.put(col_Alarm_End_Time, a_end_time);
    	initialValues.put(col_Alarm_Duration, a_duration);
    	initialValues.put(col_Alarm_Rate, a_rate);
    	initialValues.put(col_Alarm_Note, a_note);
    	initialValues.put(col_Alarm_Snooze, a_snooze);
    	initialValues.put(col_Alarm_Awake, a_awake);
    	initialValues.put(col_Alarm_LightSleep, a_light);
    	initialValues.put(col_Alarm_DeepSleep, a_deep);
    	initialValues.put(col_Alarm_Efficency, a_efficency);
 
        // String.valueOf turns a null start time into the text "null", which then matches only a
        // row stored with that text.
        mDb.update(Table_Alarm_Tracker, initialValues, col_Alarm_Start_Time + "=?",
                new String[] { String.valueOf(a_start_time) });
    }
    
    
   
    /**
     * Reads the highest tracker id rather than the id of the last insert made through this object.
     * On an empty table MAX gives a single NULL row, which Android's SQLite cursor reads as 0.
     */
    public int lastInsertedId(){
    	Cursor mCursor = mDb.rawQuery("SELECT MAX("+col_Alarm_Tracker_Id+") FROM " +Table_Alarm_Tracker, null);
    	try{
	   		 mCursor.moveToFirst();		
	   		 return mCursor.getInt(0);
   		}finally {	   			
   			// Runs after the return value has been read, so the cursor is closed on both success
   			// and failure.
   			mCursor.close();
   		}
    }
    
    /**
     * Each query method below returns an open cursor already moved to its first row, and the
     * caller must close it; when no row matches, moveToFirst fails and getCount is 0.
     */
    public Cursor getAllRecords(){
    	Cursor mCursor = mDb.rawQuery("SELECT * FROM "+Table_Alarm_Tracker, null);
    	if (mCursor != null) {
    	    mCursor.moveToFirst();    	        
    	}
    	return mCursor;
    }

    
    public Cursor getRecordFromTrackerId(String tracker_id){
    	
    	
    	Cursor mCursor = mDb.rawQuery("SELECT * FROM "+Table_Alarm_Tracker + " where " + col_Alarm_Tracker_Id + " = ?",
    	new String[] { String.valueOf(tracker_id) });
    	if (mCursor != null) {
    	    mCursor.moveToFirst();    	        
    	}
    	return mCursor;

    }
    
    
    
    
    
    
    
    public Cursor geAllRecordFromAlarmTracker(){
    	
    	
    	// Sorting is by text, so it is chronological only if the time strings sort that way; for
    	// example, "9:05" comes before "10:00" here, because '9' is greater than '1'.
    	Cursor mCursor = mDb.rawQuery("SELECT * FROM "+Table_Alarm_Tracker + " order by "+col_Alarm_Start_Time +" desc", null);
    	if (mCursor != null) {
    	    mCursor.moveToFirst();    	        
    	}
    	return mCursor;
    }
    
    /**
     * No order clause, so the rows for a tracker come back in whatever order SQLite returns them.
     */
    public Cursor getRecordFromAlarmSensor(String tracker_id){
    	
    	
    	Cursor mCursor = mDb.rawQuery("SELECT * FROM "+Table_Alarm_sensor + " where " + col_Sensor_Tracker_Id + " = ?",
    	new String[] { String.valueOf(tracker_id) });
    	if (mCursor != null) {
    	    mCursor.moveToFirst();    	        
    	}
    	return mCursor;

    }
    
    public Cursor getRecordFromAlarmAudio(String tracker_id){
    	
    	
    	Cursor mCursor = mDb.rawQuery("SELECT * FROM "+Table_Alarm_Audio + " where " + col_Audio_Tracker_Id + " = ?",
    	new String[] { String.valueOf(tracker_id) });
    	if (mCursor != null) {
    	    mCursor.moveToFirst();    	        
    	}
    	return mCursor;

    }}
