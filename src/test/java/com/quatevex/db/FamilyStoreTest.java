/*
 * Checks the family table behind DatabaseHelper's singleton under Robolectric. saveFamilies stores
 * a list under a line id, which comes back as each row's schoolid, and its flag decides whether
 * the list replaces that line's rows or adds to them. Rows are then found by line, by card, or by
 * family id with line. The second test stores sign records with very large images and checks that
 * each record read back carries its own family. The helpers fill every field, so equality checks
 * compare whole objects.
 */
package com.quatevex.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quatevex.model.FamilyDetails;
import com.quatevex.model.SignRecord;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FamilyStoreTest {

	@Test
	public void familiesAreStoredPerLineAndFoundByCard() {
		FamilyDao store = DatabaseHelper.getInstance().getFamilyDao();
		FamilyDetails ming = family("f1", "c100", "小明"), hong = family("f2", "c200", "小红");
		FamilyDetails gang = family("f3", "c100", "小刚");
		store.saveFamilies(list(ming, hong), "101", true);
		store.saveFamilies(list(gang), "101", false);
		store.saveFamilies(list(ming), "102", true);
		assertEquals(3, store.queryByRoute("101").size());
		assertEquals(3, store.queryByCardno("c100").size());
		// The stored row carries the line as its schoolid, so the expected value needs it before
		// the comparison.
		ming.setSchoolid("101");
		assertEquals(ming, store.getFamilyDetails("f1", "101"));

		// a full list of a line replaces that line only
		store.saveFamilies(list(hong), "101", true);
		assertEquals(1, store.queryByRoute("101").size());
		assertNull(store.getFamilyDetails("f1", "101"));
		assertEquals("102", store.getFamilyDetails("f1", "102").getSchoolid());
	}

	@Test
	public void signRecordsReadTheirFamilyWhileTheirCursorIsOpen() {
		FamilyDetails ming = family("f1", "c100", "小明"), hong = family("f2", "c200", "小红");
		DatabaseHelper.getInstance().getFamilyDao().saveFamilies(list(ming, hong), "101", true);
		SignRecordDao records = DatabaseHelper.getInstance().getSignRecordDao();
		// rows this long outgrow one cursor window, so the open cursor goes back to the database
		String image = "k".repeat(700000);
		long now = System.currentTimeMillis();
		// Records alternate between the two families (ming for even i, hong for odd i), and each
		// is a millisecond older than the one before.
		for (int i = 0; i < 4; i++) {
			records.insert(record(i % 2 == 0 ? ming : hong, now - i, image));
		}

		ArrayList<SignRecord> pending = records.getUnuploadedByBus("粤A10001");
		assertEquals(4, pending.size());
		for (SignRecord record : pending) {
			assertEquals(record.getCardno(), record.getFamilyDetails().getCardno());
		}
		ArrayList<SignRecord> today = records.refreshTripRecords("粤A10001");
		assertEquals(4, today.size());
		hong.setSchoolid("101");
		assertEquals(hong, today.get(1).getFamilyDetails());
	}

	private static FamilyDetails family(String id, String cardno, String child) {
		FamilyDetails family = new FamilyDetails();
		family.setFamilyid(id);
		family.setParentid("p" + id);
		family.setChildid("c" + id);
		family.setParentname(child + "妈妈");
		family.setParentsex(2);
		family.setParentlogo("http://127.0.0.1/p" + id + ".jpg");
		family.setRelation("母亲");
		family.setCardno(cardno);
		family.setPhone("1390000" + id);
		family.setChildname(child);
		family.setChildnick(child.substring(1));
		family.setChildlogo("http://127.0.0.1/c" + id + ".jpg");
		family.setChildsex(1);
		family.setGradename("一年级");
		family.setClassname("二班");
		return family;
	}

	private static SignRecord record(FamilyDetails family, long signtime, String image) {
		SignRecord record = new SignRecord();
		record.setImage(image);
		record.setFamilyid(family.getFamilyid());
		record.setCardno(family.getCardno());
		record.setSigntime(signtime);
		record.setSchoolid("101");
		record.setBusid(101);
		record.setBusno("粤A10001");
		record.setTripidOld("t1");
		return record;
	}

	private static ArrayList<FamilyDetails> list(FamilyDetails... families) {
		return new ArrayList<FamilyDetails>(Arrays.asList(families));
	}
}
