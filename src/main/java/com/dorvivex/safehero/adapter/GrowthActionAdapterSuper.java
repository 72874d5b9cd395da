/*
 * Binds each post map in the list to an item_list_action row showing author, date, text, comment
 * and like counts, an avatar and a thumbnail grid. Taps on the row or the comment count start the
 * detail screen with the whole list and the row index, and image taps start the pager. Like, share
 * and delete requests go out as "action_refresh_like" broadcasts, and whichever receiver handles
 * them does the work. Every bind resets all the listeners, so on a recycled view they capture the
 * row that is currently shown.
 */
package com.dorvivex.safehero.adapter;

import com.dorvivex.safehero.Constants;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity.GrowthInteractionDetailActivity;
import com.dorvivex.safehero.activity.ImagePagerActivity;
import com.dorvivex.safehero.superlistview.SuperListview;
import com.dorvivex.safehero.view.ActionItem;
import com.dorvivex.safehero.view.MyGridView;
import com.dorvivex.safehero.view.QuickAction;
import com.dorvivex.safehero.view.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GrowthActionAdapterSuper extends ABaseAdapter {

	private QuickAction quickAction;
	private SafeHeroApplication mApplication;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public GrowthActionAdapterSuper(Context context, SuperListview action_listView, ArrayList<Map<String, Object>> list ,int width) {
		super(context, action_listView, list , width);
		this.mApplication = SafeHeroApplication.getInstance();
		// The field is still null here, so every new adapter fetches the shared loader singleton
		// and calls init with a default configuration for the context.
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_action, parent, false);
		}
		
		LinearLayout linear_all = ViewHolder.get(convertView, R.id.linear_all);
		ImageView img_head = ViewHolder.get(convertView, R.id.img_head);
		ImageButton img_other = ViewHolder.get(convertView, R.id.img_other);
		RelativeLayout rela_other = ViewHolder.get(convertView, R.id.rela_other);
		TextView text_name = ViewHolder.get(convertView, R.id.text_name);
		TextView text_data = ViewHolder.get(convertView, R.id.text_data);
		TextView text_content = ViewHolder.get(convertView, R.id.text_content);
		
		TextView text_pl_num = ViewHolder.get(convertView, R.id.text_pl_num);
		TextView text_like_num = ViewHolder.get(convertView, R.id.text_like_num);

		MyGridView grid_pic = ViewHolder.get(convertView, R.id.grid_pic);

		
		// Every key read below must be present with a non-null value, because toString() and the
		// Boolean unboxing would throw NullPointerException otherwise.
		Map<String, Object> map = list.get(position);
		
		text_name.setText(map.get("nickname").toString());
		text_data.setText(map.get("create_date").toString());
		text_content.setText(map.get("content").toString());
		text_pl_num.setText(map.get("commentcount").toString());
		text_like_num.setText(map.get("praise").toString());
		boolean orNotPraise = (Boolean) map.get("orNotPraise");
		// The pressed icon marks a post the viewer has already liked. Both branches set a
		// drawable, so a recycled row never keeps the previous post's state.
		if(orNotPraise){
			text_like_num.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_good_press), null, null,
					null);
		}else{
			text_like_num.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.icon_good), null, null,
					null);		
		}
		
		final String currUserid = map.get("userid").toString();
		String iconurl = map.get("iconurl").toString();
		// The post has two parallel lists. image1urls feeds the thumbnails in the grid, and
		// imageurls is only split when a thumbnail is tapped, to feed the pager.
		final String image_urls_big = map.get("imageurls").toString();
		String image_urls_small = map.get("image1urls").toString();

		
		// An empty value or the literal text "null" means there is no avatar: the load is skipped
		// and a recycled row gets the layout's default head back.
		if (!TextUtils.isEmpty(iconurl) && !iconurl.equals("null")) {
			imageLoader.displayImage(Constants.BASE_SERVICE_URL + iconurl, img_head,
					options, mApplication.getAnimateFirstDisplayListener());
		} else {
			imageLoader.cancelDisplayTask(img_head);
			img_head.setImageResource(R.drawable.relationship_type_0);
		}

		if (!TextUtils.isEmpty(image_urls_small)) {
			List<String> pic_list_small = new ArrayList<String>();
			// Entries are separated by ';' and each is a path under the service base. For example,
			// "a.jpg;b.jpg" gives BASE_SERVICE_URL+"a.jpg" and BASE_SERVICE_URL+"b.jpg".
			String[] images = image_urls_small.split(";");
			int len= images.length;
			for(int i=0 ; i< len ; i++){
				pic_list_small.add(Constants.BASE_SERVICE_URL + images[i]);
			}
			
			grid_pic.setVisibility(View.VISIBLE);
			
			// Each cell is width/4 wide. For width=1080: 3 or more images give 810 px and 3 columns;
			// 2 give 540 px and 2 columns; 1 gives width/3 = 360 px and 1 column.
			if(len >= 3){
				grid_pic.setLayoutParams(new RelativeLayout.LayoutParams(width / 4 * 3, RelativeLayout.LayoutParams.WRAP_CONTENT));
			    grid_pic.setNumColumns(3);
			}else if(len == 1){
				grid_pic.setLayoutParams(new RelativeLayout.LayoutParams(width / 3, RelativeLayout.LayoutParams.WRAP_CONTENT));
			    grid_pic.setNumColumns(1);			
			}else{
				grid_pic.setLayoutParams(new RelativeLayout.LayoutParams(width / 4 * len, RelativeLayout.LayoutParams.WRAP_CONTENT));
			    grid_pic.setNumColumns(len);					
			}
			
			grid_pic.setGravity(Gravity.CENTER);
			// A new grid adapter is made on each bind, with cells width/4 wide and the base
			// class's current scrolling state passed through.
			GridViewAdapter mGridViewAdapter = new GridViewAdapter(context, pic_list_small, width / 4 , isScrolling());
			grid_pic.setAdapter(mGridViewAdapter);
		}else{
			// GONE rather than INVISIBLE lets the row collapse when the post has no pictures.
			grid_pic.setVisibility(View.GONE);
		}
		
		grid_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Here position is the tapped cell within the grid and shadows the row position.
				// The pager opens at that index of the full-size list.
				List<String> pic_list_big = new ArrayList<String>();
				String[] images = image_urls_big.split(";");
				int len = images.length;
				for (int i = 0; i < len; i++) {
					pic_list_big.add(Constants.BASE_SERVICE_URL + images[i]);
				}
				
				Intent i = new Intent(context,
						ImagePagerActivity.class);
				i.putStringArrayListExtra("pic_url",
						(ArrayList<String>) pic_list_big);
				i.putExtra("photoid", "");
				i.putExtra("position", position);
				context.startActivity(i);
			}
		});
		
		linear_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context , GrowthInteractionDetailActivity.class);
				i.putExtra("pos", position);
				// The whole list goes to the detail screen along with the index. Through
				// putExtra(String, Serializable), its maps and their values must be serializable.
				i.putExtra("Xlist", list);
				context.startActivity(i);
			}
		});
		
		text_pl_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the comment count behaves the same as tapping the row.
				Intent i = new Intent(context , GrowthInteractionDetailActivity.class);
				i.putExtra("pos", position);
				i.putExtra("Xlist", list);
				context.startActivity(i);
			}
		});
		
		text_like_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Liking is handled elsewhere. Key 0 marks a like request, and orNotPraise carries
				// the state this row was bound with to whichever receiver is registered for
				// action_refresh_like.
				Intent intent = new Intent();
				intent.putExtra("pos", position);
				intent.putExtra("key", 0);
				intent.putExtra("orNotPraise", orNotPraise);
				intent.setAction("action_refresh_like");
				context.sendBroadcast(intent);
			}
		});
		
		img_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the post's author, matched by user id, gets the share/delete menu. Anyone
				// else goes straight to a share request with key 2 and type "share".
				// SafeHeroApplication.user must be set when this runs.
				if(SafeHeroApplication.user.getUserid().equals(currUserid)){
					initQuickAction(img_other, position);
				}else{
					Intent intent = new Intent();
					intent.putExtra("key", 2);
					intent.putExtra("pos", position);
					intent.putExtra("type", "share");
					intent.setAction("action_refresh_like");
					context.sendBroadcast(intent);							
				}
			}
		});
		
		// Taps on the surrounding layout behave the same as taps on the button above.
		rela_other.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(SafeHeroApplication.user.getUserid().equals(currUserid)){
					initQuickAction(rela_other, position);
				}else{
					Intent intent = new Intent();
					intent.putExtra("key", 2);
					intent.putExtra("pos", position);
					intent.putExtra("type", "share");
					intent.setAction("action_refresh_like");
					context.sendBroadcast(intent);							
				}
			}
		});
		
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain list indices, so they change when items are inserted or removed.
		return position;
	}

	/**
	 * Builds a two-item popup anchored at v, replacing the field on each call. Action id 0 sends
	 * the same share broadcast that non-authors get, and id 1 sends type "dele"; both use key 2
	 * and the row position. Any exception while building or showing the popup is only printed.
	 */
	private void initQuickAction(View v , final int position) {
		try{
			quickAction = new QuickAction(context);
			quickAction.addActionItem(new ActionItem(
					0, "分享", context.getResources().getDrawable(R.drawable.ic_card_share)));
			quickAction.addActionItem(new ActionItem(
					1, "删除", context.getResources().getDrawable(R.drawable.ic_card_del)));
			quickAction.show(v);
			quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
				
				@Override
				public void onItemClick(QuickAction source, int pos, int actionId) {
					Intent intent = new Intent();
					switch (actionId) {
					case 0:
						intent.putExtra("key", 2);
						intent.putExtra("pos", position);
						intent.putExtra("type", "share");
						intent.setAction("action_refresh_like");
						context.sendBroadcast(intent);
						break;

					case 1:
						intent.putExtra("key", 2);
						intent.putExtra("pos", position);
						intent.putExtra("type", "dele");
						intent.setAction("action_refresh_like");
						context.sendBroadcast(intent);
						break;
					}
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
