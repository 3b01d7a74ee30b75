package com.quatevex.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.quatevex.model.FamilyDetails;

import java.util.ArrayList;

/**
 * The family table: one row links a parent card to a child on one line, and the schoolid column
 * holds the line (route) id.
 * SignRecordDao calls getFamilyDetails while its own cursor is open and closes the database
 * itself, so nothing here closes the database.
 */
public class FamilyDao {

	/**
	 * Column order is the order of SignRecordDao's join, and the order read(Cursor) reads.
	 */
	private static final String[] COLUMNS = {"familyid", "parentid", "childid", "parentname",
			"parentsex", "parentlogo", "relation", "cardno", "phone", "childname", "childnick",
			"childlogo", "childsex", "gradename", "classname", "schoolid"};

	/**
	 * A row is identified by familyid plus schoolid, the pair getFamilyDetails and the join match.
	 */
	public void createTable(SQLiteDatabase db) {
		try {
			synchronized (DatabaseHelper.getInstance().getLock()) {
				db.execSQL("create table if not exists family(" +
						"familyid text not null," +
						"parentid text," +
						"childid text," +
						"parentname text," +
						"parentsex integer," +
						"parentlogo text," +
						"relation text," +
						"cardno text," +
						"phone text," +
						"childname text," +
						"childnick text," +
						"childlogo text," +
						"childsex integer," +
						"gradename text," +
						"classname text," +
						"schoolid text not null," +
						"constraint pk_family primary key (familyid,schoolid))");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every row with this card number, on any line. The caller keeps the rows of its own lines.
	 */
	public ArrayList<FamilyDetails> queryByCardno(String cardno) {
		return query("cardno=?", new String[]{cardno});
	}

	/**
	 * The row of this family on this line, or null.
	 */
	public FamilyDetails getFamilyDetails(String familyid, String schoolid) {
		ArrayList<FamilyDetails> list = query("familyid=? and schoolid=?", new String[]{familyid, schoolid});
		return list.size() > 0 ? list.get(0) : null;
	}

	/**
	 * Every row of one line.
	 */
	public ArrayList<FamilyDetails> queryByRoute(String routeId) {
		return query("schoolid=?", new String[]{routeId});
	}

	/**
	 * Stores the families under the line id schoolid. full (the whole list of a line) first drops
	 * that line's rows; otherwise only the given rows are inserted or replaced.
	 */
	public void saveFamilies(ArrayList<FamilyDetails> list, String schoolid, boolean full) {
		synchronized (DatabaseHelper.getInstance().getLock()) {
			try {
				SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
				db.beginTransaction();
				try {
					if (full) {
						db.delete("family", "schoolid=?", new String[]{schoolid});
					}
					for (FamilyDetails details : list) {
						ContentValues values = new ContentValues();
						values.put("familyid", details.getFamilyid());
						values.put("parentid", details.getParentid());
						values.put("childid", details.getChildid());
						values.put("parentname", details.getParentname());
						values.put("parentsex", details.getParentsex());
						values.put("parentlogo", details.getParentlogo());
						values.put("relation", details.getRelation());
						values.put("cardno", details.getCardno());
						values.put("phone", details.getPhone());
						values.put("childname", details.getChildname());
						values.put("childnick", details.getChildnick());
						values.put("childlogo", details.getChildlogo());
						values.put("childsex", details.getChildsex());
						values.put("gradename", details.getGradename());
						values.put("classname", details.getClassname());
						values.put("schoolid", schoolid);
						db.replaceOrThrow("family", null, values);
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private ArrayList<FamilyDetails> query(String selection, String[] args) {
		ArrayList<FamilyDetails> list = new ArrayList<FamilyDetails>();
		synchronized (DatabaseHelper.getInstance().getLock()) {
			Cursor cursor = null;
			try {
				SQLiteDatabase db = DatabaseHelper.getInstance().getReadableDatabase();
				cursor = db.query("family", COLUMNS, selection, args, null, null, null);
				while (cursor.moveToNext()) {
					list.add(read(cursor));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null)
					cursor.close();
			}
		}
		return list;
	}

	private FamilyDetails read(Cursor cursor) {
		FamilyDetails details = new FamilyDetails();
		details.setFamilyid(cursor.getString(0));
		details.setParentid(cursor.getString(1));
		details.setChildid(cursor.getString(2));
		details.setParentname(cursor.getString(3));
		details.setParentsex(cursor.getInt(4));
		details.setParentlogo(cursor.getString(5));
		details.setRelation(cursor.getString(6));
		details.setCardno(cursor.getString(7));
		details.setPhone(cursor.getString(8));
		details.setChildname(cursor.getString(9));
		details.setChildnick(cursor.getString(10));
		details.setChildlogo(cursor.getString(11));
		details.setChildsex(cursor.getInt(12));
		details.setGradename(cursor.getString(13));
		details.setClassname(cursor.getString(14));
		details.setSchoolid(cursor.getString(15));
		return details;
	}
}
