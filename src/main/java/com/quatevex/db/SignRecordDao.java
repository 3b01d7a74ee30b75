/*
 * Stores bus sign records in the SQLite signrecord table, one row per signtime and cardno pair,
 * each with two upload flags: uploadpic and uploadrecord. Rows enter through insert with both
 * flags at 0. The mark and update methods change the flags after uploads. The query methods pick
 * rows by busno, by flag values and by a window of either the last three days or since local
 * midnight. Each method other than createTable takes the lock from DatabaseHelper, then opens and
 * closes the database inside it. The select-star readers map columns by position, so they depend
 * on the column order declared in createTable.
 */
package com.quatevex.db;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.quatevex.model.FamilyDetails;
import com.quatevex.model.SignRecord;
import com.quatevex.util.BusApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SimpleDateFormat")
public class SignRecordDao {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Works on the database handed in rather than one from the helper, and leaves it open. The
     * composite key (signtime, cardno) is what lets insert replace an earlier row for the same
     * card at the same time. The column order here fixes the cursor indexes 0–15 that the
     * select-star readers use.
     */
    public void createTable(SQLiteDatabase db) {
        try {
            synchronized (DatabaseHelper.getInstance().getLock()) {
                db.execSQL("create table if not exists signrecord(" +
                        "familyid text," +
                        "signtime text not null," +
                        "image text," +
                        "type text," +
                        "cardno text not null," +
                        "picpath text," +
                        "uploadpic integer," +
                        "uploadrecord integer," +
                        "busid integer," +
                        "busno text," +
                        "schoolid text," +
                        "tripid text," +
                        "servertripid integer," +
                        "tripbegin text," +
                        "tripend text," +
                        "notifyend integer," +
                        "constraint pk_signrecord primary key (signtime,cardno))");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses replace, so a row with the same signtime and cardno is deleted and written again rather
     * than rejected, and both upload flags restart at 0 for it. The model's old trip id goes into
     * the tripid column.
     */
    public void insert(SignRecord model) {
        synchronized (DatabaseHelper.getInstance().getLock()) {
            // Obtained outside the try, so a failure to open the database propagates to the caller
            // instead of being printed.
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            try {
                // The sixteen placeholders bind in the same order as the column list. uploadpic
                // and uploadrecord are bound as the string "0", which SQLite's integer column
                // affinity stores as the number 0.
                db.execSQL("replace into signrecord(" +
                                "familyid," +
                                "signtime," +
                                "image," +
                                "type," +
                                "cardno," +
                                "picpath," +
                                "uploadpic," +
                                "uploadrecord," +
                                "busid," +
                                "busno," +
                                "schoolid," +
                                "tripid," +
                                "servertripid," +
                                "tripbegin," +
                                "tripend," +
                                "notifyend)" +
                                "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{model.getFamilyid(),
                                model.getSigntime(),
                                model.getImage(),
                                model.getType(),
                                model.getCardno(),
                                model.getPicpath(),
                                "0",
                                "0",
                                model.getBusid(),
                                model.getBusno(),
                                model.getSchoolid(),
                                model.getTripidOld(),
                                model.getServerTripid(),
                                model.getTripBeginTime(),
                                model.getTripEndTime(),
                                model.getNotifyEnd()
                        });
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing here means the next call reopens the database through the helper; it
                // happens while the lock is still held.
                if (db != null)
                    db.close();
            }
        }
    }

    /**
     * Matches on picpath alone, so every row sharing that path gets the new image and the given
     * uploadpic value, and no match leaves the table unchanged. pictype is written as given, so
     * the caller picks the flag value that the queries below filter on (0, 1, -1, -2).
     */
    public void updatePicture(String image, int pictype, String picpath) {
        synchronized (DatabaseHelper.getInstance().getLock()) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.execSQL("update signrecord set image=?,uploadpic=? where picpath=?",
                        new Object[]{image, pictype, picpath});
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }

    /**
     * Sets uploadpic to 1 for the row matched by its key columns plus schoolid and busid. If the
     * stored schoolid or busid differ from the arguments, no row is updated.
     */
    public void markPicUploaded(String cardno, String signtime, String schoolid, int busid) {
        synchronized (DatabaseHelper.getInstance().getLock()) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.execSQL("update signrecord set uploadpic=? where cardno=? and signtime=? and schoolid=? and busid=?",
                        new Object[]{1, cardno, signtime, schoolid, busid});
                //uploadpic 0:没上传成功 1:上传成功
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null)
                    db.close();
            }
        }
    }

    /**
     * Sets uploadrecord to 1 for each listed record inside one transaction, matching the same four
     * columns as markPicUploaded. An empty list commits an empty transaction; a null list throws
     * inside the try and is only printed.
     */
    public void markRecordsUploaded(ArrayList<SignRecord> listRecord) {
        synchronized (DatabaseHelper.getInstance().getLock()) {
            SQLiteDatabase db = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                db.beginTransaction();
                for (int i = 0; i < listRecord.size(); i++) {
                    SignRecord sr = listRecord.get(i);
                    db.execSQL("update signrecord set uploadrecord=? where cardno=? and signtime=? and schoolid=? and busid=?",
                            new Object[]{1, sr.getCardno(), sr.getSigntime(), sr.getSchoolid(), sr.getBusid()});
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (db != null) {
                    // Reached whenever a database was opened, so updates executed before an
                    // exception in the loop are committed as well.
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                }

            }
        }
    }

    /**
     * Counts this bus's rows from the last three days that still wait on an upload: uploadpic 0 or
     * -2, or uploadrecord 0. It returns 0 for an empty or null busno without touching the
     * database, and 0 after any error.
     */
    public int countUnuploaded(String busno) {
        int count = 0;
        if (TextUtils.isEmpty(busno))
            return count;
        synchronized (DatabaseHelper.getInstance().getLock()) {
            SQLiteStatement statement = null;
            SQLiteDatabase db = null;
            try {
                // 24*60*60*1000*3 is 259,200,000 ms, three days, and stays within int range before
                // it is widened to long. For example, now = 1,700,000,000,000 gives begin =
                // 1,699,740,800,000.
                long begin = System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 3;
                // begin is written into the SQL text as a number literal, while busno is bound as
                // parameter 1.
                String sql = "select count(*) from signrecord where" +
                        " (uploadpic=0 or uploadpic=-2 or uploadrecord=0) and busno=?" + " and signtime>" + begin;
                db = DatabaseHelper.getInstance().getWritableDatabase();
                statement = db.compileStatement(sql);
                statement.bindString(1, busno);
                // simpleQueryForLong returns the first column of the single row that count(*)
                // always produces.
                count = (int) statement.simpleQueryForLong();
            } catch (Exception e) {
                e.printStackTrace();
                count = 0;
            } finally {
                if (statement != null) {
                    statement.close();
                }
                if (db != null)
                    db.close();
            }
        }
        return count;
    }

    /**
     * Returns up to 20 of this bus's newest rows from the last three days whose record flag is
     * still 0 but whose picture flag is anything other than 0, grouped by schoolid. Each list
     * keeps the query's signtime-descending order. On an error the map is returned as filled so
     * far.
     */
    public Map<String, ArrayList<SignRecord>> getPendingGrouped(String busno) {
        Map<String, ArrayList<SignRecord>> map = new HashMap<String, ArrayList<SignRecord>>();
        synchronized (DatabaseHelper.getInstance().getLock()) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                long begin = System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 3;
                db = DatabaseHelper.getInstance().getReadableDatabase();
                // Every argument is bound as a string, with begin passed as its decimal text; a
                // null busno cannot be bound, so the exception lands in the catch.
                cursor = db.rawQuery("select * from signrecord where uploadrecord=? and uploadpic<>? and busno=? and signtime>? order by signtime desc limit 20", new String[]{"0", "0", busno, begin + ""});
                // Columns are read by position from select *, so indexes 0–15 follow the
                // createTable order.
                while (cursor.moveToNext()) {
                    SignRecord record = new SignRecord();
                    record.setFamilyid(cursor.getString(0));
                    record.setSigntime(cursor.getLong(1));
                    record.setImage(cursor.getString(2));
                    record.setType(cursor.getString(3));
                    record.setCardno(cursor.getString(4));
                    record.setPicpath(cursor.getString(5));
                    record.setUploadpic(cursor.getInt(6));
                    record.setUploadrecord(cursor.getInt(7));
                    record.setBusid(cursor.getInt(8));
                    record.setBusno(cursor.getString(9));
                    record.setSchoolid(cursor.getString(10));
                    record.setTripidOld(cursor.getString(11));
                    record.setServerTripid(cursor.getInt(12));
                    record.setTripBeginTime(cursor.getString(13));
                    record.setTripEndTime(cursor.getString(14));
                    record.setNotifyEnd(cursor.getInt(15));

                    // Each row triggers a separate family lookup while this method still holds the
                    // lock. Java monitors are reentrant, so if the lookup takes the same lock it
                    // does not block.
                    FamilyDetails details = DatabaseHelper.getInstance().getFamilyDao().getFamilyDetails(record.getFamilyid(), record.getSchoolid());
                    record.setFamilyDetails(details);

                    // A null schoolid is a valid HashMap key, so such rows are grouped under null.
                    if (map.get(record.getSchoolid()) == null) {
                        map.put(record.getSchoolid(), new ArrayList<SignRecord>());
                    }
                    map.get(record.getSchoolid()).add(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
        }
        return map;
    }


    /**
     * Returns at most the 5 newest rows of this bus from the last three days whose uploadpic is
     * -2, each with its family details attached. Errors yield whatever was collected before them.
     */
    public ArrayList<SignRecord> getFailedByBus(String busno) {
        ArrayList<SignRecord> list = new ArrayList<SignRecord>();
        synchronized (DatabaseHelper.getInstance().getLock()) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                long begin = System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 3;
                db = DatabaseHelper.getInstance().getReadableDatabase();
                cursor = db.rawQuery("select * from signrecord where uploadpic=? and busno=? and signtime>? order by signtime desc limit 5", new String[]{"-2", busno, begin + ""});
                while (cursor.moveToNext()) {
                    SignRecord record = new SignRecord();
                    record.setFamilyid(cursor.getString(0));
                    record.setSigntime(cursor.getLong(1));
                    record.setImage(cursor.getString(2));
                    record.setType(cursor.getString(3));
                    record.setCardno(cursor.getString(4));
                    record.setPicpath(cursor.getString(5));
                    record.setUploadpic(cursor.getInt(6));
                    record.setUploadrecord(cursor.getInt(7));
                    record.setBusid(cursor.getInt(8));
                    record.setBusno(cursor.getString(9));
                    record.setSchoolid(cursor.getString(10));
                    record.setTripidOld(cursor.getString(11));
                    record.setServerTripid(cursor.getInt(12));
                    record.setTripBeginTime(cursor.getString(13));
                    record.setTripEndTime(cursor.getString(14));
                    record.setNotifyEnd(cursor.getInt(15));

                    FamilyDetails details = DatabaseHelper.getInstance().getFamilyDao().getFamilyDetails(record.getFamilyid(), record.getSchoolid());
                    record.setFamilyDetails(details);

                    list.add(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
        }
        return list;
    }

    /**
     * Applies the same filter as countUnuploaded (uploadpic 0 or -2, or uploadrecord 0, last three
     * days) but with no limit, so it lists the rows that count reports, newest first. Unlike
     * countUnuploaded, it still queries for an empty busno.
     */
    public ArrayList<SignRecord> getUnuploadedByBus(String busno) {
        ArrayList<SignRecord> records = new ArrayList<SignRecord>();
        synchronized (DatabaseHelper.getInstance().getLock()) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                long begin = System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 3;
                db = DatabaseHelper.getInstance().getReadableDatabase();
                cursor = db.rawQuery("select * from signrecord where (uploadpic=? or uploadpic=? or uploadrecord=?) and busno=? and signtime>? order by signtime desc", new String[]{"0", "-2", "0", busno, begin + ""});
                while (cursor.moveToNext()) {
                    SignRecord record = new SignRecord();
                    record.setFamilyid(cursor.getString(0));
                    record.setSigntime(cursor.getLong(1));
                    record.setImage(cursor.getString(2));
                    record.setType(cursor.getString(3));
                    record.setCardno(cursor.getString(4));
                    record.setPicpath(cursor.getString(5));
                    record.setUploadpic(cursor.getInt(6));
                    record.setUploadrecord(cursor.getInt(7));
                    record.setBusid(cursor.getInt(8));
                    record.setBusno(cursor.getString(9));
                    record.setSchoolid(cursor.getString(10));
                    record.setTripidOld(cursor.getString(11));
                    record.setServerTripid(cursor.getInt(12));
                    record.setTripBeginTime(cursor.getString(13));
                    record.setTripEndTime(cursor.getString(14));
                    record.setNotifyEnd(cursor.getInt(15));

                    FamilyDetails details = DatabaseHelper.getInstance().getFamilyDao().getFamilyDetails(record.getFamilyid(), record.getSchoolid());
                    record.setFamilyDetails(details);

                    records.add(record);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
                if (db != null)
                    db.close();
            }
        }
        return records;
    }

    /**
     * Purges rows older than three days, then returns today's rows for this bus joined with their
     * family row. The join is an inner join on familyid and schoolid, so sign records with no
     * matching family row are left out. An empty busno returns an empty list before any database
     * work, including the purge.
     */
    public ArrayList<SignRecord> refreshTripRecords(String busno) {
        ArrayList<SignRecord> records = new ArrayList<SignRecord>();
        if (TextUtils.isEmpty(busno))
            return records;

        // This start time of 24 hours ago is kept only if parsing the midnight string below fails.
        long begin = System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting today's date and parsing it back with a 00:00:00 time gives local midnight in
        // milliseconds. At 14:30, for example, begin ends up 52,200,000 ms before now.
        String day = sdf.format(new Date());
        day += " 00:00:00";
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            begin = sdf.parse(day).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (DatabaseHelper.getInstance().getLock()) {
            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                db = DatabaseHelper.getInstance().getWritableDatabase();
                // The delete and the select run in one transaction, which the finally commits
                // whenever a database was opened, so the purge stays even if reading rows fails.
                // The delete cutoff is computed when the delete runs: three days before now, and
                // rows at or after it stay.
                db.beginTransaction();
                //删除记录
                db.execSQL("delete from signrecord where signtime<?", new Object[]{System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 3});

                //只查询当天的记录
                cursor = db.rawQuery("select " +
                                "signrecord.familyid," +
                                "signrecord.signtime," +
                                "signrecord.image," +
                                "signrecord.type," +
                                "signrecord.cardno," +
                                "signrecord.picpath," +
                                "signrecord.uploadpic," +
                                "signrecord.uploadrecord," +
                                "signrecord.busid," +
                                "signrecord.busno," +
                                "signrecord.schoolid," +
                                "signrecord.tripid," +
                                "signrecord.servertripid," +
                                "signrecord.tripbegin," +
                                "signrecord.tripend," +
                                "signrecord.notifyend," +
                                "family.familyid," +
                                "family.parentid," +
                                "family.childid," +
                                "family.parentname," +
                                "family.parentsex," +
                                "family.parentlogo," +
                                "family.relation," +
                                "family.cardno," +
                                "family.phone," +
                                "family.childname," +
                                "family.childnick," +
                                "family.childlogo," +
                                "family.childsex," +
                                "family.gradename," +
                                "family.classname," +
                                "family.schoolid" +
                                " from signrecord,family where signrecord.signtime>=? and signrecord.familyid=family.familyid and signrecord.schoolid=family.schoolid and signrecord.busno=? order by signrecord.signtime desc", new String[]{begin + "", busno});
                // Columns 0–15 come from signrecord and 16–31 from family, in the select list's
                // order, so adding a column shifts every later index.
                boolean f = cursor.moveToFirst();
                while (f) {
                    SignRecord model = new SignRecord();
                    model.setFamilyid(cursor.getString(0));
                    model.setSigntime(cursor.getLong(1));
                    model.setImage(cursor.getString(2));
                    model.setType(cursor.getString(3));
                    model.setCardno(cursor.getString(4));
                    model.setPicpath(cursor.getString(5));
                    model.setUploadpic(cursor.getInt(6));
                    model.setUploadrecord(cursor.getInt(7));
                    model.setBusid(cursor.getInt(8));
                    model.setBusno(cursor.getString(9));
                    model.setSchoolid(cursor.getString(10));
                    // An empty stored tripid is replaced by what BusApplication.mapLineName
                    // returns for the schoolid. This reader sets tripid, while the other readers
                    // set the old trip id field.
                    if (TextUtils.isEmpty(cursor.getString(11)))
                        model.setTripid(BusApplication.getInstance().mapLineName(model.getSchoolid()));
                    else
                        model.setTripid(cursor.getString(11));
                    model.setServerTripid(cursor.getInt(12));
                    model.setTripBeginTime(cursor.getString(13));
                    model.setTripEndTime(cursor.getString(14));
                    model.setNotifyEnd(cursor.getInt(15));

                    // Family details come from the joined columns instead of the separate per-row
                    // lookup that the other readers make.
                    FamilyDetails details = new FamilyDetails();
                    details.setFamilyid(cursor.getString(16));
                    details.setParentid(cursor.getString(17));
                    details.setChildid(cursor.getString(18));
                    details.setParentname(cursor.getString(19));
                    details.setParentsex(cursor.getInt(20));
                    details.setParentlogo(cursor.getString(21));
                    details.setRelation(cursor.getString(22));
                    details.setCardno(cursor.getString(23));
                    details.setPhone(cursor.getString(24));
                    details.setChildname(cursor.getString(25));
                    details.setChildnick(cursor.getString(26));
                    details.setChildlogo(cursor.getString(27));
                    details.setChildsex(cursor.getInt(28));
                    details.setGradename(cursor.getString(29));
                    details.setClassname(cursor.getString(30));
                    details.setSchoolid(cursor.getString(31));
                    model.setFamilyDetails(details);
                    records.add(model);

                    // moveToNext returns false after the last row and ends the loop. An empty
                    // result never enters the loop, because moveToFirst is already false.
                    f = cursor.moveToNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    db.setTransactionSuccessful();
                    db.endTransaction();
                    db.close();
                }
            }
        }
        return records;
    }

    /**
     * Returns this bus's rows signed since local midnight that have uploadrecord 1 and uploadpic 1
     * or -1, newest first, with family details looked up per row. Unlike the other readers it has
     * no try/catch, so a database or cursor exception reaches the caller.
     */
    public ArrayList<SignRecord> getUploadedByBus(String busno) {
        ArrayList<SignRecord> list = new ArrayList<>();
        // Same midnight computation as refreshTripRecords, but here signtime must be strictly
        // greater, so a row signed exactly at midnight is excluded here and included there.
        long begin = System.currentTimeMillis() - 24 * 60 * 60 * 1000 * 1;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String day = sdf.format(new Date());
        day += " 00:00:00";
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            begin = sdf.parse(day).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (DatabaseHelper.getInstance().getLock()) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
            // A null column list selects every column, so the positional reads below follow the
            // createTable order.
            Cursor cursor = db.query("signrecord", null, "signtime>? and uploadrecord=? and (uploadpic=? or uploadpic=?) and busno=?",
                    new String[]{begin + "", "1", "1", "-1", busno}, null, null, "signtime desc");   //只查询最近一天的
            for (boolean f = cursor.moveToFirst(); f; f = cursor.moveToNext()) {
                SignRecord model = new SignRecord();
                model.setFamilyid(cursor.getString(0));
                model.setSigntime(cursor.getLong(1));
                model.setImage(cursor.getString(2));
                model.setType(cursor.getString(3));
                model.setCardno(cursor.getString(4));
                model.setPicpath(cursor.getString(5));
                model.setUploadpic(cursor.getInt(6));
                model.setUploadrecord(cursor.getInt(7));
                model.setBusid(cursor.getInt(8));
                model.setBusno(cursor.getString(9));
                model.setSchoolid(cursor.getString(10));
                model.setTripidOld(cursor.getString(11));
                model.setServerTripid(cursor.getInt(12));
                model.setTripBeginTime(cursor.getString(13));
                model.setTripEndTime(cursor.getString(14));
                model.setNotifyEnd(cursor.getInt(15));
                model.setFamilyDetails(DatabaseHelper.getInstance().getFamilyDao().getFamilyDetails(model.getFamilyid(), model.getSchoolid()));
                list.add(model);
            }

            // Cursor and database are closed only once the loop has finished.
            cursor.close();
            db.close();
        }
        return list;
    }


}
