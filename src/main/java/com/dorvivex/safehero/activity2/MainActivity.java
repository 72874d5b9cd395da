/*
 * Runs the app's main screen: a four-page pager under a shared title bar and above a footer of
 * four tab buttons. A footer click goes through switchStyle, which sets the static CURR_FRAMENT
 * code and the icon and text highlighting, and then switchFragment, which moves the pager and sets
 * the title's right button. A push-message receiver parses the JSON extra and forwards position,
 * battery, chat and step updates to whichever listeners were set through the four setters. Picking
 * another watch from the title's drop-down saves it to preferences and broadcasts a refresh
 * action. Its receiver reruns initData, which is also run on every resume, to rebuild the title
 * and the drop-down.
 */
package com.dorvivex.safehero.activity2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chatuidemo.domain.Watch;
import com.seltador.etshx2.Manifest;
import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity.AddWatchActivity;
import com.dorvivex.safehero.activity.BaseActivity;
import com.dorvivex.safehero.activity.HistoryLocusActivity;
import com.dorvivex.safehero.adapter.MainPagerAdapter;
import com.dorvivex.safehero.fragment2.DiscoverFragment2;
import com.dorvivex.safehero.fragment2.MapFragment2;
import com.dorvivex.safehero.fragment2.MessageFragment2;
import com.dorvivex.safehero.fragment2.SettingFragment2;
import com.dorvivex.safehero.utils.DoubleClickExitHelper;
import com.dorvivex.safehero.utils.SharedPreferencesUtil;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ActionItem;
import com.dorvivex.safehero.view.CustomerViewPager;
import com.dorvivex.safehero.view.ImmersedNotificationBar;
import com.dorvivex.safehero.view.QuickAction;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用程序Activity的主类
 * 包含四个Fragment和ViewPager容器以及底部的虚拟Tab按钮
 * 包含顶部的公共title bar
 *
 */
public class MainActivity extends BaseActivity {
    protected static final String TAG = "MainActivity";
    /**
     * Created in registerMessageReceiver and unregistered in onDestroy when it is non-null.
     */
    private MessageReceiver mMessageReceiver;
    public static String ACTION_MESSAGE_RECEIVED = JPushInterface.ACTION_MESSAGE_RECEIVED;
    private CustomerViewPager main_viewPager;
    private LinearLayout main_footbar;//就是底部那个，我分装的linearlayout
    private TextView
            main_footbar_position, main_footbar_chat, main_footbar_found, main_footbar_set;//底部的4个textview

    private ImageView img_pos, img_chat, img_found, img_set;//底部的4个imageview
    /**
     * Filled in initFootBar in the order position, chat, found, set. changeTextColor matches
     * entries by reference, not by text.
     */
    private ArrayList<TextView> textList = new ArrayList<TextView>();//用户控制底部textview的颜色

    private DoubleClickExitHelper mDoubleClickExitHelper;
    /**
     * Set in onCreate to the most recently created instance. It is not cleared in onDestroy.
     */
    public static MainActivity instance;//定义公共的静态instance

    public boolean isConflict = false;

    /**
     * Tab code: 1 chat, 2 position, 3 discover, 4 settings. It is not the pager index (0, 1, 2, 3). Being static,
     * it is shared by every instance.
     */
    public static int CURR_FRAMENT = 1;//设置一个全局变量，表明现在是哪个tab

    private ImmersedNotificationBar notificationBar;// 获取状态栏染色对象

    private LinearLayout view_top_linearview;//顶部title，标题布局的最外面那个linearlayout
    private TextView view_top_text_name;//title的textview题目
    private ImageView view_top_img_btn;//title右边的按钮


    /**
     * Built by initData only when the user has more than one watch. The title click shows it only
     * under that same condition.
     */
    private QuickAction quickAction;
    /**
     * Created in initViewPager and passed to the pager adapter in this order.
     */
    MessageFragment2 chatListFragment;
    MapFragment2 mapFragment;
    DiscoverFragment2 discoverFragment;
    SettingFragment2 settingFragment;


    //设置位置刷新监听器
    private OnRefeshPositonListener2 onRefeshPositonListener;

    /**
     * Receives a position push's full JSON. It gets null when the push lacks gdlatitude or when a
     * type 00 (unreachable) push arrives.
     */
    public interface OnRefeshPositonListener2 {
        public void onRefeshPositon(JSONObject data);
    }

    //设置电量刷新监听器
    private OnRefeshBatteryListener2 refeshBatteryListener;

    /**
     * Receives the integer dl field of a position push. It is only called when a position listener
     * is also set, and a value of -1 is never passed on.
     */
    public interface OnRefeshBatteryListener2 {
        public void onRefeshBattery(int val);
    }

