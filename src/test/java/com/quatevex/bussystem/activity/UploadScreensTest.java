/*
 * Drives the upload records screen, opened from home's school_bus, through several stages: an
 * empty list, then two reads that finish in different states, then clean_upload on each network,
 * then a read while the screen is open. UploadJobsTest.read makes the records and
 * UploadJobsTest.network switches the connection. Uploads finish off the test thread, so each step
 * waits on a record's state string or on a view before it asserts. A listener on EventBus records
 * the pending row's progress text, and closeHome unregisters it before it tears down home.
 */
package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.bussystem.event.Event;
import com.quatevex.bussystem.event.EventBus;
import com.quatevex.bussystem.event.EventListener;
import com.quatevex.model.SignRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The upload records screen as home's school_bus opens it: today's records of the bus, pending
 * first with their count, upload progress and state per row, and what clean_upload does on each
 * network.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadScreensTest {
	private ActivityController<HomeActivity> home;
	/**
	 * Holds the pending row's item_action text from each code 103 event seen while that row's
	 * item_progress is visible, in arrival order.
	 */
	private final List<String> progress = new ArrayList<String>();
	private EventListener listener;

	@After
	public void closeHome() {
		EventBus.unregister(listener);
		if (home != null) {
			home.pause().stop().destroy();
		}
	}

	@Test
	public void uploadScreenListsCountsAndUploadsTheBusRecords() throws Exception {
		home = Robolectric.buildActivity(HomeActivity.class, UploadJobsTest.login(UploadJobsTest.WIFI)).setup();
		HomeActivity screen = home.get();
		RecordUploadActivity empty = open(screen);
		// With no card read yet, emptyLayout shows and contentLayout is hidden; the screen is
		// finished so the next open builds a fresh list.
		assertTrue(AppTestSupport.waitFor(() -> empty.emptyLayout.getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, empty.contentLayout.getVisibility());
		empty.finish();

		UploadJobsTest.read(screen, "1001000101");
		// The first read is on Wi-Fi and reaches "1|1"; the second is on mobile data in the
		// default Wi-Fi-only mode and stops at "1|-2", so exactly one record is pending and the
		// count reads "1".
		assertTrue(AppTestSupport.waitFor(() -> "1|1".equals(UploadJobsTest.state("1001000101")), 20000));
		UploadJobsTest.network(UploadJobsTest.MOBILE);
		UploadJobsTest.read(screen, "1002000201");
		assertTrue(AppTestSupport.waitFor(() -> "1|-2".equals(UploadJobsTest.state("1002000201")), 15000));

		RecordUploadActivity list = open(screen);
		assertTrue(AppTestSupport.waitFor(() -> list.contentLayout.getVisibility() == View.VISIBLE, 5000));
		assertEquals(View.GONE, list.loadingLayout.getVisibility());
		assertEquals("1", list.countView.getText().toString());
		// The pending record comes first even though it was read last, and its row still says the
		// record itself went up.
		assertEquals("1002000201", list.records.get(0).getCardno());
		assertEquals("1001000101", list.records.get(1).getCardno());
		assertEquals("记录已上传", status(list, list.records.get(0)));

		// clean_upload: on mobile data in Wi-Fi-only mode it asks for the mode, without network for Wi-Fi
		list.findViewById(R.id.clean_upload).performClick();
		// On mobile data the click gives the mobile-network dialog; with the network set to null,
		// the same click gives "网络未连接".
		UploadJobsTest.waitForDialog("正在使用移动网络").dismiss();
		UploadJobsTest.network(null);
		list.findViewById(R.id.clean_upload).performClick();
		UploadJobsTest.waitForDialog("网络未连接").dismiss();

		// on Wi-Fi it uploads: the row shows the progress, then the count drops
		UploadJobsTest.network(UploadJobsTest.WIFI);
		SignRecord pending = list.records.get(0);
		// Keeps only code 103 events for the row tagged with the pending record's picpath, so
		// progress text from any other row is ignored.
		listener = e -> {
			View row = e.getCode() == 103 ? list.findViewById(R.id.download_list).findViewWithTag(pending.getPicpath()) : null;
			if (row != null && row.findViewById(R.id.item_progress).getVisibility() == View.VISIBLE) {
				progress.add(((TextView) row.findViewById(R.id.item_action)).getText().toString());
			}
		};
		EventBus.register(listener);
		list.findViewById(R.id.clean_upload).performClick();
		assertTrue(AppTestSupport.waitFor(() -> "0".equals(list.countView.getText().toString()), 20000));
		// The last captured progress text must end in " KB"; the assertion message prints
		// everything captured if this fails.
		assertTrue(progress.toString(), !progress.isEmpty() && progress.get(progress.size() - 1).endsWith(" KB"));
		assertEquals(View.VISIBLE, row(list, pending).findViewById(R.id.item_hint).getVisibility());
		assertEquals(View.INVISIBLE, row(list, pending).findViewById(R.id.item_progress).getVisibility());
		// With nothing pending, a further click only shows the all-done toast.
		list.findViewById(R.id.clean_upload).performClick();
		assertEquals("全部上传完成了", ShadowToast.getTextOfLatestToast());

		// a card read meanwhile is added on top, also with no network, so no upload event follows
		UploadJobsTest.network(null);
		UploadJobsTest.read(screen, "1001000102");
		// The new read goes to index 0 without a network, so the list grows to 3 rows while the
		// pending count stays untouched.
		assertTrue(AppTestSupport.waitFor(() -> "1001000102".equals(list.records.get(0).getCardno()), 5000));
		assertEquals(3, ((ListView) list.findViewById(R.id.download_list)).getCount());
	}

	/** Opens the upload screen from home's school_bus. */
	private static RecordUploadActivity open(HomeActivity screen) throws Exception {
		screen.findViewById(R.id.school_bus).performClick();
		return AppTestSupport.launch(AppTestSupport.waitForNextStarted(screen, 5000));
	}

	/**
	 * ListView makes its rows lazily, so this waits up to 5 s for the row tagged with the record's
	 * picpath. It returns null if that row never appears. The one-element array lets the lambda
	 * store the view, since lambdas capture only effectively final locals.
	 */
	private static View row(RecordUploadActivity list, SignRecord record) {
		View[] row = new View[1];
		AppTestSupport.waitFor(() -> (row[0] = list.findViewById(R.id.download_list).findViewWithTag(record.getPicpath())) != null, 5000);
		return row[0];
	}

	private static String status(RecordUploadActivity list, SignRecord record) {
		return ((TextView) row(list, record).findViewById(R.id.item_status)).getText().toString();
	}
}
