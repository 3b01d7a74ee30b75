/*
 * Logs in with the test account, runs a PhotoCapturer on its worker thread and feeds it card
 * numbers. Each read's family ids are recorded under a key made of the bus number in prefs plus
 * the card. The bus is switched between two batches, so the same card is looked up against
 * different schools.
 */
package com.quatevex.takecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.model.FamilyDetails;
import com.quatevex.util.BusApplication;
import com.quatevex.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The card lookup of a read (CaptureWorker): the families stored by the login's sync that hold the
 * card, kept only on the schools the chosen bus serves.
 */
@RunWith(RobolectricTestRunner.class)
public class CardLookupTest {

	@Test
	public void matchesAreTheCardsFamiliesOnTheBussSchools() throws Exception {
		AppTestSupport.startAndLogin(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
		PrefsHelper prefs = new PrefsHelper(BusApplication.getInstance());
		Map<String, List<String>> found = new ConcurrentHashMap<String, List<String>>();
		// The bus number is read when the callback runs, so the first batch must finish before the
		// bus is switched; otherwise its keys would pick up the new bus number.
		PhotoCapturer capturer = new PhotoCapturer((cardno, type, list, time) -> found.put(prefs.getString("school_busno") + cardno, families(list)));
		capturer.start();
		try {
			// 粤A10002 serves s01 only, 粤A10001 serves s01 and s02
			prefs.setString("school_busno", "粤A10002");
			for (String card : new String[] { "1001000101", "1001000103", "1002000201", "1009999999" }) {
				capturer.enqueue(card, 0);
			}
			assertTrue(AppTestSupport.waitFor(() -> found.size() == 4, 10000));
			prefs.setString("school_busno", "粤A10001");
			capturer.enqueue("1002000201", 0);
			assertTrue(AppTestSupport.waitFor(() -> found.size() == 5, 10000));
		} finally {
			// Stopped in finally so the worker thread ends even when a wait times out.
			capturer.stop();
		}
		// One card can match several families, as 1001000103 gives two. A card of a school the bus
		// does not serve, or an unknown card, still calls back, with an empty list.
		assertEquals("[f0101]", found.get("粤A100021001000101").toString());
		assertEquals("[f0103, f0104]", found.get("粤A100021001000103").toString());
		assertEquals("[]", found.get("粤A100021002000201").toString());
		assertEquals("[]", found.get("粤A100021009999999").toString());
		assertEquals("[f0201]", found.get("粤A100011002000201").toString());
	}

	private static List<String> families(List<FamilyDetails> list) {
		List<String> ids = new ArrayList<String>();
		for (FamilyDetails details : list) {
			ids.add(details.getFamilyid());
		}
		return ids;
	}
}