    //设置监听回调
    private OnListenerCallBack2 onListenerCallBack;

    /**
     * Called with no arguments when a type 04 push arrives.
     */
    public interface OnListenerCallBack2 {
        public void onListenerCallBack();
    }
    //设置计步刷新监听器
    private OnStepRefreshCallBack onStepRefreshCallBack;
    /**
     * Receives the step field of a type 15 push as a string. fastjson's getString gives null when
     * the field is absent.
     */
    public interface OnStepRefreshCallBack {
        public void SetOnStepRefreshCallBack(String data);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        notificationBar = new ImmersedNotificationBar(MainActivity.this);
        SafeHeroApplication.getInstance().activities.add(this);//在程序退出的时候，需要操作退出的activity，所以加入到容器中
        instance = this;
        setContentView(R.layout.activity_main_2);
        //如果登陆成功但是未绑定手表，则跳转到绑定手表的界面
        if (SafeHeroApplication.user.getWatchs()==null||SafeHeroApplication.user.getWatchs().size() < 1) {
            T.showShort("未绑定手表，请您绑定手表");
            startActivity(new Intent(this, AddWatchActivity.class).putExtra("tag", "from_main"));
            // finish() does not end onCreate, so the receivers and views below are still set up
            // here, and onDestroy later unregisters the receivers.
            finish();
        }
        // Registered here and unregistered in onDestroy, so pushes are handled for the activity's
        // whole life, not only while it is in the foreground.
        registerMessageReceiver();// used for receive msg

        registerRefreshUiReciver();
        mDoubleClickExitHelper = new DoubleClickExitHelper();

        // Views are looked up here, before onResume runs initData, which writes to
        // view_top_text_name.
        initTopBar();
        initViewPager();
        initFootBar();

    }

    /**
     * 注册JPush的类
     */
    private void registerMessageReceiver() {
        mMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        // For ordered broadcasts of the same action, receivers with a higher priority run first.
        // This one sits at 3.
        filter.setPriority(3);
        filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
        filter.addCategory("com.seltador.etshx2");
        // Only senders holding the app's signature permission (the push service) reach it.
        registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }


