/*
 * Shows sign records as cards with the captured picture, sign time, child and parent details and a
 * phone link. Each bind uses the local picture file when it exists and the remote image URL
 * otherwise. It attaches a LocalPlayListener or an OnlinePlayListener to match. Both listeners
 * share this adapter's lazily created imageDialog and its context, which is why those fields are
 * package-visible. The cover size is set once per inflated row from AppConfig.thumbWidth and a
 * stored aspect ratio.
 */
package com.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevex.bussystem.R;
import com.quatevex.bussystem.dialog.ImageDialog;
import com.quatevex.model.SignRecord;
import com.quatevex.util.AppConfig;
import com.quatevex.util.ImageLoader;
import com.quatevex.util.PrefsHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressLint("InflateParams")
public class MediaListAdapter extends BaseAdapter {

	Context context;

	private LayoutInflater inflater;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	private ArrayList<SignRecord> items;
	
	ImageDialog imageDialog;

	public MediaListAdapter(Context context, int type,
			ArrayList<SignRecord> items, boolean showThumb) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public SignRecord getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MediaViewHolder holder = null;

		if (convertView != null) {
			holder = (MediaViewHolder) convertView.getTag();
		} else {
			holder = new MediaViewHolder(this);
			convertView = inflater.inflate(R.layout.sample_item_multimedia,
					null);

			// The cover width is always AppConfig.thumbWidth. The height follows the ratio saved
			// under keys made from the thumbWidth and thumbHeight values turned into strings.
			int w = AppConfig.thumbWidth;

			holder.timeText = (TextView) convertView
					.findViewById(R.id.media_time);

			holder.coverImage = (ImageView) convertView
					.findViewById(R.id.media_cover);

			holder.overlayIcon = (ImageView) convertView
					.findViewById(R.id.media_overlay_icon);

			ViewGroup.LayoutParams lp = holder.coverImage.getLayoutParams();

			// Keep the saved thumbnail aspect ratio, 4:3 when none is stored
			PrefsHelper ph = new PrefsHelper(context);
			// Example: a saved 640x480 with w 300 gives (480/640)*300 = 225. If either saved value
			// is 0, the 4:3 fallback gives 300*0.75 = 225.
			if (ph.getInt(AppConfig.thumbWidth + "") != 0
					&& ph.getInt(AppConfig.thumbHeight + "") != 0) {
				lp.height = (int) (((float) ph.getInt(AppConfig.thumbHeight
						+ "") / ph
						.getInt(AppConfig.thumbWidth + "")) * w);
			} else {
				lp.height = (int) (w * 0.75f);
			}
			lp.width = w;
			holder.coverImage.setLayoutParams(lp);

			holder.avatar = (ImageView) convertView
					.findViewById(R.id.sign_profile_image);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.sign_profile_name);

			holder.gradeText = (TextView) convertView
					.findViewById(R.id.sign_profile_sex);

			holder.noteText = (TextView) convertView
					.findViewById(R.id.sign_profile_tripid);

			holder.iconImage = (ImageView) convertView
					.findViewById(R.id.sign_profile_bg);

			holder.infoText = (TextView) convertView
					.findViewById(R.id.sign_profile_info);

			holder.linkText = (TextView) convertView
					.findViewById(R.id.sign_profile_link);
			convertView.setTag(holder);
		}

		// For a position past the end of the list, the row is returned as inflated or recycled,
		// with no new content.
		if (this.items.size() > position) {
			SignRecord sign = this.items.get(position);
			// A record with a null type or null FamilyDetails leaves the row's text and images as
			// a previous bind set them.
			if (sign != null && sign.getType() != null) {
				String url = sign.getImage();
				String path = sign.getPicpath();

				// The local file is used only when the path is non-empty and the file exists on
				// disk. Otherwise the remote URL is loaded and its click opens that URL.
				if (!TextUtils.isEmpty(path) && new File(path).exists()) {
					ImageLoader.getInstance().displayFile(holder.coverImage,
							path, R.drawable.splash_bg);
					holder.coverImage.setOnClickListener(new LocalPlayListener(
							this, path));
				} else {
					ImageLoader.getInstance().displayImage(holder.coverImage,
							url, R.drawable.splash_bg);

					holder.coverImage.setOnClickListener(new OnlinePlayListener(
							this, url));
				}
				
				if (sign.getFamilyDetails() != null) {
					ImageLoader.getInstance().displayImage(holder.iconImage,
							sign.getFamilyDetails().getParentlogo(),
							R.drawable.ic_default);

					// The avatar's tag holds the child logo last requested for it. The image is
					// requested again only when the logo changes, so rebinding the same record
					// does not reload it.
					Object tag = holder.avatar.getTag();
					if (tag == null
							|| !tag.equals(sign.getFamilyDetails()
									.getChildlogo())) {
						holder.avatar.setTag(sign.getFamilyDetails()
								.getChildlogo());
						ImageLoader.getInstance().displayImage(holder.avatar,
								sign.getFamilyDetails().getChildlogo(),
								R.drawable.ic_head);
					}

					synchronized (sdf) {
						holder.timeText.setText(sdf.format(new Date(sign
								.getSigntime())));
					}
					holder.nameText.setText(sign.getFamilyDetails()
							.getChildname());
					holder.gradeText.setText(sign.getFamilyDetails()
							.getGradename()
							+ "-" + sign.getFamilyDetails().getClassname());
					// A trip id of "42" shows as "(42)". Without one the text is cleared, because
					// recycled rows keep old text.
					if (!TextUtils.isEmpty(sign.getTripid())) {
						holder.noteText.setText(String.format("(%1$s)",
								sign.getTripid()));
					} else {
						holder.noteText.setText("");
					}

					holder.infoText.setText(sign.getFamilyDetails()
							.getParentname()
							+ "("
							+ sign.getFamilyDetails().getRelation() + ")");

					// The overlay is hidden only when uploadRecord is nonzero and uploadPic is
					// neither 0 nor -2. Every other combination shows it.
					if (sign.getUploadrecord() != 0
							&& sign.getUploadpic() != 0 && sign.getUploadpic() != -2) {
						holder.overlayIcon.setVisibility(View.GONE);
					} else {
						holder.overlayIcon.setVisibility(View.VISIBLE);
					}
					// A non-empty phone is shown underlined and handed to LinkClickListener on
					// click. Otherwise the link view is hidden.
					if (!TextUtils.isEmpty(sign.getFamilyDetails().getPhone())) {
						final String phone = sign.getFamilyDetails().getPhone();
						holder.linkText.setVisibility(View.VISIBLE);
						holder.linkText.setText(phone);
						holder.linkText.getPaint().setFlags(
								Paint.UNDERLINE_TEXT_FLAG);
						holder.linkText
								.setOnClickListener(new LinkClickListener(this, phone));
					} else {
						holder.linkText.setVisibility(View.GONE);
					}
				}
			}
		}
		return convertView;
	}
}
