/*
 * Keeps the app's local SQLite data in five tables: a profile table, an upload queue, offline
 * videos, teacher time slots and class subjects. Each table has a small set of methods to insert,
 * query, update and delete its rows. Upload rows are found by their currentmillis text, offline
 * rows by video_id, slots by slot_id and day_id, and subjects by class_id and subject_id. In the
 * slot and subject tables, status 1 marks a row as selected for the status queries. Insert methods
 * close the database after writing; methods that return a Cursor leave it open, and the caller
 * must close the cursor.
 */
package in.quavaria.learning;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ProfileDB extends SQLiteOpenHelper {

    /**
     * Raising the version number below makes SQLiteOpenHelper call onUpgrade on existing installs,
     * which drops every table listed here and creates them again empty.
     */
    public static final String DATABASE = "user_details";
    /**
     * Holds the signed-in user's profile. ProfileAccountFragment reads this table's columns by
     * index, so changing the column order in onCreate changes what the fragment shows.
     */
    public static final String TABLE_NAME_lst = "lst";
    /**
     * Upload queue: each row is found by the currentmillis value given when it was inserted.
     */
    public static final String TABLE_UploadVideo = "upload_video";
    /**
     * Offline videos: each row is found by video_id.
     */
    public static final String TABLE_OfflineVideo = "offline_video";
    /**
     * Slot rows are found by the pair of slot_id and day_id.
     */
    public static final String TABLE_TeacherSlots = "teacher_slots";
    /**
     * Subject rows are found by the pair of class_id and subject_id.
     */
    public static final String TABLE_TeacherSubjects = "subjects_slots";

    public ProfileDB(Context context) {
        // DATABASE names the database file; 7 is the schema version that SQLiteOpenHelper compares
        // with the version already installed.
        super(context, DATABASE, null, 7);
    }

//delete

    public Integer deleteData(String tableName)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        return  db.delete(tableName, null, null);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No table has a primary key or unique constraint, so repeated inserts create duplicate
        // rows. The select distinct queries below fold identical duplicates into one row.
        db.execSQL("Create table "+TABLE_NAME_lst+"(user_id TEXT,user_name TEXT,gender TEXT,role TEXT,school_type TEXT,born_year TEXT, email TEXT, state_id integer, contact TEXT, user_image TEXT, state_name TEXT, class_id TEXT, district_id TEXT, district_name TEXT, block_id TEXT, block_name TEXT, profile_status integer )");
        db.execSQL("Create table "+TABLE_UploadVideo+"(title TEXT,description TEXT,subject_id TEXT,class_id TEXT,language_id TEXT,topic_id TEXT, path TEXT, currentmillis TEXT, status integer, percent TEXT, video_id TEXT )");
        db.execSQL("Create table "+TABLE_OfflineVideo+"(title TEXT,description TEXT,subject_name TEXT,class_name TEXT,recorded_language TEXT,topic_name TEXT, path TEXT, updated_by TEXT, updated_on TEXT, video_id TEXT, percent TEXT, status integer )");
        db.execSQL("Create table "+TABLE_TeacherSlots+"(slot_id integer,slot_from_time TEXT,slot_to_time TEXT,day_id integer,status integer )");
        db.execSQL("Create table "+TABLE_TeacherSubjects+"(class_id integer,subject_id integer,subject_name TEXT,status integer)");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_lst);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_UploadVideo);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_OfflineVideo);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TeacherSlots);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TeacherSubjects);
        // The tables are dropped before onCreate runs, so its create statements don't fail on
        // tables that already exist.
        onCreate(db);
    }

    /**
     * Stores one profile row. Argument order follows the column order of the lst table, which
     * ProfileAccountFragment reads by column index. Returns the new row ID, or -1 if the insert fails.
     */
    public long lst(String userid, String username, String gender, String role, String schoolType, String bornyear, String email,
                    int stateid, String contactnumber, String userimage, String statename, String classid, String districtid, String districtename,
                    String blockid, String blockname, int profilestatus) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("user_id", userid);
        values.put("user_name", username);
        values.put("gender", gender);
        values.put("role", role);
        values.put("school_type", schoolType);
        values.put("born_year", bornyear);
        values.put("email", email);
        values.put("state_id", stateid);
        values.put("contact", contactnumber);
        values.put("user_image", userimage);
        values.put("state_name", statename);
        values.put("class_id", classid);
        values.put("district_id", districtid);
        values.put("district_name", districtename);
        values.put("block_id", blockid);
        values.put("block_name", blockname);
        values.put("profile_status", profilestatus);

        long rowId = db.insert(TABLE_NAME_lst, null, values);
        // Closing here forces the next getWritableDatabase call to reopen the database.
        db.close();
        return rowId;
    }
    //Subject list insert
    public long class_subjects(int classid, int subjectid, String subjectname,int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("class_id", classid);
        values.put("subject_id", subjectid);
        values.put("subject_name", subjectname);
        values.put("status", status);

        long rowId = db.insert(TABLE_TeacherSubjects, null, values);
        db.close();
        return rowId;
    }
    /**
     * Returns only rows with status 1; distinct collapses duplicate inserts into one row.
     */
    public Cursor getClasssubjects() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select distinct * from " + TABLE_TeacherSubjects + " where status=1", null);
    }
    public Cursor getClasssubjects(int classid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // classid is an int, so it is joined into the SQL text as a plain number.
        return db.rawQuery("select distinct * from " + TABLE_TeacherSubjects + " where status=1 and class_id =" +classid, null);
    }
    public Cursor getClassDetails() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns one row per class that has at least one subject with status 1.
        return db.rawQuery("select distinct class_id from " + TABLE_TeacherSubjects + " where status=1", null);
    }
    public void deletesubjects(int classid){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every subject row of the class, whatever its status.
        db.execSQL("delete from "+TABLE_TeacherSubjects+" where class_id ="+classid);
    }
    public void updateSubject_classes(int status,int classid,int subjectid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Changes every row that matches the class and subject pair, duplicates included. If no
        // row matches, nothing is added.
        db.execSQL("update "+TABLE_TeacherSubjects+" set status = "+status+" where class_id = "+classid+" and subject_id ="+subjectid);
    }


    //Slots

    public long schedule_slots(int slotid, String slotfromtime, String slottotime, int dayid,int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("slot_id", slotid);
        values.put("slot_from_time", slotfromtime);
        values.put("slot_to_time", slottotime);
        values.put("day_id", dayid);
        values.put("status", status);

        long rowId = db.insert(TABLE_TeacherSlots, null, values);
        db.close();
        return rowId;
    }
    public Cursor getTeacherSelectedSlots() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("select distinct * from " + TABLE_TeacherSlots + " where status=1", null);
    }
    public void updateSlotstatus(int status,int slotid,int dayid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // status is written inside quotes, as text. The integer affinity of the column stores '1'
        // as the number 1, so the status=1 query still finds the row.
        db.execSQL("update "+TABLE_TeacherSlots+" set status = '"+status+"' where slot_id =" +slotid+" and day_id ="+dayid);
    }
    public Cursor getTeacherSlots(int slotid,int dayid) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Ignores status, so an empty cursor means the slot and day pair was never stored.
        return db.rawQuery("select distinct * from " + TABLE_TeacherSlots + " where slot_id=" +slotid+" and day_id ="+dayid, null);
    }
    public Cursor getUserID() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns every profile row with no filter; ProfileAccountFragment reads only the first
        // one.
        return db.rawQuery("select * from " + TABLE_NAME_lst, null);
    }

    /**
     * Parameters map to columns by position: subject goes to subject_id, language to language_id.
     * currentMillis becomes the key that the update, select and delete methods for uploads later
     * match on.
     */
    public long videoinsert(String title, String description, String subject, String classid, String language, String topic_id,
                     String path, String currentMillis, int status, String per, String video_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("title", title);
        values.put("description", description);
        values.put("subject_id", subject);
        values.put("class_id", classid);
        values.put("language_id", language);
        values.put("topic_id", topic_id);
        values.put("path", path);
        values.put("currentmillis", currentMillis);
        values.put("status", status);
        values.put("percent", per);
        values.put("video_id", video_id);

        long rowId = db.insert(TABLE_UploadVideo, null, values);
        db.close();
        return rowId;
    }

    public Cursor getVideo() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns all upload rows, whatever their status.
        return db.rawQuery("select * from " + TABLE_UploadVideo, null);
    }

    /**
     * Stores value in the named column of the profile row of the signed-in user (the only user
     * the table holds). Returns true when at least one row changed.
     */
    public boolean update_pic( String value,String column) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(column, value);
        Log.e("Value updated ", "to " + 1);
        // With no where clause, every row of the profile table gets the value. column is used as a
        // column name, so it must name a column of that table.
        return db.update(TABLE_NAME_lst, cv, null, null) > 0;
    }

    /**
     * gender and classid are bound as strings to match the TEXT columns. ProfileAccountFragment then
     * compares the stored gender with the text "1".
     */
    public void updateuserdetails(String username,int gender,String email,String dob,String user_image,String user_id,int profileStatus,int classid) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.e("status","ex");
        db.execSQL("update "+ TABLE_NAME_lst+" set user_name = ?, gender = ?, email = ?, born_year = ?, user_image = ?, profile_status = ?, class_id = ? where user_id = ?",
                new Object[]{username, String.valueOf(gender), email, dob, user_image, profileStatus, String.valueOf(classid), user_id});

    }
    /**
     * Same update as updateuserdetails, but it leaves user_image unchanged; if no row has the
     * given user_id, nothing changes.
     */
    public void updateuserdetailswithoutpath(String username,int gender,String email,String dob,String user_id,int profileStatus,int classid) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.e("status","ex");
        db.execSQL("update "+ TABLE_NAME_lst+" set user_name = ?, gender = ?, email = ?, born_year = ?, profile_status = ?, class_id = ? where user_id = ?",
                new Object[]{username, String.valueOf(gender), email, dob, profileStatus, String.valueOf(classid), user_id});

    }
    public void updatestatus(int status,String currentMillis) {
        SQLiteDatabase db = this.getWritableDatabase();
        // status is an int joined into the SQL text, while currentMillis is bound as a parameter.
        db.execSQL("update "+TABLE_UploadVideo+" set status = "+status+" where currentmillis = ?", new Object[]{currentMillis});
    }

    public void updatedriveid(String fileid,String currentMillis) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Stores fileid in the video_id column of the upload row that has this currentmillis.
        db.execSQL("update "+TABLE_UploadVideo+" set video_id = ? where currentmillis = ?", new Object[]{fileid, currentMillis});
    }

    public void updatepath(String path ,String currentMillis) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("update "+TABLE_UploadVideo+" set path = ? where currentmillis = ?", new Object[]{path, currentMillis});
    }

    public void updatepercent(String percent,String currentMillis) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.e("status","ex");
        // percent is stored as text, exactly as the caller passes it.
        db.execSQL("update "+TABLE_UploadVideo+" set percent = ? where currentmillis = ?", new Object[]{percent, currentMillis});
    }
    public void updatepercentOffline(String percent,String video_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.e("status","ex");
        db.execSQL("update "+TABLE_OfflineVideo+" set percent = ? where video_id = ?", new Object[]{percent, video_id});
    }

    public Cursor getVideosingle(String mills) {
        SQLiteDatabase db = this.getWritableDatabase();
        // String.valueOf turns a null key into the text "null", which is then matched as that
        // literal text.
        return db.rawQuery("select distinct * from " + TABLE_UploadVideo + " where currentmillis = ?", new String[]{String.valueOf(mills)});
    }

    public void deleteCancelledVideo() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every upload row whose status is 11 or 12, whatever its currentmillis.
        db.execSQL("delete from "+TABLE_UploadVideo+" where status = 11 or status = 12");
    }

    /**
     * Parameter names differ from the column names: subject goes to subject_name, classid to
     * class_name, and language to recorded_language.
     */
    public long offlinevideoinsert(String title, String description, String subject, String classid, String language, String topicName,
                     String path, String updatedby, String updaton, String video_id,String per,int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("title", title);
        values.put("description", description);
        values.put("subject_name", subject);
        values.put("class_name", classid);
        values.put("recorded_language", language);
        values.put("topic_name", topicName);
        values.put("path", path);
        values.put("updated_by", updatedby);
        values.put("updated_on", updaton);
        values.put("video_id", video_id);
        values.put("percent", per);
        values.put("status", status);

        // Returns the new row ID, or -1 if the insert fails.
        long rowId = db.insert(TABLE_OfflineVideo, null, values);
        db.close();
        return rowId;
    }
    public Cursor getOfflineVideo() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns all offline video rows; the caller closes the cursor.
        return db.rawQuery("select * from " + TABLE_OfflineVideo, null);
    }
    public void updateOfflinevideostatus(int status,String video_id) {
        SQLiteDatabase db = this.getWritableDatabase();
        Log.e("status","ex");
        // status is joined into the SQL text; video_id is bound as a parameter, and every row with
        // that video_id changes.
        db.execSQL("update "+TABLE_OfflineVideo+" set status = "+status+" where video_id = ?", new Object[]{video_id});
    }

    public Cursor getOfflineVideoSingle(String videoId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // A null videoId becomes the text "null", in the same way as in getVideosingle.
        return db.rawQuery("select * from " + TABLE_OfflineVideo + " where video_id = ?", new String[]{String.valueOf(videoId)});
    }

    public void deleteUplodingVideo(String mills) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every upload row with this currentmillis, duplicates included.
        db.execSQL("delete from "+TABLE_UploadVideo+" where currentmillis = ?", new Object[]{mills});
    }
    public void deleteVideo(String videoId) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every offline row with this video_id, duplicates included.
        db.execSQL("delete from "+TABLE_OfflineVideo+" where video_id = ?", new Object[]{videoId});
    }
}