    /**
     * 注册界面刷新广播接收器
     */
    private void registerRefreshUiReciver() {
        IntentFilter filter = new IntentFilter();
        // The watch-switch click in initData sends this same action, which makes refreshUiReciver
        // rerun initData.
        filter.addAction("com.dorvivex.safehero.receiver.RefreshUIAction");
        registerReceiver(refreshUiReciver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        if (mMessageReceiver != null) {
            unregisterReceiver(mMessageReceiver);
        }

        if (refreshUiReciver != null) {
            unregisterReceiver(refreshUiReciver);
        }

    }

    public void initTopBar() {
        view_top_linearview = (LinearLayout) findViewById(R.id.view_top_linearview);
        view_top_text_name = (TextView) findViewById(R.id.view_top_text_name);
        view_top_img_btn = (ImageView) findViewById(R.id.view_top_img_btn);
        // Shown by default because page 0, the chat page, uses this button for one-tap calling.
        view_top_img_btn.setVisibility(View.VISIBLE);
        // 设置右上角菜单按钮
        view_top_img_btn.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_phone));
        //设置view_top_linearview点击事件监听（那个三角包含在这里面）
        view_top_linearview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //只有两块及以上手表才有这里的picker
                if (SafeHeroApplication.user.getWatchs().size() > 1) {

                    // Flips the arrow up while the menu is open. The dismiss listener set in
                    // initData turns it back down.
                    view_top_text_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                            R.drawable.icon_arrow_top), null);
                    quickAction.show(v);
                }

            }
        });
        //右上角那个按钮监听
        view_top_img_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果是聊天页，说明点击这个按钮为一键拨号
                if (CURR_FRAMENT == 1) {
                    // ACTION_CALL dials the current watch's number at once, without a confirmation
                    // step, and needs the CALL_PHONE permission at run time.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                            + SafeHeroApplication.user.getWatch().getWatchphonenumber()));
                    startActivity(intent);
                } else {
                    // Any tab code other than 1 opens the history track screen. The button is
                    // hidden on tabs 3 and 4, so in use this runs from tab 2.
                    startActivity(new Intent(MainActivity.this, HistoryLocusActivity.class));
                }
                return;
            }
        });
    }

    public void initViewPager() {
        main_viewPager = (CustomerViewPager) findViewById(R.id.main_ViewPager);
        // A limit of 4 covers the four pages, so no fragment is destroyed when switching tabs.
        main_viewPager.setOffscreenPageLimit(4);
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        chatListFragment = new MessageFragment2();
        mapFragment = new MapFragment2();
        discoverFragment = new DiscoverFragment2();
        settingFragment = new SettingFragment2();
        // List order fixes the pager indices that switchFragment uses: 0 chat, 1 map, 2 discover, 3 settings.
        fragmentList.add(chatListFragment);
        fragmentList.add(mapFragment);
        fragmentList.add(discoverFragment);
        fragmentList.add(settingFragment);
        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragmentList);
        /*这个页面是一个viewpager，他包含四个Fragment，只有当前可见的Fragment才会被展示*/
        main_viewPager.setAdapter(adapter);
        main_viewPager.requestDisallowInterceptTouchEvent(true);//requestDisallowInterceptTouchEvent(boolean):如果设置为true，所有父节点都将清除它们的触摸事件拦截标志

        // Starts on page 0, the chat page, which matches the call button shown by initTopBar.
        // CURR_FRAMENT is not reset here, so a value left by an earlier instance stays until a tab
        // is tapped.
        main_viewPager.setCurrentItem(0);
    }

    public void initFootBar() {
        //底部的4个imageview
        img_chat = (ImageView) findViewById(R.id.img_chat);
        img_pos = (ImageView) findViewById(R.id.img_pos);
        img_found = (ImageView) findViewById(R.id.img_found);
        img_set = (ImageView) findViewById(R.id.img_set);

        //底部的4个textview
        main_footbar_position = (TextView) findViewById(R.id.main_footbar_position);
        main_footbar_chat = (TextView) findViewById(R.id.main_footbar_chat);
        main_footbar_found = (TextView) findViewById(R.id.main_footbar_found);
        main_footbar_set = (TextView) findViewById(R.id.main_footbar_set);
        //就是底部那个，我分装的linearlayout
        main_footbar = (LinearLayout) findViewById(R.id.main_footbar);
        //控制底部文字的颜色用的
        textList.add(main_footbar_position);
        textList.add(main_footbar_chat);
        textList.add(main_footbar_found);
        textList.add(main_footbar_set);
        //给底部4个按钮的布局都设置监听器
        int len = main_footbar.getChildCount();
        // Every child gets the same listener, so child ids must be linear_chat, linear_pos,
        // linear_found or linear_set. Any other id leaves the styles untouched but still jumps to page 0.
        for (int i = 0; i < len; i++) {
            main_footbar.getChildAt(i).setOnClickListener(footbarClickListener);
        }

    }

    /**
     * 根据当前用户的手表列表刷新标题，有多块手表时创建切换手表的下拉菜单
     */
    private void initData() {
        // Any exception is caught and printed. The title may then be left only partly updated, for
        // example with the nickname set but the arrow unchanged.
        try {

            List<Watch> watchs = SafeHeroApplication.user.getWatchs();
            // The title always shows the nickname of the currently selected watch, not the first
            // one in the list.
            view_top_text_name.setText(SafeHeroApplication.user.getWatch().getBadynick());

            //如果绑定的手表大于1，说明有多块手表，应该显示下拉菜单
            if (watchs.size() > 1) {
                view_top_text_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(
                        R.drawable.icon_arrow_down), null);
                try {
                    // A new menu replaces the previous one on every refresh, so its items follow
                    // the current watch list.
                    quickAction = new QuickAction(this);
                    for (int i = 0; i < watchs.size(); i++) {
                        Watch watch = watchs.get(i);
                        // The action id is the list index i, so the pos the click callback
                        // receives indexes the same watch list.
                        quickAction.addActionItem(new ActionItem(i, watch.getBadynick(), null));
                    }
                    quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(QuickAction source, final int pos, int actionId) {
                            //如果选择了手机，那么选择的手机是哪个手机,同时设置标题
                            view_top_text_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources()
                                    .getDrawable(R.drawable.icon_arrow_down), null);
                            final Watch currentWatch = SafeHeroApplication.user.getWatch();
                            // The chosen watch is read again from the user's list at click time.
                            // updataLocalCache below uses the list captured when the menu was
                            // built, and both are indexed by pos.
                            final Watch selectedWatch = SafeHeroApplication.user.getWatchs().get(pos);
                            //选择的不是当前手表时才切换
                            if (!currentWatch.getSn().equals(selectedWatch.getSn())) {
                                // Switching is refused while the map page's operation is anything
                                // other than FINISH. The user gets a toast and the current watch
                                // stays selected.
                                if (MapFragment2.operation != MapFragment2.Operation.FINISH) {
                                    T.showShort("【" + SafeHeroApplication.user.getWatch().getBadynick() +
                                            "】手表正在处理其它操作，请稍候切换");
                                    return;
                                }
                                T.showShort("切换【" + selectedWatch.getBadynick() + "】手表中，请稍候...");

                                // The new watch is stored first, then the broadcast makes
                                // refreshUiReciver rerun initData, so the title and menu are
                                // rebuilt around it.
                                updataLocalCache(watchs.get(pos));
                                sendBroadcast(new Intent("com.dorvivex.safehero.receiver.RefreshUIAction"));
                            }
                        }
                    });
                    // Resets the arrow to point down whether or not an item was picked.
                    quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            view_top_text_name.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources
                                    ().getDrawable(R.drawable.icon_arrow_down), null);
                        }
                    });
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } else {
                // With one watch or none there is no drop-down, so the arrow is removed. Any older
                // quickAction is kept, but the title click checks the watch count before showing
                // it.
                view_top_text_name.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 手表切换，更新本地缓存
     */
    private void updataLocalCache(Watch watch) {

        view_top_text_name.setText(watch.getBadynick());
        // Updates the in-memory user before the two preference writes below.
        SafeHeroApplication.user.setWatch(watch);
        // The current watch's sn is kept under "curSn"; the user serialized by getLoginUser() goes
        // under "USER_INFO".
        SharedPreferencesUtil.putString(this, "curSn", watch
                .getSn());
        SharedPreferencesUtil.putString(this, "USER_INFO", JSON.toJSONString
                (SafeHeroApplication.getInstance().getLoginUser()));
    }


    /**
     * Style is switched before the page, so CURR_FRAMENT already holds the new tab code by the
     * time the page changes.
     */
    private View.OnClickListener footbarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();//选择id是那个
            switchStyle(id);//切换底部四个按钮的颜色
            switchFragment(id);//切换fragment

        }
    };

    /**
     * 切换fragment显示定义
     */
    public void switchFragment(int id) {
        int position = 0;
        // Tab ids map to pager indices 0 to 3 and set the title button: a phone icon for chat, the
        // history-track icon for position, and hidden for the other two.
        switch (id) {
            case R.id.linear_chat:
                position = 0;
                view_top_img_btn.setVisibility(View.VISIBLE);
                view_top_img_btn.setImageDrawable(getResources().getDrawable(
                        R.drawable.icon_phone));
                break;
            case R.id.linear_pos:
                position = 1;
                view_top_img_btn.setVisibility(View.VISIBLE);
                view_top_img_btn.setImageDrawable(getResources().getDrawable(
                        R.drawable.history_track_btn));
                break;
            case R.id.linear_found:
                position = 2;
                view_top_img_btn.setVisibility(View.GONE);
                break;
            case R.id.linear_set:
                position = 3;
                view_top_img_btn.setVisibility(View.GONE);
                break;

            default:
                break;
        }
        // Passing false skips the scroll animation, so the pager jumps straight to the index, even
        // from page 0 to page 3.
        main_viewPager.setCurrentItem(position, false);//设置到对应的index
    }

    /**
     * 实现ViewPager的四个明亮的切换效果
     */
    public void switchStyle(int id) {
        // Each branch sets CURR_FRAMENT, lights only the chosen icon and recolours the four
        // labels. An id matching no branch changes nothing.
        if (id == R.id.linear_chat) {

            CURR_FRAMENT = 1;//这个表示现在的显示的是那个fragment，不能用viewpager的那个index-No

            img_chat.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_chat_press));
            img_pos.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_position));
            img_found.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_found));
            img_set.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_set));
            changeTextColor(main_footbar_chat);
        } else if (id == R.id.linear_pos) {
            CURR_FRAMENT = 2;

            img_chat.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_chat));
            img_pos.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_position_press));
            img_found.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_found));
            img_set.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_set));
            changeTextColor(main_footbar_position);
        } else if (id == R.id.linear_found) {
            CURR_FRAMENT = 3;

            img_chat.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_chat));
            img_pos.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_position));
            img_found.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_found_press));
            img_set.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_set));
            changeTextColor(main_footbar_found);
        } else if (id == R.id.linear_set) {
            CURR_FRAMENT = 4;

            img_chat.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_chat));
            img_pos.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_position));
            img_found.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_found));
            img_set.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_set_press));
            changeTextColor(main_footbar_set);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to the double-click helper, and its result is returned as it is. Every
        // other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return mDoubleClickExitHelper.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Only one position listener is kept: a later call replaces the earlier one, and null turns it
     * off, because the receiver checks for null before each call.
     */
    public void setOnRefeshPositonListener2(
            OnRefeshPositonListener2 onRefeshPositonListener) {
        this.onRefeshPositonListener = onRefeshPositonListener;

    }

    /**
     * Battery updates are delivered only while a position listener is set as well, because
     * MessageReceiver reads dl inside that branch.
     */
    public void setOnRefeshBatteryListener2(
            OnRefeshBatteryListener2 refeshBatteryListener) {
        this.refeshBatteryListener = refeshBatteryListener;

    }

    /**
     * Holds one callback for type 04 pushes. A later call replaces it, and null turns it off.
     */
    public void setListenerCallback2(OnListenerCallBack2 onListenerCallBack) {
        this.onListenerCallBack = onListenerCallBack;
    }

    /**
     * Holds one callback for type 15 step pushes. A later call replaces it, and null turns it off.
     */
    public void setOnStepRefreshCallBack(OnStepRefreshCallBack onStepRefreshCallBack) {
        this.onStepRefreshCallBack = onStepRefreshCallBack;
    }


    /**
     * Reruns initData for each refresh broadcast, so the title and drop-down follow the watch
     * chosen in the menu.
     */
    private BroadcastReceiver refreshUiReciver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            initData();//刷新界面数据
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        initData();//刷新界面数据
        //设置状态栏的颜色
        this.notificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
        // The tag extra comes from the intent that started the activity. This class never replaces
        // that intent, so a launch tagged tag_notify reselects chat on every resume.
        String tag = getIntent().getStringExtra("tag");
        if ("tag_notify".equals(tag)) {//如果是通知需要聊天的调侃
            // Follows the same style-then-page order as the footer click listener.
            switchStyle(R.id.linear_chat);
            // Also shows the top-right button as the chat tab's call button.
            switchFragment(R.id.linear_chat);
        }
    }

    /**
     * Matches by reference, so text must be one of the four labels in textList. Any other view
     * gives all four labels the unchecked colour.
     */
    void changeTextColor(TextView text) {//把未选择的置成淡黑色，选择的一个置成蓝色
        for (TextView textView : textList) {
            if (textView == text) {
                textView.setTextColor(getResources().getColor(
                        R.color.main_footbar_textcolor_checked));
            } else {
                textView.setTextColor(getResources().getColor(
                        R.color.main_footbar_textcolor));
            }
        }
    }

    /**
     * Dispatches on the string field type in the push's JSON extra: 01 for position and battery,
     * 00 for unreachable, 04 for chat, and 15 for steps. Types 02, 03 and 05 are accepted and
     * ignored.
     */
    private class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            // Null or empty extras are dropped without being parsed.
            if (extras != null && !extras.equals("")) {
                JSONObject json = JSON.parseObject(extras);
                String type = json.getString("type");

                //如果是位置信息，得判断是不是当前手表推送过来的消息
                if (type.equals("01")) {
                    String sn = json.getString("sn");
                    if (sn.equals(SafeHeroApplication.user.getWatch().getSn())) {
                        if (onRefeshPositonListener != null) {
                            // A push without gdlatitude still reaches the listener, as null, which
                            // is the same signal a type 00 push sends.
                            if (json.getDouble("gdlatitude") != null)
                                onRefeshPositonListener.onRefeshPositon(json);
                            else
                                onRefeshPositonListener.onRefeshPositon(null);

                            // For example, a push with dl 80 calls onRefeshBattery(80), while one
                            // with dl -1 calls nothing.
                            int battery = json.getIntValue("dl");
                            if (battery != -1) {
                                if (refeshBatteryListener != null) {
                                    refeshBatteryListener.onRefeshBattery(battery);
                                }
                            }
                        }
                    }
                } else if (type.equals("02") || type.equals("03")|| type.equals("05")) {//这里不做处理
                    //语音请求、语音包、语音结束
                } else if (type.equals("00")) {//信号弱，不可到达
                    // The toast names the currently selected watch, not the sn carried in the
                    // push.
                    T.showShort("暂时无法建立连接,【" + SafeHeroApplication.user.getWatch()
                            .getBadynick() + "】手表所处环境信号较差或可能已经关机 ");
                    if (onRefeshPositonListener != null)
                        onRefeshPositonListener.onRefeshPositon(null);

                } else if (type.equals("04")) {//通知聊天消息接受，对应消息，是否显示角标
                    if (onListenerCallBack != null)
                        onListenerCallBack.onListenerCallBack();

                } else if (type.equals("15")) {//计步信息
                    // The step value is passed on as a string, without being parsed as a number.
                    String step = json.getString("step");
                    if (onStepRefreshCallBack != null)
                        onStepRefreshCallBack.SetOnStepRefreshCallBack(step);

                }
            }
        }

    }
}
