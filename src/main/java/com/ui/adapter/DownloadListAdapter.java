/*
 * Shows sign records as rows with a child's photo, name, class, sign time and an upload status.
 * One active record shows a progress view instead of its status. updateProgress writes text,
 * percentage and record into the shared DownloadState and rebinds the given row. bindItem then
 * draws that record as progress until clearActiveItem releases it. Rows are recycled through a
 * DownloadViewHolder kept under the item_data tag key, while the plain tag holds the record's
 * picture path. A record without FamilyDetails is filled from the database on first bind and keeps
 * the result.
 */
package com.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatevex.bussystem.R;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.FamilyDetails;
import com.quatevex.model.SignRecord;
import com.quatevex.util.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter {

	protected static final String TAG = DownloadListAdapter.class
			.getSimpleName();

	private Context context;
	private List<SignRecord> items;

	/**
	 * Maps each position to the holder most recently bound there by getView.
	 */
	private HashMap<Integer, DownloadViewHolder> holders = new LinkedHashMap<Integer, DownloadViewHolder>();

	/**
	 * One formatter per adapter. bindItem formats under a lock on it because SimpleDateFormat
	 * keeps mutable state.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat timeFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Wall-clock time of the last updateProgress call that was not dropped, used for the 200 ms
	 * throttle.
	 */
	private long lastUpdate = 0;

	private DownloadState state = new DownloadState(this);

	public DownloadListAdapter(Context context, List<SignRecord> items) {

		this.context = context;
		this.items = items;
	}

	/**
	 * Any exception while binding is printed and leaves the row partly bound instead of breaking
	 * the list. One example is a null FamilyDetails returned by the database lookup, which throws
	 * on its first getter.
	 */
	private void bindPosition(int position, DownloadViewHolder viewHolder) {

		try {

			// Only the last row hides the divider.
			if (position == items.size() - 1) {
				// Both branches set visibility, because a recycled row may come from the last
				// position with its divider hidden.
				viewHolder.divider.setVisibility(View.GONE);
			} else {
				viewHolder.divider.setVisibility(View.VISIBLE);
			}

			bindItem(items.get(position), viewHolder);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void bindItem(SignRecord info, DownloadViewHolder viewHolder) {

		FamilyDetails item = info.getFamilyDetails();
		if (item == null) {
			// Looked up by family id and school id and stored on the record, so later binds of the
			// same record skip the database.
			item = DatabaseHelper.getInstance().getFamilyDao()
					.getFamilyDetails(info.getFamilyid(), info.getSchoolid());

			info.setFamilyDetails(item);
		}

		ImageLoader.getInstance().displayImage(viewHolder.thumb,
				item.getChildlogo(), R.drawable.ic_head);
		viewHolder.titleText.setText(item.getChildname());
		viewHolder.gradeText.setText(item.getGradename() + "-"
				+ item.getClassname());
		synchronized (timeFormat) {
			viewHolder.timeText.setText(timeFormat.format(new Date(info
					.getSigntime())));
		}

		// Equality uses SignRecord.equals. The active row shows only the progress text and bar,
		// and the early return keeps the status branches below from overriding them.
		if (info.equals(this.state.item)) {

			viewHolder.stateIcon.setVisibility(View.INVISIBLE);
			viewHolder.statusText.setVisibility(View.INVISIBLE);
			viewHolder.hintText.setVisibility(View.INVISIBLE);

			viewHolder.actionText.setVisibility(View.VISIBLE);
			viewHolder.progressBar.setVisibility(View.VISIBLE);
			viewHolder.actionText.setText(this.state.text);
			viewHolder.progressBar.setProgress(this.state.percent);

			return;
		}

		int uploadRecord = info.getUploadrecord();

		int uploadPic = info.getUploadpic();

		// With uploadRecord 0 the status is red: the overtime text when uploadPic is 1, otherwise
		// the upload error text.
		if (uploadRecord == 0) {
			viewHolder.stateIcon.setVisibility(View.VISIBLE);
			viewHolder.actionText.setVisibility(View.INVISIBLE);
			viewHolder.progressBar.setVisibility(View.INVISIBLE);
			viewHolder.statusText.setVisibility(View.VISIBLE);
			viewHolder.hintText.setVisibility(View.INVISIBLE);
			viewHolder.statusText
					.setText(context.getString(uploadPic == 1 ? R.string.sign_list_overtime
							: R.string.sign_list_uploaded_error));
			viewHolder.statusText.setTextColor(Color.RED);
		} else {
			// For a nonzero uploadRecord, uploadPic 0 or -2 counts as uploaded and is shown in
			// green with the state icon.
			if (uploadPic == 0 || uploadPic == -2) {
				viewHolder.actionText.setVisibility(View.INVISIBLE);
				viewHolder.progressBar.setVisibility(View.INVISIBLE);
				viewHolder.statusText.setVisibility(View.VISIBLE);
				viewHolder.stateIcon.setVisibility(View.VISIBLE);
				viewHolder.hintText.setVisibility(View.INVISIBLE);
				viewHolder.statusText
						.setText(context.getString(R.string.sign_list_already_uploaded));
				viewHolder.statusText.setTextColor(Color.parseColor("#32c100"));
			} else {

				// uploadPic -1 shows a red file error with the state icon hidden. Any other
				// uploadPic value hides the status and shows only the hint.
				if (uploadPic == -1) {
					viewHolder.actionText.setVisibility(View.INVISIBLE);
					viewHolder.progressBar.setVisibility(View.INVISIBLE);
					viewHolder.statusText.setVisibility(View.VISIBLE);
					viewHolder.stateIcon.setVisibility(View.INVISIBLE);
					viewHolder.hintText.setVisibility(View.INVISIBLE);
					viewHolder.statusText
							.setText(context.getString(R.string.sign_list_upload_file_error));
					viewHolder.statusText.setTextColor(Color.RED);
				} else {

					viewHolder.stateIcon.setVisibility(View.INVISIBLE);
					viewHolder.actionText.setVisibility(View.INVISIBLE);
					viewHolder.progressBar.setVisibility(View.INVISIBLE);
					viewHolder.statusText.setVisibility(View.INVISIBLE);
					viewHolder.hintText.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Because && binds tighter than ||, a call is dropped when info is null, or when percent is
	 * exactly 0 within 200 ms of the last accepted call. A nonzero percent is never throttled.
	 */
	public void updateProgress(View view, SignRecord info, double percent) {

		// Updates at a zero percentage are throttled to one per 200 ms
		if (info == null || System.currentTimeMillis() - lastUpdate < 200
				&& percent == 0)
			return;

		lastUpdate = System.currentTimeMillis();

		// File size in bytes, or 0 when the picture file is missing, which makes the text read "0
		// / 0 KB". max / 1024 is integer division, so 1500 bytes count as 1 KB.
		long max = 0;

		File picFile = new File(info.getPicpath());
		if (picFile.exists()) {
			max = picFile.length();
		}

		// Shown progress is capped at 98%
		String text = (long) ((percent > 0.98 ? 0.98 : percent) * (max / 1024))
				+ " / " + (max / 1024) + " KB";
		// Example: a 512000-byte file at percent 0.5 gives "250 / 500 KB" and 50. At 1.0 the cap
		// at 0.98 gives "490 / 500 KB".
		int percentNum = (int) (100 * (percent > 0.98 ? 0.98 : percent));

		state.text = text;
		state.percent = percentNum;
		state.item = info;

		// The holder is found through the item_data key set in getView. A view without a holder
		// only updates the state, and the next getView draws it.
		DownloadViewHolder viewHolder = (DownloadViewHolder) view
				.getTag(R.id.item_data);
		if (viewHolder != null) {
			bindItem(info, viewHolder);
		}
	}

	/**
	 * The state is cleared only when info is the active record, so a late call for an older record
	 * keeps a newer record's progress. A null info throws NullPointerException.
	 */
	public void clearActiveItem(SignRecord info) {

		if (info.equals(state.item)) {
			state.item = null;
		}
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DownloadViewHolder holder;

		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.sample_item_download, null);
			holder = new DownloadViewHolder(this);
			holder.thumb = (ImageView) convertView.findViewById(R.id.item_thumb);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.item_name);
			holder.gradeText = (TextView) convertView
					.findViewById(R.id.item_size);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.media_time);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.item_status);
			holder.hintText = (TextView) convertView
					.findViewById(R.id.item_hint);
			holder.stateIcon = (ImageView) convertView
					.findViewById(R.id.item_state_icon);
			holder.actionText = (TextView) convertView
					.findViewById(R.id.item_action);
			holder.progressBar = (ProgressBar) convertView
					.findViewById(R.id.item_progress);
			holder.divider = (TextView) convertView
					.findViewById(R.id.item_request);
			// The holder goes under the item_data key because the plain tag is overwritten with
			// the picture path on every bind below.
			convertView.setTag(R.id.item_data, holder);
		} else {
			holder = (DownloadViewHolder) convertView
					.getTag(R.id.item_data);
		}

		// The position is stored and recorded in holders before binding, so both reflect this bind
		// even if binding fails.
		holder.setPosition(position);
		holders.put(position, holder);

		bindPosition(position, holder);

		convertView.setTag(items.get(position).getPicpath());

		return convertView;
	}
}
