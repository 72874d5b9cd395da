/*
 * Shows one growth-interaction post and its comment thread, and lets the viewer like it, comment
 * on it, reply to a comment, share it, or delete it if they wrote it. The list entry chosen on the
 * previous screen arrives in the launching Intent and fills the header, like state and picture
 * grid; getInteraction then fetches the post body and comments from the server, and runs again
 * after every comment is sent. The send button, the face (emoji) pager and the soft keyboard share
 * one input bar, and the flags isEditShow, mIsFaceShow and isDialogs record its state. Share and
 * delete prompts come back through the selectInfoListener callbacks at the end of the class.
 */
package com.dorvivex.safehero.activity;

import com.dorvivex.safehero.Constants;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.adapter.DetailGridViewAdapter;
import com.dorvivex.safehero.adapter.FaceAdapter;
import com.dorvivex.safehero.adapter.FacePageAdeapter;
import com.dorvivex.safehero.service.ApiClient;
import com.dorvivex.safehero.shareSDK.ShareSDKutil;
import com.dorvivex.safehero.tencent.TencentUtils;
import com.dorvivex.safehero.tencent.WXUtils;
import com.dorvivex.safehero.utils.CommonUtil;
import com.dorvivex.safehero.utils.PopUtils;
import com.dorvivex.safehero.utils.PopUtils.selectInfoListener;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ActionItem;
import com.dorvivex.safehero.view.CirclePageIndicator;
import com.dorvivex.safehero.view.CustomDialog;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.dorvivex.safehero.view.MyGridView;
import com.dorvivex.safehero.view.QuickAction;
import com.dorvivex.safehero.view.QuickAction.OnActionItemClickListener;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click and touch listener and its own PopUtils callback target, so
 * onClick and onTouch branch on which view fired and the take* methods receive the popup results.
 */
