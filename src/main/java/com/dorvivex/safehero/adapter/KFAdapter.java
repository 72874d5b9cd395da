/*
 * Turns a chat history into left or right message bubbles, with one string map per message holding
 * "type", "date" and "content". getItemViewType and getViewTypeCount declare two layouts, so a
 * recycled view always comes back with the layout of the row's type. Only the current user's own
 * messages get an avatar. Date headers appear on the first row and after a pause of more than five
 * minutes.
 */
package com.dorvivex.safehero.adapter;

import com.dorvivex.safehero.Constants;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.utils.DateUtils;
import com.dorvivex.safehero.view.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class KFAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<Map<String, String>> list;
	private SafeHeroApplication mApplication;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private static final int MESSAGE_TYPE_TXT_OTHER = 0;
	private static final int MESSAGE_TYPE_TXT_ME = 1;

	public KFAdapter(Context context, ArrayList<Map<String, String>> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
		mApplication = SafeHeroApplication.getInstance();
		imageLoader = ImageLoader.getInstance();
		// The same placeholder is used for loading, an empty URI and failure. Images are cached in
		// memory and on disk and drawn with rounded corners of radius 10.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.relationship_type_0)
		.showImageForEmptyUri(R.drawable.relationship_type_0)
		.showImageOnFail(R.drawable.relationship_type_0).cacheInMemory(true)
		.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(10)).build();
		imageLoader.init(ImageLoaderConfiguration.createDefault(context));
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Call this after changing the list given to the constructor; the adapter holds that same list
	 * object.
	 */
	public void refresh() {
		notifyDataSetChanged();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		Map<String, String> map = getItem(position);
		// Only the string "1" marks the current user's message. Any other value, including a
		// missing type, uses the left-hand layout.
		if ("1".equals(map.get("type"))) {
			return MESSAGE_TYPE_TXT_ME;
		} else {
			return MESSAGE_TYPE_TXT_OTHER;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int type = getItemViewType(position);

		switch (type) {
		case MESSAGE_TYPE_TXT_ME:
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.im_item_right_textmsg, parent, false);
			}
			ImageView iv_icon_ = ViewHolder.get(convertView, R.id.iv_icon);

			// Every own message shows the logged-in user's head image from
			// SafeHeroApplication.user, not a URL stored with the message.
			imageLoader.displayImage(Constants.BASE_SERVICE_URL + SafeHeroApplication.user.getHeadUrl(),
					iv_icon_, options, mApplication.getAnimateFirstDisplayListener());
			break;
		default:
			// Incoming messages get no image binding here, so their icon is whatever the layout
			// supplies.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.im_item_left_textmsg, parent, false);
			}
		break;
		}
		
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		
		Map<String, String> map = getItem(position);
		
		if (position > 0) {
			Date previousTime = DateUtils.StringToDate(list.get(position - 1).get("date"));
			Date chatTime = DateUtils.StringToDate(map.get("date"));
			// The gap is counted in whole minutes by integer division, and a header shows only
			// when it exceeds 5. For example, 5 min 59 s after the previous message gives 5 and
			// the header is hidden, while 6 min gives 6 and it is shown.
			if (((chatTime.getTime() - previousTime.getTime())/ (1000 * 60))> 5){
				tv_date.setVisibility(TextView.VISIBLE);
				tv_date.setText(DateUtils.getCustomizedTime(map.get("date")));
			}else {
				tv_date.setVisibility(TextView.GONE);
			}
		} else {
			tv_date.setVisibility(TextView.VISIBLE);
			tv_date.setText(DateUtils.getCustomizedTime(map.get("date")));
		}
		
		tv_content.setText(map.get("content"));
		
		return convertView;
	}
}
