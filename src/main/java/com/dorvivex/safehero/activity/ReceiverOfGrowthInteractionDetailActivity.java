/*
 * Shows one growth-interaction post, chosen by the "interactionid" intent extra, and lets the
 * current user like it, comment on it, reply to a comment, share it, or delete it if they wrote
 * it. getInteraction fetches the post and fills the header, the like state, the image grid and the
 * nested comment list, which initConments and initInsideConments build. A successful comment or
 * reply calls getInteraction again, which rebuilds the whole screen. The isDialogs and commentid
 * fields decide whether a send goes to the post or to one comment. PopUtils calls back through
 * takeSelect to share and through takeCycleTip to delete. A paged grid of faces inserts face
 * codes, or image spans for them, into the input box.
 */
package com.dorvivex.safehero.activity;

import com.dorvivex.safehero.Constants;
import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and PopUtils listener, so onClick and onTouch tell their sources
 * apart by comparing view identity or view id.
 */
public class ReceiverOfGrowthInteractionDetailActivity extends Activity implements OnTouchListener, OnClickListener, selectInfoListener {

    /**
     * Author id of the loaded post, set only when getInteraction succeeds; onClick compares it
     * with userid to decide whether the owner menu appears.
     */
    private String currUserid;
    /**
     * Comment count kept as the raw string the server sent, shown in text_comment_num.
     */
    private String currPLnum;
    private InputMethodManager mInputMethodManager;
    private ProgressBar progressBar1;
    private ImageView img_head, img_empty;
    private TextView text_name, text_data, text_likes_num, text_content, text_pl_num, text_xh_num, text_comment_num, title;
    private ImageButton tab_back, image_more;
    private LinearLayout linear_bottom_other, linear_comment;
    private EditText input;
    private LinearLayout face_ll;
    private String comment = "";
    private Button send;
    private RelativeLayout inputBar;
    /**
     * isEditShow marks the input bar as open; isDialogs marks reply mode, which sends the next
     * comment to commentid instead of to the post.
     */
    private Boolean isEditShow = false, isDialogs = false;
    private ImageButton face_switch_btn;
    private List<String> mFaceMapKeys;
    private ViewPager mFaceViewPager;
    private boolean mIsFaceShow = false;
    /**
     * Like state from the server's "orNotPraise"; after that it changes only in the savePraise and
     * delPraise success callbacks.
     */
    private boolean isPraise = false;
    /**
     * Index of the face page in view, kept in sync by the indicator listener and used to turn a
     * grid position into a face index.
     */
    private int mCurrentPage = 0;
    /**
     * Like count shown on screen; onClick changes it at once, before the server answers.
     */
    private int praise = 0;
    private QuickAction quickAction;
    private PopUtils mPopUtils;
    /**
     * commentid is the reply target, set when a comment header is tapped; interactionid identifies
     * the post for every request.
     */
    private String userid, commentid, interactionid, interaction;
    private SafeHeroApplication mApplication;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private CustomDialog loadingDialog;
    private MyGridView grid_pic;
    private String image_urls;
    /**
     * Full image URLs of the post, rebuilt on each load; the grid click listener reads it when the
     * tap happens and hands it to ImagePagerActivity.
     */
    ArrayList<String> pic_list = new ArrayList<String>();
    ArrayList<Map<String, Object>> interactionList = new ArrayList<Map<String, Object>>();
    /**
     * Root view of the layout, passed to PopUtils as the anchor for the share and delete popups.
     */
    View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Inflates into a field rather than by resource id so the same root can anchor the popups
        // later.
        view = View.inflate(this, R.layout.activity_growth_interaction_detail, null);
        setContentView(view);
        init();
        initFacePage();
        // initData must run before getInteraction, because it is the call that sets interactionid.
        initData();
        getInteraction(interactionid);
        super.onCreate(savedInstanceState);
    }

    private void initData() {
        // Reads the logged-in user from the application's static field; this id goes into like and
        // comment requests and into the owner check.
        userid = SafeHeroApplication.user.getUserid();
        interactionid = getIntent().getStringExtra("interactionid");
    }

    private void init() {
        // Registers this activity to receive share choices and the delete confirmation.
        mPopUtils = new PopUtils(this);
        mPopUtils.setSelectInfoListener(this);

        mApplication = SafeHeroApplication.getInstance();
        this.imageLoader = ImageLoader.getInstance();
        // Sets up the shared image loader with the default configuration each time the screen is
        // created.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        loadingDialog = new CustomDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        // Stays up until the first getInteraction finishes; its onFinish dismisses it.
        loadingDialog.show();
        mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        title = (TextView) findViewById(R.id.title);
        title.setText(R.string.discover_grow_interaction);
        text_pl_num = (TextView) findViewById(R.id.text_pl_num);
        text_xh_num = (TextView) findViewById(R.id.text_like_num);
        text_comment_num = (TextView) findViewById(R.id.text_comment_num);
        text_likes_num = (TextView) findViewById(R.id.text_likes_num);
        text_content = (TextView) findViewById(R.id.text_content);
        text_name = (TextView) findViewById(R.id.text_name);
        text_data = (TextView) findViewById(R.id.text_data);
        tab_back = (ImageButton) findViewById(R.id.image_back);
        image_more = (ImageButton) findViewById(R.id.image_more);
        face_switch_btn = (ImageButton) findViewById(R.id.face_switch_btn);
        linear_bottom_other = (LinearLayout) findViewById(R.id.linear_bottom_other);
        linear_comment = (LinearLayout) findViewById(R.id.linear_comment);
        face_ll = (LinearLayout) findViewById(R.id.face_ll);
        inputBar = (RelativeLayout) findViewById(R.id.inputBar);
        img_head = (ImageView) findViewById(R.id.img_head);
        img_empty = (ImageView) findViewById(R.id.img_empty);
        grid_pic = (MyGridView) findViewById(R.id.grid_pic);
        input = (EditText) findViewById(R.id.input);
        send = (Button) findViewById(R.id.send);
        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);

        input.setOnTouchListener(this);
        text_pl_num.setOnClickListener(this);
        text_xh_num.setOnClickListener(this);
        tab_back.setOnClickListener(this);
        image_more.setOnClickListener(this);
        send.setOnClickListener(this);
        face_switch_btn.setOnClickListener(this);
    }

    /**
     * Adds one inflated row per top-level comment to the given container, which the caller empties
     * first. Each comment's "dialogs" are drawn as replies inside that row. If a JSONException
     * occurs, the rows already added stay and the rest are skipped.
     */
    private void initConments(JSONArray jarr, LinearLayout linear_comment) {
        try {
            int len = jarr.length();
            // The empty-state image is visible only when the array has no comments.
            if (len == 0) {
                img_empty.setVisibility(View.VISIBLE);
            } else {
                img_empty.setVisibility(View.GONE);
            }
            for (int i = 0; i < len; i++) {
                JSONObject json = jarr.getJSONObject(i);
                LinearLayout lay = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.item_list_comment, null);
                final LinearLayout linear_comment_inside = (LinearLayout) lay.findViewById(R.id.linear_comment_inside);
                RelativeLayout rela_top = (RelativeLayout) lay.findViewById(R.id.rela_top);
                ImageView img_head = (ImageView) lay.findViewById(R.id.img_head);
                TextView label_name = (TextView) lay.findViewById(R.id.text_name);
                TextView label_time = (TextView) lay.findViewById(R.id.text_data);
                TextView label_contents = (TextView) lay.findViewById(R.id.text_content);
                final String nickname = json.getString("nickname");
                final String commentid_ = json.getString("commentid");
                String iconurl = json.getString("iconurl");
                // getString turns a JSON null into the text "null", so that value and an empty
                // string both skip avatar loading.
                if (!TextUtils.isEmpty(iconurl) && !iconurl.equals("null")) {
                    imageLoader.displayImage(Constants.BASE_SERVICE_URL + iconurl, img_head, options,
                            mApplication.getAnimateFirstDisplayListener());
                }
                label_name.setText(nickname);
                label_time.setText(json.getString("createdatetime"));
                label_contents.setText(CommonUtil.convertNormalStringToSpannableString(this, json.getString("content"), true));
                JSONArray jarr_in = json.getJSONArray("dialogs");
                // Compares the array's text form with "[]" to skip comments that have no replies.
                if (!"[]".equals(jarr_in.toString())) {
                    // Each reply's author name is followed by "@" and this comment's author, e.g.
                    // "Bob" replying to Alice shows "Bob@Alice".
                    initInsideConments("@" + nickname, jarr_in, linear_comment_inside);
                }
                // Tapping a comment's header opens the input bar in reply mode; commentid_ is
                // captured per row, so the next send replies to this comment.
                rela_top.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        linear_bottom_other.setVisibility(View.GONE);
                        inputBar.setVisibility(View.VISIBLE);
                        isEditShow = true;
                        isDialogs = true;
                        input.setHint("@" + nickname);
                        commentid = commentid_;
                    }
                });
                linear_comment.addView(lay);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one row per reply to the comment's inner layout, with the prefix appended to the reply
     * author's name.
     */
    private void initInsideConments(String prefix, JSONArray jarr, LinearLayout linear_comment) {
        try {
            int len = jarr.length();
            for (int i = 0; i < len; i++) {
                JSONObject json = jarr.getJSONObject(i);
                LinearLayout lay = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.item_list_comment_in, null);
                ImageView img_head = (ImageView) lay.findViewById(R.id.img_head);
                ImageView img_pub_msg = (ImageView) lay.findViewById(R.id.img_pub_msg);
                TextView label_name = (TextView) lay.findViewById(R.id.text_name);
                TextView label_time = (TextView) lay.findViewById(R.id.text_data);
                TextView label_contents = (TextView) lay.findViewById(R.id.text_content);
                String nickname = json.getString("nickname");
                String iconurl = json.getString("iconurl");
                if (!TextUtils.isEmpty(iconurl) && !iconurl.equals("null")) {
                    imageLoader.displayImage(Constants.BASE_SERVICE_URL + iconurl, img_head, options,
                            mApplication.getAnimateFirstDisplayListener());
                }
                // Hides the reply icon in nested rows, leaving replies to replies with no visible
                // prompt.
                img_pub_msg.setVisibility(View.GONE);
                label_name.setText(nickname + prefix);
                label_time.setText(json.getString("createdatetime"));
                label_contents.setText(CommonUtil.convertNormalStringToSpannableString(this, json.getString("content"), true));
                linear_comment.addView(lay);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == image_more) {
            // currUserid is null until the post loads, and String.equals(null) is false, so before
            // then only the share popup can open.
            if (userid.equals(currUserid)) {
                initQuickAction(v);
            } else {
                mPopUtils.initPopupWindowShare(view);
            }
        } else if (v == tab_back) {
            goBack();
        } else if (v == text_xh_num) {
            // Updates the label, icon and count before the request is sent. Because isPraise flips
            // only in the success callback, a tap made before the answer arrives takes the same
            // branch again. Example: with praise 3 and not liked, a tap shows 4 and calls
            // savePraise.
            if (isPraise) {
                text_xh_num.setText("喜欢");
                text_xh_num.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_good),
                        null, null, null);
                praise--;
                text_likes_num.setText("赞   " + praise);
                delPraise(interactionid, userid);
            } else {
                text_xh_num.setText("取消");
                text_xh_num.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_good_press),
                        null, null, null);
                praise++;
                text_likes_num.setText("赞   " + praise);
                savePraise(interactionid, userid);
            }
        } else if (v == text_pl_num) {
            // Opens the input bar without touching isDialogs, so a reply target chosen earlier is
            // still used.
            linear_bottom_other.setVisibility(View.GONE);
            inputBar.setVisibility(View.VISIBLE);
            isEditShow = true;
        } else if (v == face_switch_btn) {
            // Showing the face panel hides the soft keyboard and switches the button to a keyboard
            // icon. Hiding the panel shows the keyboard again.
            if (!mIsFaceShow) {
                try {
                    Thread.sleep(80);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                face_switch_btn.setImageResource(R.drawable.chatting_setmode_keyboard_btn_normal);
                face_ll.setVisibility(View.VISIBLE);
                CommonUtil.hideSoftInputMode(input, this, true);
                mIsFaceShow = true;
            } else {
                face_switch_btn.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                face_ll.setVisibility(View.GONE);
                mInputMethodManager.showSoftInput(input, 0);
                mIsFaceShow = false;
            }
        } else if (v == send) {
            comment = input.getText().toString();
            // Only an exact empty string is rejected, so text made only of spaces is still sent.
            if ("".equals(comment)) {
                T.showShort("不能为空！");
            } else {
                // Keeps further taps from sending twice; the request's onFinish makes the button
                // clickable again.
                send.setClickable(false);
                if (isDialogs) {
                    addCommentAtComment();
                } else {
                    addCommentAtInteraction();
                }
            }
        }
    }

    /**
     * Owner menu: action id 0 opens the share popup. Id 1 opens a confirm tip, and the user's
     * answer comes back through takeCycleTip.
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
                            mPopUtils.initPopupWindowTip(view, "要删除该条动态？");
                            break;

                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On success it broadcasts TAG_REFRESH_DELE with "key" set to 1, so a listening list screen
     * can refresh, and then closes. If the server reports failure, its message is shown and the
     * screen stays open.
     */
    protected void delInteraction() {
        new ApiClient().delInteraction(interactionid, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    if (response.getBoolean("success")) {
                        T.showShort(response.getString("msg"));
                        Intent intent = new Intent();
                        intent.putExtra("key", 1);
                        intent.setAction(GrowthInteractionSuperActivity.TAG_REFRESH_DELE);
                        ReceiverOfGrowthInteractionDetailActivity.this.sendBroadcast(intent);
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
        finish();
    }

    /**
     * Removes the like on the server and clears isPraise only when the request succeeds; the count
     * on screen was already lowered in onClick.
     */
    protected void delPraise(String interactionid, String userid) {
        new ApiClient().delPraise(interactionid, userid, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                isPraise = false;
                super.onSuccess(statusCode, headers, response);
            }
        });

    }

    /**
     * Saves the like on the server and sets isPraise only when the request succeeds.
     */
    protected void savePraise(String interactionid, String userid) {
        new ApiClient().savePraise(interactionid, userid, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                isPraise = true;
                super.onSuccess(statusCode, headers, response);
            }
        });
    }

    /**
     * Posts the input text as a comment on the post. On success it clears the input, hides the
     * keyboard and the face panel, and reloads the post; the reload's onFinish hides the progress
     * bar.
     */
    private void addCommentAtInteraction() {
        progressBar1.setVisibility(View.VISIBLE);
        try {
            new ApiClient().addCommentAtInteraction(comment, userid, interactionid,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            input.setText("");
                            input.clearFocus();
                            CommonUtil.hideSoftInputMode(input, ReceiverOfGrowthInteractionDetailActivity.this, true);
                            face_switch_btn.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                            face_ll.setVisibility(View.GONE);
                            mIsFaceShow = false;
                            getInteraction(interactionid);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            // On failure there is no reload, so the progress bar is hidden here.
                            progressBar1.setVisibility(View.GONE);
                            T.showShort("发送失败，请检查网络");
                        }

                        @Override
                        public void onFinish() {
                            send.setClickable(true);
                            super.onFinish();
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the input text as a reply to commentid. On success it also ends reply mode and
     * restores the hint, so the next send goes to the post unless another comment is tapped.
     */
    private void addCommentAtComment() {
        progressBar1.setVisibility(View.VISIBLE);
        try {
            new ApiClient().addCommentAtComment(comment, userid, commentid,
                    new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            isDialogs = false;
                            input.setHint("输入评论");
                            input.setText("");
                            input.clearFocus();
                            CommonUtil.hideSoftInputMode(input, ReceiverOfGrowthInteractionDetailActivity.this, true);
                            face_switch_btn.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                            face_ll.setVisibility(View.GONE);
                            mIsFaceShow = false;
                            getInteraction(interactionid);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                              JSONObject errorResponse) {
                            progressBar1.setVisibility(View.GONE);
                            T.showShort("发送失败，请检查网络");
                        }

                        @Override
                        public void onFinish() {
                            send.setClickable(true);
                            super.onFinish();
                        }
                    }
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the post and refills every part of the screen, including the author, text, counts,
     * like state, image grid and comments. The first load uses this method, and so does every
     * successful comment.
     */
    private void getInteraction(String interactionid) {
        try {
            new ApiClient().getInteraction(interactionid, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        String iconurl = response.getString("iconurl");
                        if (!TextUtils.isEmpty(iconurl) && !iconurl.equals("null")) {
                            imageLoader.displayImage(Constants.BASE_SERVICE_URL + iconurl, img_head,
                                    options, mApplication.getAnimateFirstDisplayListener());
                        }
                        currUserid = response.getString("userid");
                        interaction = response.getString("content");
                        text_content.setText(interaction);
                        currPLnum = response.getString("commentcount");
                        text_comment_num.setText("评论  " + currPLnum);
                        text_name.setText(response.getString("nickname"));
                        text_data.setText(response.getString("createdatetime"));
                        // Resets the like state and count from the server, replacing any local
                        // changes made in onClick.
                        isPraise = response.getBoolean("orNotPraise");
                        praise = response.getInt("praise");
                        text_likes_num.setText("赞   " + praise);
                        if (isPraise) {
                            text_xh_num.setText("取消");
                            text_xh_num.setCompoundDrawablesWithIntrinsicBounds(
                                    ReceiverOfGrowthInteractionDetailActivity.this.getResources().getDrawable(R.drawable.icon_good_press), null, null, null);
                        } else {
                            text_xh_num.setText("喜欢");
                            text_xh_num.setCompoundDrawablesWithIntrinsicBounds(
                                    ReceiverOfGrowthInteractionDetailActivity.this.getResources().getDrawable(R.drawable.icon_good), null, null, null);
                        }

                        // "imageurls" holds relative paths separated by ";". For example,
                        // "a.jpg;b.jpg" becomes two URLs that each start with BASE_SERVICE_URL.
                        image_urls = response.getString("imageurls");
                        // Cleared so that a reload after commenting does not add the same images
                        // twice.
                        pic_list.clear();
                        if (!TextUtils.isEmpty(image_urls)) {
                            grid_pic.setVisibility(View.VISIBLE);
                            String[] images = image_urls.split(";");
                            int len = images.length;
                            for (int i = 0; i < len; i++) {
                                pic_list.add(Constants.BASE_SERVICE_URL + images[i]);
                            }
                            // A single image gets a one-column grid (screen width + 100) / 3 wide.
                            // On a 1080 px screen that is 393 px.
                            if (len == 1) {
                                LayoutParams params = new LayoutParams(
                                        (CommonUtil.getScreenWith(ReceiverOfGrowthInteractionDetailActivity.this) + 100) / 3,
                                        LayoutParams.WRAP_CONTENT);
                                grid_pic.setLayoutParams(params);
                                grid_pic.setNumColumns(1);
                            }
                            // Each cell is sized to (screen width − 51) / 3. On a 1080 px screen
                            // that is 343 px.
                            DetailGridViewAdapter mGridViewAdapter = new DetailGridViewAdapter(
                                    ReceiverOfGrowthInteractionDetailActivity.this,
                                    pic_list,
                                    (CommonUtil.getScreenWith(ReceiverOfGrowthInteractionDetailActivity.this) - 51) / 3);
                            grid_pic.setAdapter(mGridViewAdapter);

                        } else {
                            grid_pic.setVisibility(View.GONE);
                        }
                        grid_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {


                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Intent intent = new Intent(ReceiverOfGrowthInteractionDetailActivity.this, ImagePagerActivity.class);
                                intent.putStringArrayListExtra("pic_url", pic_list);
                                intent.putExtra("photoid", "");
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }
                        });

                        // Removes the old comment rows before rebuilding, because initConments
                        // only adds rows.
                        linear_comment.removeAllViews();
                        initConments(response.getJSONArray("interactionComments"), linear_comment);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                      JSONObject errorResponse) {
                }

                @Override
                public void onFinish() {
                    // onFinish runs after success or failure, so the progress bar and loading
                    // dialog always close once the request ends.
                    progressBar1.setVisibility(View.GONE);
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    super.onFinish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the input closes the face panel and shows the keyboard. The method returns
        // false so the EditText still handles the touch for focus and cursor placement.
        switch (v.getId()) {
            case R.id.input:
                mInputMethodManager.showSoftInput(input, 0);
                face_switch_btn.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
                face_ll.setVisibility(View.GONE);
                mIsFaceShow = false;
                break;

            default:
                break;
        }
        return false;
    }

    private void initFacePage() {
        // Keys are copied in the map's iteration order. getGridView reads the map's values in
        // their iteration order too, so one index finds both the code and its drawable.
        Set<String> keySet = SafeHeroApplication.getInstance().getFaceMap().keySet();
        mFaceMapKeys = new ArrayList<String>();
        mFaceMapKeys.addAll(keySet);
        List<View> facePages = new ArrayList<View>();
        // The pager always has five face pages, one FaceAdapter page index each.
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
        // Keeps mCurrentPage matched to the visible page; without it, a face tapped on a later
        // page would use page 0's index.
        indicator.setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentPage = position;
            }
        });
    }

    /**
     * Builds one seven-column face page. The cell at position NUM deletes text, and any other cell
     * inserts the face whose index is worked out from the page and the position.
     */
    private GridView getGridView(final int i) {
        GridView gv = new GridView(this);

        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击时的背景
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(10);
        gv.setVerticalSpacing(10);
        gv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(this, i));
        // Consumes move events so the grid itself does not scroll, while taps still reach the item
        // click listener.
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Deletion treats a face code as five characters starting with "/s". If "/s" sits
                // five and four characters before the cursor, the whole code is removed; otherwise
                // one character is. Example: in "hi/sabc" with the cursor at 7, substring(2,4) is
                // "/s", so characters 2 to 7 are deleted, leaving "hi".
                if (position == SafeHeroApplication.NUM) {// 点击的是补位的那个image
                    int selection = input.getSelectionStart();
                    String text = input.getText().toString();
                    if (selection > 0) {
                        String codeStart = selection >= 5 ? text.substring(selection - 5, selection - 3) : "";
                        if ("/s".equals(codeStart)) {
                            // lastIndexOf looks back from the code's start, not past the
                            // cursor.
                            int start = text.lastIndexOf("/s", selection - 5);
                            int end = selection;
                            input.getText().delete(start, end);
                        } else {
                            input.getText().delete(selection - 1, selection);
                        }
                    }
                } else {// 这里才是真正的插入表情
                    // Example: if NUM were 20, position 3 on page 2 would give face index 43.
                    int count = mCurrentPage * SafeHeroApplication.NUM + position;// 当前页面+点击项的位置才是真正点击的那个图片
                    @SuppressWarnings("deprecation")
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                            (Integer) SafeHeroApplication.getInstance().getFaceMap().values().toArray()[count]);
                    // A decoded face is scaled to 50×50 px, e.g. 100×80 uses scales 0.5 and 0.625.
                    // An ImageSpan then covers five characters starting at the code's first '/',
                    // and the result is appended at the end of the text, wherever the cursor is.
                    if (bitmap != null) {
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();
                        int newHeight = 50;
                        int newWidth = 50;
                        // 计算缩放因子
                        float heightScale = ((float) newHeight) / rawHeigh;
                        float widthScale = ((float) newWidth) / rawWidth;
                        // 新建立矩阵
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthScale, heightScale);
                        // 压缩后图片的宽和高以及kB大小均会变化
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                        ImageSpan imageSpan = new ImageSpan(ReceiverOfGrowthInteractionDetailActivity.this, newBitmap);
                        String emojiStr = mFaceMapKeys.get(count);
                        SpannableString spannableString = new SpannableString(emojiStr);
                        spannableString.setSpan(imageSpan, emojiStr.indexOf('/'), emojiStr.indexOf('/') + 5,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        input.append(spannableString);
                    } else {
                        // If the resource does not decode to a bitmap, the plain code text is
                        // inserted at the cursor and the cursor moves past it.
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
     * Only ACTION_MOVE is consumed; down and up events pass through, so item clicks still fire.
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

    @Override
    public void onBackPressed() {
        // The first back press closes the input bar, the face panel and reply mode and brings back
        // the bottom bar. A back press with none of these open closes the screen.
        if (isEditShow || mIsFaceShow || isDialogs) {
            face_switch_btn.setImageResource(R.drawable.chatting_biaoqing_btn_normal);
            linear_bottom_other.setVisibility(View.VISIBLE);
            inputBar.setVisibility(View.GONE);
            face_ll.setVisibility(View.GONE);
            isEditShow = false;
            mIsFaceShow = false;
            isDialogs = false;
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
     * Answer from the delete tip; only a confirmation starts delInteraction.
     */
    @Override
    public void takeCycleTip(Boolean confirm) {
        if (confirm) {
            delInteraction();
        }
    }

    /**
     * Maps the chosen share target to its helper, all using the same text, title and URL
     * resources. Any value other than the four named keys shares to Sina Weibo.
     */
    @Override
    public void takeSelect(String select) {
        String text = getResources().getString(R.string.share_text);
        String webTitle = getResources().getString(R.string.share_title);
        String url = getResources().getString(R.string.share_apk_url);
        if ("qq".equals(select)) {
            TencentUtils tencentUtils = new TencentUtils(this);
            tencentUtils.ShareToQQ(text, webTitle, url);
        } else if ("qzone".equals(select)) {
            new ShareSDKutil(this).showShare(QZone.NAME, text, webTitle, url);
        } else if ("wx".equals(select)) {
            WXUtils wxUtils = new WXUtils(this);
            wxUtils.ShareToWX(text, webTitle, url);
        } else if ("wx_timeline".equals(select)) {
            WXUtils wxUtils = new WXUtils(this);
            wxUtils.ShareToWXtimeline(text, webTitle, url);
        } else {
            new ShareSDKutil(this).showShare(SinaWeibo.NAME, text, webTitle, url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Colors the status bar on every resume, not only on creation.
        ImmersedNotificationBar immersedNotificationBar = new ImmersedNotificationBar(this);
        immersedNotificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
    }
}