public class GrowthInteractionDetailActivity extends Activity implements OnTouchListener, OnClickListener,selectInfoListener {
    private QuickAction quickAction;
    View view;
    private ImageButton tab_back,image_more;
    private TextView text_pl_num,text_xh_num,text_comment_num,text_likes_num,text_content,text_name,text_data,title;
    private ImageView img_head,img_empty;
	private LinearLayout linear_comment,linear_bottom_other,face_ll;
    private EditText input;
    private Button send;
	private MyGridView grid_pic;
	private ProgressBar progressBar1;
	private RelativeLayout inputBar;
	private ImageButton face_switch_btn;
    private ViewPager mFaceViewPager;
    private InputMethodManager mInputMethodManager;
    /**
     * Full image URLs for the picture grid, built once in initData and also passed whole to the
     * pager screen when a picture is tapped.
     */
    ArrayList<String> pic_list = new ArrayList<String>();
    /**
     * Replaced in initData by the list passed in the Intent; only the entry at pos is read.
     */
    ArrayList<Map<String,Object>> interactionList=new ArrayList<Map<String,Object>>();
    private List<String> mFaceMapKeys;
    private CustomDialog loadingDialog;
    /**
     * commentid is the comment being replied to and is set only by tapping a comment header;
     * currUserid stays null until the first getInteraction succeeds; comment starts empty and
     * holds the last text submitted.
     */
    private String userid,commentid,interactionid,currUserid,interaction,currPLnum,image_urls,comment="";
    /**
     * isEditShow marks the input bar as open and isDialogs marks it as replying to a comment
     * rather than to the post; onBackPressed clears both.
     */
    private Boolean isEditShow=false,isDialogs=false;
	private boolean mIsFaceShow = false,isPraise=false;
    /**
     * mCurrentPage is the face page on screen and feeds the face index; praise is the like count
     * shown locally and changed by one on each toggle.
     */
    private int mCurrentPage = 0,pos=0,praise=0;
    private PopUtils mPopUtils;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private SafeHeroApplication mApplication;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflated root is kept in view because the share and delete popups are anchored to
		// it.
		view = View.inflate(GrowthInteractionDetailActivity.this, R.layout.activity_growth_interaction_detail, null);
        setContentView(view);
        // init has to run first because initFacePage and initData use the views it looks up, and
        // initData has to run before getInteraction because it reads interactionid from the
        // Intent.
        init();
        initFacePage();
        initData();
        getInteraction(interactionid);
		super.onCreate(savedInstanceState);
	}

    
	/**
	 * Fills the header from the Intent: "Xlist" must be a serialized list of maps with the keys
	 * read below, and "pos" picks the entry, defaulting to 0. The like label and icon mirror
	 * orNotPraise, and imageurls is split on semicolons into the picture grid. A missing key, or a
	 * null orNotPraise, fails when read.
	 */
	private void initData() {
		userid = SafeHeroApplication.user.getUserid();
		Intent in = getIntent();
		pos=in.getIntExtra("pos", 0);
		interactionList=(ArrayList<Map<String,Object>>) in.getSerializableExtra("Xlist");
		Map<String, Object> map=interactionList.get(pos);
		interactionid=map.get("interactionid").toString();
		text_name.setText(map.get("nickname").toString());
		text_data.setText(map.get("create_date").toString());


		// Unboxing a null here would throw; the flag decides both the label and which request the
		// next tap sends.
		isPraise=(Boolean) map.get("orNotPraise");
	    praise=Integer.parseInt(map.get("praise").toString());
		text_likes_num.setText("赞   "+map.get("praise"));
		if(isPraise)
		  {
			text_xh_num.setText("取消");
			text_xh_num.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_good_press), null, null, null);
		  }
		 else
		  {
			text_xh_num.setText("喜欢");
			text_xh_num.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_good), null, null, null);
		  }

		
		// An empty string hides the grid entirely, so no adapter is set in that case.
		image_urls=map.get("imageurls").toString();
		if(!TextUtils.isEmpty(image_urls))
		  {
			 grid_pic.setVisibility(View.VISIBLE);
			 // Each piece becomes a full URL, for example "a.jpg;b.jpg" gives two entries, each
			 // with BASE_SERVICE_URL in front.
			 String[] images=image_urls.split(";");
			 int len=images.length;
			 for (int i = 0; i < len; i++) {
				 pic_list.add(Constants.BASE_SERVICE_URL + images[i]);					
			}
			 // A single picture gets a one-column grid narrowed to a third of the screen plus a
			 // margin, e.g. a 720 px screen gives (720 + 100) / 3 = 273 px.
			 if(len==1)
			   {
				 grid_pic.setLayoutParams(new RelativeLayout.LayoutParams((CommonUtil.getScreenWith(GrowthInteractionDetailActivity.this) +100)/3, LayoutParams.WRAP_CONTENT));
				 grid_pic.setNumColumns(1);
			   }
			// Cell size is a third of the screen less a margin, e.g. (720 - 51) / 3 = 223 px on a
			// 720 px screen.
			DetailGridViewAdapter mGridViewAdapter = new DetailGridViewAdapter(GrowthInteractionDetailActivity.this, pic_list,(CommonUtil.getScreenWith(GrowthInteractionDetailActivity.this) -51)/3);
			grid_pic.setAdapter(mGridViewAdapter);
		  }
		else
		  {
			grid_pic.setVisibility(View.GONE);
		  }
		// Tapping a picture opens the full list in the pager screen at the tapped index; the
		// listener is set even when the grid is hidden.
		grid_pic.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(GrowthInteractionDetailActivity.this,ImagePagerActivity.class);
				i.putStringArrayListExtra("pic_url", pic_list);
				i.putExtra("photoid", "");
				i.putExtra("position", position);
				startActivity(i);
			}
		});
	}

	/**
	 * Sets up the popup helper, the image loader and its rounded-corner options, shows the
	 * blocking loading dialog, looks up every view and wires the click and touch listeners back to
	 * this activity.
	 */
	private void init() {
		mPopUtils=new PopUtils(this);
		mPopUtils.setSelectInfoListener(this);
		mApplication=SafeHeroApplication.getInstance();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.relationship_type_0)
				.showImageForEmptyUri(R.drawable.relationship_type_0).showImageOnFail(R.drawable.relationship_type_0)
				.cacheInMemory(true).cacheOnDisc(true).displayer(new RoundedBitmapDisplayer(10)).build();
		// The loader is initialised again on every onCreate with the default configuration for
		// this context.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		loadingDialog=new CustomDialog(this);
		loadingDialog.setCanceledOnTouchOutside(false);
		// The dialog stays up until the onFinish of the first getInteraction, and touching outside
		// it does not close it.
		loadingDialog.show();
		mInputMethodManager = (InputMethodManager)this.getSystemService(INPUT_METHOD_SERVICE);
		progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
		title=(TextView)findViewById(R.id.title);
		title.setText(R.string.discover_grow_interaction);
		text_pl_num=(TextView)findViewById(R.id.text_pl_num);
		text_xh_num=(TextView)findViewById(R.id.text_like_num);
		text_comment_num=(TextView)findViewById(R.id.text_comment_num);
		text_likes_num=(TextView)findViewById(R.id.text_likes_num);
		text_content=(TextView)findViewById(R.id.text_content);
		text_name=(TextView)findViewById(R.id.text_name);
		text_data=(TextView)findViewById(R.id.text_data);
		tab_back=(ImageButton)findViewById(R.id.image_back);
	 	image_more=(ImageButton)findViewById(R.id.image_more);
		face_switch_btn=(ImageButton)findViewById(R.id.face_switch_btn);
		linear_bottom_other=(LinearLayout) findViewById(R.id.linear_bottom_other);
        linear_comment=(LinearLayout)findViewById(R.id.linear_comment);
        face_ll=(LinearLayout)findViewById(R.id.face_ll);
        inputBar=(RelativeLayout) findViewById(R.id.inputBar);
		img_empty=(ImageView)findViewById(R.id.img_empty);
		img_head=(ImageView)findViewById(R.id.img_head);
		grid_pic=(MyGridView) findViewById(R.id.grid_pic);
	    input=(EditText)findViewById(R.id.input);
        send=(Button)findViewById(R.id.send);
        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
        
        // Only the input field gets the touch listener, so onTouch sees no other view.
        input.setOnTouchListener(this);
        text_pl_num.setOnClickListener(this);
        text_xh_num.setOnClickListener(this);
		tab_back.setOnClickListener(this);
		image_more.setOnClickListener(this);
		send.setOnClickListener(this);
		face_switch_btn.setOnClickListener(this);
	}
    /**
     * Adds one row per top-level comment to linear_comment, with its nested replies, or shows the
     * empty image when the array has no items. The caller clears the container first. A
     * JSONException stops the loop, and the rows already added stay on screen.
     */
    private void initConments(final JSONArray jarr,LinearLayout linear_comment) {
        int len;
		try {
			len = jarr.length();
			if(len==0)
			   {
				img_empty.setVisibility(View.VISIBLE);
			   }
			else
			   {
				img_empty.setVisibility(View.GONE);
				for (int i = 0; i < len; i++) {
					JSONObject json = jarr.getJSONObject(i);
					LinearLayout lay = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_list_comment, null);
					LinearLayout linear_comment_inside=(LinearLayout) lay.findViewById(R.id.linear_comment_inside);
					RelativeLayout rela_top=(RelativeLayout) lay.findViewById(R.id.rela_top);
					ImageView img_head=(ImageView) lay.findViewById(R.id.img_head);
					TextView label_name=(TextView) lay.findViewById(R.id.text_name);
					TextView label_time=(TextView) lay.findViewById(R.id.text_data);
					TextView label_contents=(TextView) lay.findViewById(R.id.text_content);
					final String nickname=json.getString("nickname");
                    final String commentid_=json.getString("commentid");
					String iconurl=json.getString("iconurl");
					// The server may send the text "null" for a missing icon, and that is treated
					// like an empty value, so the placeholder from options stays.
					if(!TextUtils.isEmpty(iconurl)&&!iconurl.equals("null"))
					{
						imageLoader.displayImage(Constants.BASE_SERVICE_URL + iconurl,img_head,options,mApplication.getAnimateFirstDisplayListener());
					}
					label_name.setText(nickname);
					label_time.setText(json.getString("createdatetime"));
					label_contents.setText(CommonUtil.convertNormalStringToSpannableString(GrowthInteractionDetailActivity.this,json.getString("content"),true));
					JSONArray jarr_in=json.getJSONArray("dialogs");
					// The nested array is compared by its JSON text, so only an array with at
					// least one item builds reply rows.
					if(!"[]".equals(jarr_in.toString()))
					 initInsideConments("@"+nickname,jarr_in,linear_comment_inside); 
					// Tapping a comment's header opens the input bar in reply mode: the hint names
					// the author and commentid becomes that comment's id, so the next send goes to
					// addCommentAtComment.
					rela_top.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							linear_bottom_other.setVisibility(View.GONE);
							inputBar.setVisibility(View.VISIBLE);
							isEditShow=true;
							isDialogs=true;
							input.setHint("@"+nickname);
							commentid=commentid_;
						}
					});
					linear_comment.addView(lay);
				}
				}
		} catch (JSONException e) {
			e.printStackTrace();
		}
       
    }
    /**
     * prefix is appended straight after each replier's name, so a reply by Bob to Alice shows as
     * "Bob@Alice".
     */
    private void initInsideConments(String prefix,JSONArray jarr,LinearLayout linear_comment) {
	    int len;
		try {
			len = jarr.length();
			// Each reply gets its own inflated row inside the parent comment's inner container,
			// and nothing is cleared first.
			for (int i = 0; i < len; i++) {
			    JSONObject json = jarr.getJSONObject(i);
                LinearLayout lay = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_list_comment_in, null);
                ImageView img_head=(ImageView) lay.findViewById(R.id.img_head);
                ImageView img_pub_msg=(ImageView) lay.findViewById(R.id.img_pub_msg);
                TextView label_name=(TextView) lay.findViewById(R.id.text_name);
                TextView label_time=(TextView) lay.findViewById(R.id.text_data);
                TextView label_contents=(TextView) lay.findViewById(R.id.text_content);
                final String nickname=json.getString("nickname");
				String iconurl=json.getString("iconurl");
				if(!TextUtils.isEmpty(iconurl)&&!iconurl.equals("null"))
				{
					imageLoader.displayImage(Constants.BASE_SERVICE_URL + iconurl,img_head,options,mApplication.getAnimateFirstDisplayListener());
				}
				// Reply rows hide the message icon, so a reply cannot itself be tapped to start
				// another reply.
				img_pub_msg.setVisibility(View.GONE);
                label_name.setText(nickname+prefix);
                label_time.setText(json.getString("createdatetime"));
                label_contents.setText(CommonUtil.convertNormalStringToSpannableString(this,json.getString("content"),true));
                linear_comment.addView(lay);
        }
		} catch (JSONException e) {
			e.printStackTrace();
		}
       
    }

     @Override
	public void onClick(View v) {
		// The more button offers share and delete to the post's author and only sharing to anyone
		// else; until currUserid is loaded the comparison is false, so everyone gets the share
		// popup.
		if(v==image_more)
		  {
            if(userid.equals(currUserid))
			 {
                initQuickAction(v);
			 }
			else
			 {
               mPopUtils.initPopupWindowShare(view);
			 }
		  }
	   else if(v==tab_back)
		  {
		   goBack();
		  }
	   else if(v==text_xh_num)
		  {
		  // The label, icon and count change at once, before the server answers; isPraise itself
		  // flips only in the request's onSuccess. For example a count of 5 shows 6 after a like
		  // and 5 again after an unlike.
		  if(isPraise)
		   {
			text_xh_num.setText("喜欢");
			text_xh_num.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_good), null, null, null);
			praise--;
			text_likes_num.setText("赞   "+praise);
			delPraise(interactionid, userid);
		   }
		  else
		   {
			text_xh_num.setText("取消");
			text_xh_num.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_good_press), null, null, null);
			praise++;
			text_likes_num.setText("赞   "+praise);
			savePraise(interactionid, userid);
		   }
		  }
	    else if(v==text_pl_num)
		  {
			// Opening the bar from the comment count leaves isDialogs as it was, so a reply target
			// chosen earlier and not cleared by back or a send still applies.
			linear_bottom_other.setVisibility(View.GONE);
			inputBar.setVisibility(View.VISIBLE);
			isEditShow=true;
	    	} 	
		  else if (v == face_switch_btn) {
				// Showing the face pager hides the keyboard and swaps the button to the keyboard
				// icon; the second tap reverses both and shows the keyboard again.
				if (!mIsFaceShow) {
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					face_switch_btn.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
					face_ll.setVisibility(View.VISIBLE);
					CommonUtil.hideSoftInputMode(input, GrowthInteractionDetailActivity.this, true);
					mIsFaceShow = true;
				} else {
					face_switch_btn.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
					face_ll.setVisibility(View.GONE);
					mInputMethodManager.showSoftInput(input, 0);
					mIsFaceShow = false;
				}
			} 
		  else if (v == send) {
				comment=input.getText().toString();
				// Only an exactly empty string is refused; text of spaces alone is sent.
				if("".equals(comment))
				   {
				    T.showShort("不能为空！");
				   }
				else
				   {
					// Send stays disabled until the request's onFinish turns it back on, which
					// blocks double posting while a request is in flight.
					send.setClickable(false);
					// isDialogs picks the target: a reply to the comment stored in commentid, or a
					// comment on the post itself.
					if(isDialogs)
					   {
						addCommentAtComment();
					   }
					else
					   {
						addCommentAtInteraction();
					   }
				   }
			}
	    }

	/**
	 * Builds a two-item menu under the more button; action id 0 opens the share popup and id 1
	 * opens a confirm prompt whose answer comes back through takeCycleTip.
	 */
	private void initQuickAction(View v) {
		try {
		quickAction = new QuickAction(this);
		quickAction.addActionItem(new ActionItem(0, "分享", getResources().getDrawable(R.drawable.ic_card_share)));
		quickAction.addActionItem(new ActionItem(1, "删除", getResources().getDrawable(R.drawable.ic_card_del)));
		quickAction.show(v);
		quickAction.setOnActionItemClickListener(new OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
			switch (actionId) {
				case 0:
					mPopUtils.initPopupWindowShare(view);
					break;
				case 1:
					mPopUtils.initPopupWindowTip(view,"要删除该条动态？");
					break;
				default:
					break;
				}
			}
		});
		}catch (Exception e) {
			e.printStackTrace();
		}
	  
    }
    
    /**
     * On a successful delete, sends a broadcast with key 1 on the list screen's refresh action and
     * then closes this screen; a false success flag only shows the server's message.
     */
    protected void delInteraction() {
		new ApiClient().delInteraction(interactionid, new JsonHttpResponseHandler() {
				   @Override
				    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				    	try {
							if (response.getBoolean("success")) {
								T.showShort(response.getString("msg"));
								Intent intent=new Intent();
								intent.putExtra("key",1);
								// The broadcast is sent before finishing so the list that opened
								// this screen can drop the deleted post.
								intent.setAction(GrowthInteractionSuperActivity.TAG_REFRESH_DELE);
								sendBroadcast(intent);
								goBack();
							} else {
								T.showShort(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
				        super.onSuccess(statusCode, headers, response);
				    }
				});
    }
    
    protected void goBack() {
    	GrowthInteractionDetailActivity.this.finish();
	}

	/**
	 * Asks the server to remove this user's like; isPraise becomes false only when the request
	 * succeeds, so after a failure the next tap sends an unlike again.
	 */
	protected void delPraise(String interactionid,String userid) {
		new ApiClient().delPraise(interactionid, userid, new JsonHttpResponseHandler() {
	
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				isPraise=false;
		        super.onSuccess(statusCode, headers, response);
		    }
		});
	}
	/**
	 * Mirror of delPraise: isPraise becomes true only once the like request succeeds.
	 */
	protected void savePraise(String interactionid,String userid) {
		new ApiClient().savePraise(interactionid, userid, new JsonHttpResponseHandler() {
	
			@Override
		    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				isPraise=true;
		        super.onSuccess(statusCode, headers, response);
		    }
		});
	}
    /**
     * Posts the text in comment against the whole interaction, then on success resets the input
     * and face pager and reloads the thread, so the new comment shows up from the server's copy.
     */
    private void addCommentAtInteraction() {
		progressBar1.setVisibility(View.VISIBLE);
    	try {
			new ApiClient().addCommentAtInteraction(comment, userid, interactionid, new JsonHttpResponseHandler() {
				   @Override
				    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				        // The response body is not inspected, so any success status is treated as
				        // posted.
				        input.setText("");
						input.clearFocus();
						CommonUtil.hideSoftInputMode(input, GrowthInteractionDetailActivity.this, true);
						face_switch_btn.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
						face_ll.setVisibility(View.GONE);
						mIsFaceShow = false;
						// The progress bar shown above stays visible until this reload's onFinish
						// hides it.
						getInteraction(interactionid);
				    }
                   // On failure only the bar is hidden; the typed text stays in the field so it
                   // can be sent again.
                   @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					   progressBar1.setVisibility(View.GONE);
					   T.showShort("发送失败，请检查网络");
				   }
                   // Runs after success or failure, so the send button is never left disabled.
                   @Override  
                   public void onFinish() {  
                   	send.setClickable(true); 
                       super.onFinish();  
                   }
				});
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
	/**
	 * Same flow as addCommentAtInteraction but replies to commentid; on success it also leaves
	 * reply mode and restores the default hint.
	 */
	private void addCommentAtComment() {
		progressBar1.setVisibility(View.VISIBLE);
    	try {
			new ApiClient().addCommentAtComment(comment, userid, commentid, new JsonHttpResponseHandler() {
				   @Override
				    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				    	// Clearing isDialogs here makes the next send go to the post again unless
				    	// another comment header is tapped.
				    	isDialogs=false;
		                input.setHint("输入评论");
				        input.setText("");
						input.clearFocus();
						CommonUtil.hideSoftInputMode(input, GrowthInteractionDetailActivity.this, true);
						face_switch_btn.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
						face_ll.setVisibility(View.GONE);
						mIsFaceShow = false;
						getInteraction(interactionid);
				    }
                   @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					   progressBar1.setVisibility(View.GONE);
					   T.showShort("发送失败，请检查网络");
				   }
                  @Override
                   public void onFinish() {  
                	  send.setClickable(true);
                      super.onFinish();  
                  }
				});
		} catch (Exception e) {
			e.printStackTrace();
		} 
    }
    /**
     * Loads the post body, the author id, the comment count and the comment tree; the old comment
     * rows are removed before the new ones are built, so repeated reloads do not duplicate them.
     */
    private void getInteraction(String interactionid) {
    	try {
			new ApiClient().getInteraction(interactionid, new JsonHttpResponseHandler() {
				   @Override
				    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					   System.out.println(response.toString());
					   try {
						String iconurl=response.getString("iconurl");
						if(!TextUtils.isEmpty(iconurl)&&!iconurl.equals("null"))
						{
							imageLoader.displayImage(Constants.BASE_SERVICE_URL + iconurl, img_head, options, mApplication.getAnimateFirstDisplayListener());
						}
						// The author id returned here is what onClick compares against the current
						// user to decide whether delete is offered.
						currUserid = response.getString("userid");
						interaction=response.getString("content");
			            text_content.setText(interaction);
		                currPLnum=response.getString("commentcount");
		                text_comment_num.setText("评论  "+currPLnum);
		                // Clearing before rebuilding matters because both comment senders call
		                // this method again.
		                linear_comment.removeAllViews();
		                initConments(response.getJSONArray("interactionComments"),linear_comment);
					   } catch (JSONException e) {
			                e.printStackTrace();
					   }
				    }

                @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                }
                // Hides the progress bar and closes the first-load dialog whether the load worked
                // or not.
                @Override
                public void onFinish() {
                      progressBar1.setVisibility(View.GONE);
                      if(loadingDialog.isShowing())
                        {
                       	 loadingDialog.dismiss();
                        }
                      super.onFinish();  
                  }
				});
		} catch (Exception e) {
			e.printStackTrace();
		} 
   }
    
    /**
     * Opening the keyboard by touching the field also closes the face pager and resets its button
     * icon.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.input:
			mInputMethodManager.showSoftInput(input, 0);
			face_switch_btn.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
			face_ll.setVisibility(View.GONE);
			mIsFaceShow = false;
			break;
		}
		// Returning false lets the EditText still handle the touch, so focus and cursor placement
		// work as usual.
		return false;
	}
	
    /**
     * Builds five fixed face pages, each a grid from getGridView, and keeps the face codes in a
     * list in the map's key order so a grid position can be turned back into its code.
     */
    private void initFacePage() {
		Set<String> keySet = SafeHeroApplication.getInstance()
				.getFaceMap().keySet();
		mFaceMapKeys = new ArrayList<String>();
		mFaceMapKeys.addAll(keySet);
		List<View> facePages = new ArrayList<View>();
		for (int i = 0; i < 5; i++) {
			facePages.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(facePages);
		mFaceViewPager.setAdapter(adapter);
		mFaceViewPager.setCurrentItem(mCurrentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mFaceViewPager);
		adapter.notifyDataSetChanged();
		face_ll.setVisibility(View.GONE);
		// mCurrentPage follows the selected page and is the only page value the face grids use
		// when working out which face was tapped.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mCurrentPage = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}
	/**
	 * Returns a seven-column face grid for page i whose item clicks either delete backwards or
	 * insert a face. The delete slot is the position equal to SafeHeroApplication.NUM.
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(10);
		gv.setVerticalSpacing(10);
		gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		// Swallowing moves keeps the grid from scrolling inside the pager, while taps still reach
		// the item click listener.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position == SafeHeroApplication.NUM) {
					int selection = input.getSelectionStart();
					String text = input.getText().toString();
					// With the cursor at 0 there is nothing to delete and the tap does nothing.
					if (selection > 0) {
						// a face code needs at least five characters before the cursor
						String codeStart = selection >= 5 ? text.substring(selection - 5, selection - 3) : "";
						// When the two characters at five and four places before the cursor are
						// "/s", the whole code is removed. For example "hi/sabc" with the cursor
						// at 7 gives substring(2, 4) = "/s", lastIndexOf from 2 finds 2, and
						// delete(2, 7) leaves "hi"; otherwise one character is removed.
						if ("/s".equals(codeStart)) {
							int start = text.lastIndexOf("/s", selection - 5);
							int end = selection;
							input.getText().delete(start, end);
						} else {
							input.getText().delete(selection - 1, selection);
						}
					}
				} else {
					// Faces are numbered across pages, so with a page size of 20 the item at
					// position 3 on page 2 would be face 43.
					int count = mCurrentPage * SafeHeroApplication.NUM + position;
					// The same count indexes the map's values here and mFaceMapKeys below, so
					// image and code match only while the map returns keys and values in the same
					// order.
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(),(Integer) SafeHeroApplication.getInstance().getFaceMap().values().toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Each face is scaled to 50 by 50 pixels; a 100 x 80 source gets a width
						// scale of 0.5 and a height scale of 0.625.
						int newHeight = 50;
						int newWidth = 50;
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale  = ((float) newWidth) / rawWidth;
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						Bitmap newBitmap = Bitmap.createBitmap(
								bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
						ImageSpan imageSpan = new ImageSpan(GrowthInteractionDetailActivity.this, newBitmap);
						String emojiStr = mFaceMapKeys.get(count);
						SpannableString spannableString = new SpannableString(emojiStr);
						// The image span covers the five characters from the first slash in the
						// code, so the field shows the picture while its text keeps the code the
						// server receives.
						spannableString.setSpan(imageSpan, emojiStr.indexOf('/'),
								emojiStr.indexOf('/') + 5,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						input.append(spannableString);
					}
					else {
						String ori = input.getText().toString();
						int index = input.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, mFaceMapKeys.get(count));
						input.setText(stringBuilder.toString());
						input.setSelection(index + mFaceMapKeys.get(count).length());
					}
				}
			}
		});
		return gv;
	}
	/**
	 * A shared factory for a touch listener that consumes only ACTION_MOVE.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * The first back press closes the input bar, the face pager and reply mode together; back
	 * leaves the screen only when none of them is open.
	 */
	@Override
	public void onBackPressed() {
		if (isEditShow||mIsFaceShow||isDialogs) {
			face_switch_btn.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
			linear_bottom_other.setVisibility(View.VISIBLE);
			inputBar.setVisibility(View.GONE);
			face_ll.setVisibility(View.GONE);
			isEditShow=false;
			mIsFaceShow=false;
			isDialogs=false;
		} else {
			goBack();
		}
	}
	@Override
	public void takeEditContent(String content) {
	}
	@Override
	public void takeCycleSet(String value) {
	}
	/**
	 * A confirmed answer to the delete prompt is the only path to delInteraction.
	 */
	@Override
	public void takeCycleTip(Boolean confirm) {
		if(confirm){
			delInteraction();
		}
	}
	/**
	 * Shares the app's fixed text, title and link from resources, not this post's content; any
	 * target other than the four named ones goes to Sina Weibo.
	 */
	@Override
	public void takeSelect(String target) {
		String content=getResources().getString(R.string.share_text);
		String webTitle=getResources().getString(R.string.share_title);
		String webUrl=getResources().getString(R.string.share_apk_url);
		if("qq".equals(target))
		  {
			new TencentUtils(GrowthInteractionDetailActivity.this).ShareToQQ(content,webTitle,webUrl);
		  }
		 else if("qzone".equals(target))
		  {
			new ShareSDKutil(GrowthInteractionDetailActivity.this).showShare(QZone.NAME,content,webTitle,webUrl);
		  }
		else if("wx".equals(target))
		  {
			new WXUtils(GrowthInteractionDetailActivity.this).ShareToWX(content,webTitle,webUrl);
		  }
		else if("wx_timeline".equals(target))
		  {
			new WXUtils(GrowthInteractionDetailActivity.this).ShareToWXtimeline(content,webTitle,webUrl);
		  }
		 else
		  {
			new ShareSDKutil(GrowthInteractionDetailActivity.this).showShare(SinaWeibo.NAME,content,webTitle,webUrl);
		  }
	}
	/**
	 * The status bar colour is applied again on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		     ImmersedNotificationBar mImmersedNotificationBar = new ImmersedNotificationBar(this);  
		     mImmersedNotificationBar.setStateBarColor(getResources().getColor(R.color.title_background));

	}
	
}
