/*
 * Shows a chat conversation in a ListView, choosing one of four row layouts from each message's
 * direct value: received voice, sent voice, received text or sent text. getView inflates a row and
 * fills a ViewHolder once, then on every bind passes it to handleVoiceMessage or
 * handleTextMessage, loads the avatar and decides whether to show a time header. Sent messages
 * whose status is not yet settled are uploaded through sendMsgInBackground or
 * sendTxtMsgInBackground. Those write status 1, 2 or -1 to both the Message object and MessageDao.
 * Received voice files are downloaded with FinalHttp and marked status 2 once stored.
 */
package com.dorvivex.safehero.adapter;

import com.dorvivex.safehero.Constants;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.data.Message;
import com.dorvivex.safehero.data.dao.MessageDao;
import com.dorvivex.safehero.service.SecApiClientImp;
import com.dorvivex.safehero.utils.DateUtils;
import com.dorvivex.safehero.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.Header;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
    private static final String TAG = "MessageAdapter";
    private LayoutInflater inflater;
    private List<Message> messageList;
    private Context context;
    /**
     * These four values must stay 0 to 3 with no gaps, because getViewTypeCount returns 4 and
     * ListView needs every getItemViewType result to lie in [0, count).
     */
    private final int TYPE_RECEIVER_VOICE = 0;
    private final int TYPE_SEND_VOICE = 1;
    private final int TYPE_RECEIVE_TXT = 2;
    private final int TYPE_SEND_TXT = 3;
    private SecApiClientImp apiClient;
    private SafeHeroApplication mApplication;
    private MessageDao msgDao;
    private FinalHttp finalHttp;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    /**
     * The caller's list reference is kept as it is, so rows added to that list appear only after
     * refresh() or notifyDataSetChanged().
     */
    public MessageAdapter(Context context, List<Message> messageList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.messageList = messageList;
        this.msgDao = new MessageDao(context);
        apiClient = new SecApiClientImp();
        finalHttp = new FinalHttp();
        mApplication = SafeHeroApplication.getInstance();
        // Loading, empty URI and failure all show the same default head. RGB_565 stores 2 bytes
        // per pixel instead of the 4 of ARGB_8888, which halves the memory each cached avatar
        // uses.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_head_big)
                .showImageForEmptyUri(R.drawable.default_head_big)
                .showImageOnFail(R.drawable.default_head_big)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // The field is always null at this point in a new adapter, so this branch runs on every
        // construction and initialises the shared ImageLoader singleton with its default
        // configuration.
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    /**
     * Re-runs getView for the visible rows after the shared list or a message's status has
     * changed.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids change when messages are inserted before a
        // row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messageList.get(position);
        // 0 -> 接收语音
        // 1 -> 发送语音
        // 2 -> 接收文字
        // 其他 -> 发送文字
        int type;
        // Only 0, 1 and 2 have their own layouts; any other direct value, such as 3, falls to the
        // sent-text layout.
        switch (message.getDirect()) {
            case 0:
                type = TYPE_RECEIVER_VOICE;
                break;
            case 1:
                type = TYPE_SEND_VOICE;
                break;
            case 2:
                type = TYPE_RECEIVE_TXT;
                break;
            default:
                type = TYPE_SEND_TXT;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Message message = getItem(position);
        ViewHolder holder;
        // A holder is built only when a row is inflated. A recycled row keeps the holder it was
        // created with, and ListView passes back only views of the same view type, so the holder's
        // fields match the layout.
        if (convertView == null) {
            holder = new ViewHolder();
            switch (getItemViewType(position)) {
                case TYPE_RECEIVER_VOICE:
                    convertView = inflater.inflate(R.layout.chat_item_receive_voice, null);
                    TextView display_name = (TextView) convertView.findViewById(R.id.display_name_tv);
                    holder.display_name = display_name;
                    display_name.setTag("display_name" + position);
                    if (display_name.getTag() != null && ("display_name" + position).equals(display_name.getTag())) {
                        display_name.setText(message.getFrom());
                    }
                    holder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
                    holder.voice_length_tv = (TextView) convertView.findViewById(R.id.voice_length_tv);
                    holder.voice_iv = (ImageView) convertView.findViewById(R.id.voice_iv);
                    holder.voice_fl = (FrameLayout) convertView.findViewById(R.id.voice_fl);
                    holder.read_status_read = (ImageView) convertView.findViewById(R.id.read_status_read);
                    break;
                case TYPE_SEND_VOICE:
                    convertView = inflater.inflate(R.layout.chat_item_send_voice, null);
                    holder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
                    holder.voice_length_tv = (TextView) convertView.findViewById(R.id.voice_length_tv);
                    holder.voice_iv = (ImageView) convertView.findViewById(R.id.voice_iv);
                    holder.voice_fl = (FrameLayout) convertView.findViewById(R.id.voice_fl);
                    holder.read_status_voice = (ImageView) convertView.findViewById(R.id.read_status_voice);
                    // The click listener is attached once per inflated row. It resends
                    // boundHolder.message, the message bound last, rather than the one captured
                    // here, so a recycled row resends what it currently shows.
                    holder.read_status_voice.setTag("read_status_voice" + position);
                    if (holder.read_status_voice.getTag() != null && ("read_status_voice" + position).equals(holder.read_status_voice.getTag())) {
                        final ViewHolder boundHolder = holder;
                        holder.read_status_voice.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendMsgInBackground(boundHolder.message, boundHolder);
                            }
                        });
                    }
                    break;
                case TYPE_RECEIVE_TXT:
                    convertView = inflater.inflate(R.layout.chat_item_receive_text, null);
                    TextView display_name_ = (TextView) convertView.findViewById(R.id.display_name_tv);
                    holder.display_name = display_name_;
                    display_name_.setTag("display_name" + position);
                    if (("display_name" + position).equals(display_name_.getTag()) && display_name_.getTag() != null) {
                        display_name_.setText(message.getFrom());
                    }
                    holder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
                    break;
                default:
                    convertView = inflater.inflate(R.layout.chat_item_send_text, null);
                    holder.msg_content = (TextView) convertView.findViewById(R.id.msg_content);
                    holder.read_status_txt = (ImageView) convertView.findViewById(R.id.read_status_txt);
                    holder.read_status_txt.setTag("read_status_txt" + position);
                    // Same pattern as the sent-voice row: the listener resends whatever message
                    // the holder shows at click time.
                    if (holder.read_status_txt.getTag() != null && ("read_status_txt" + position).equals(holder.read_status_txt.getTag())) {
                        final ViewHolder boundHolder = holder;
                        holder.read_status_txt.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendTxtMsgInBackground(boundHolder.message, boundHolder);
                            }
                        });
                    }
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A recycled row shows another message, so the resend listeners read it from the holder
        // and a received row's sender name is set on every bind.
        holder.message = message;
        if (holder.display_name != null) {
            holder.display_name.setText(message.getFrom());
        }
        // Both voice types share one handler, which tells them apart by direct value. Received and
        // sent text both go to handleTextMessage.
        switch (getItemViewType(position)) {
            case TYPE_RECEIVER_VOICE:
                handleVoiceMessage(message, position, holder, convertView);
                break;
            case TYPE_SEND_VOICE:
                handleVoiceMessage(message, position, holder, convertView);
                break;
            default:
                handleTextMessage(message, position, holder, convertView);
                break;
        }
        // These two views are looked up on every bind rather than stored in the holder at inflate
        // time.
        holder.send_time_txt = (TextView) convertView.findViewById(R.id.send_time_txt);
        holder.avatar_iv = (CircleImageView) convertView.findViewById(R.id.avatar_iv);
        holder.avatar_iv.setTag(position + "img");
        if (holder.avatar_iv.getTag() != null && (position + "img").equals(holder.avatar_iv.getTag())) {
            String iconurl = message.getIconUrl();
            // A load still running for the row's previous message must not land on this one.
            imageLoader.cancelDisplayTask(holder.avatar_iv);
            // An empty URL, the literal string "null" or that one default path count as having no
            // avatar, and a bundled drawable is shown instead.
            if (TextUtils.isEmpty(iconurl) || iconurl.equals("null") || iconurl.equals("resource/image/head/avatar2_boy.png")) {
                // A 32-character userid picks relationship_type_0; any other length shows
                // default_head_big.
                if (message.getUserid().length() == 32) {
                    holder.avatar_iv.setImageResource(R.drawable.relationship_type_0);
                } else {
                    holder.avatar_iv.setImageResource(R.drawable.default_head_big);
                }
            } else {
                // Values longer than 5 characters are treated as a server path and loaded from
                // BASE_SERVICE_URL. Shorter ones are parsed as an integer index, so "3" shows
                // getHeadIntIcon(3).
                if (iconurl.length() > 5) {
                    imageLoader.displayImage(Constants.BASE_SERVICE_URL + iconurl, holder.avatar_iv, options, mApplication.getAnimateFirstDisplayListener());
                } else
                    holder.avatar_iv.setImageResource(SafeHeroApplication.getInstance().getHeadIntIcon(Integer.parseInt(iconurl)));
            }
        }

        // The first row always shows its timestamp. Later rows show one only when
        // DateUtils.isCloseEnough says they are not close to the previous message's time, so
        // messages that are close together share a single header.
        if (position == 0) {
            holder.send_time_txt.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
            holder.send_time_txt.setVisibility(View.VISIBLE);
        } else {
            if (DateUtils.isCloseEnough(message.getMsgTime(), messageList.get(position - 1).getMsgTime())) {
                holder.send_time_txt.setVisibility(View.GONE);
            } else {
                holder.send_time_txt.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
                holder.send_time_txt.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    private void handleVoiceMessage(final Message message, final int position, final ViewHolder holder, View convertView) {
        int length = message.getLength();
        if (length > 0) {
            ViewGroup.LayoutParams p = holder.msg_content.getLayoutParams();
            // The bubble grows 15 px per second after the first: a 1-second clip is 180 px wide
            // and a 3-second clip is (3 - 1) * 15 + 180 = 210 px. For a length of 0 or less the
            // previous width is left unchanged.
            p.width = (length - 1) * 15 + 180;
            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.msg_content.setLayoutParams(p);
        }
        // Shows the length followed by a double-quote mark, so 12 becomes 12".
        holder.voice_length_tv.setText(message.getLength() + "\"");
        holder.voice_fl.setOnClickListener(new VoicePlayClickListener(context, message, holder.voice_iv, holder.read_status_read));

        // Direct 0 is a received voice message; any other value reaching here is a sent one.
        if (message.getDirect() == 0) {
            // read_status_read is the unread marker: it is hidden when unread is 1 and shown
            // otherwise.
            if (message.getUnread() == 1) {
                holder.read_status_read.setVisibility(View.GONE);
            } else {
                holder.read_status_read.setVisibility(View.VISIBLE);
            }
            // Status 2 means the audio file is already stored at getLocalUrl(). Any other status
            // starts a download on this bind, and a success sets status 2 in memory and in the
            // database so later binds skip it.
            if (message.getStatus() != 2) {
                finalHttp.download(Constants.BASE_SERVICE_URL + message.getRemoteUrl(), message.getLocalUrl(), new AjaxCallBack<File>() {
                    @Override
                    public void onSuccess(File t) {
                        super.onSuccess(t);
                        message.setStatus(2);
                        msgDao.updateStatus(message.getMsgid(), "2");
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });
            }
        } else {
            // Status 1 is sending, -1 is failed and 2 is sent. Only -1 shows the icon, and tapping
            // it resends through the listener set at inflate time.
            switch (message.getStatus()) {
                case 1:
                    // 消息正在发送，不显示发送状态。
                    holder.read_status_voice.setVisibility(View.GONE);
                    break;
                case -1:
                    // 发送失败，显示发送状态。
                    holder.read_status_voice.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    // 发送成功，不显示发送状态。
                    holder.read_status_voice.setVisibility(View.GONE);
                    break;
                default:
                    // Any other status, for example a freshly created message, starts the upload
                    // straight away from inside getView.
                    sendMsgInBackground(message, holder);
                    break;
            }
        }
    }

    private void handleTextMessage(final Message message, int position, final ViewHolder holder, View convertView) {
        holder.msg_content.setText(message.getMsg());
        // Status handling runs only for direct 3. Received text rows, and other direct values that
        // also use the sent-text layout, only get their content set.
        if (message.getDirect() == 3) {
            switch (message.getStatus()) {
                case 1:
                    holder.read_status_txt.setVisibility(View.GONE);
                    break;
                case -1:
                    holder.read_status_txt.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Any status other than 1 or -1 starts a text upload on this bind.
                    sendTxtMsgInBackground(message, holder);
                    break;
            }
        }
    }

    @Override
    public Message getItem(int position) {
        return messageList.get(position);
    }

    /**
     * Status 1 is written to the database and the object before the request. A re-bind during the
     * request then matches case 1 instead of the default branch, which would upload again. The
     * answer marks the row only while it still shows that message, since rows are recycled.
     */
    public void sendMsgInBackground(final Message msg, final ViewHolder holder) {
        // The failure icon is hidden at once, so a resend tapped from a failed row clears it
        // before the request returns.
        holder.read_status_voice.setVisibility(View.GONE);
        Log.d(TAG, "===================================" + msg.getMsgid() + "===============================================");
        msgDao.updateStatus(msg.getMsgid(), "1");
        msg.setStatus(1);
        apiClient.addMessage(msg, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                msg.setStatus(2);
                msgDao.updateStatus(msg.getMsgid(), "2");
                // The row may have been recycled for another message while the request was
                // running, so the icon is changed only if the holder still shows this message's
                // id.
                if (holder.message.getMsgid() == msg.getMsgid()) {
                    holder.read_status_voice.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                msg.setStatus(-1);
                if (holder.message.getMsgid() == msg.getMsgid()) {
                    holder.read_status_voice.setVisibility(View.VISIBLE);
                }
                // Status -1 is stored, so the next bind of this message shows the failure icon
                // again and waits for a tap instead of resending by itself.
                msgDao.updateStatus(msg.getMsgid(), "-1");
            }
        });
    }

    /**
     * Follows the same order as sendMsgInBackground: hide the icon, mark status 1 in the database
     * and the object, then send the text through addWritingMessage.
     */
    public void sendTxtMsgInBackground(final Message msg, final ViewHolder holder) {
        holder.read_status_txt.setVisibility(View.GONE);
        msgDao.updateStatus(msg.getMsgid(), "1");
        msg.setStatus(1);
        apiClient.addWritingMessage(msg, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // On success the status written is 1, so later binds match case 1 in
                // handleTextMessage and neither show the icon nor upload again.
                msg.setStatus(1);
                msgDao.updateStatus(msg.getMsgid(), "1");
                if (holder.message.getMsgid() == msg.getMsgid()) {
                    holder.read_status_txt.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                msg.setStatus(-1);
                if (holder.message.getMsgid() == msg.getMsgid()) {
                    holder.read_status_txt.setVisibility(View.VISIBLE);
                }
                msgDao.updateStatus(msg.getMsgid(), "-1");
            }
        });
    }

    /**
     * Only the fields used by the row's layout are filled and the rest stay null: read_status_read
     * for received voice, read_status_voice for sent voice, read_status_txt for sent text,
     * display_name for both received layouts. message is the one bound last.
     */
    public static class ViewHolder {
        /**
         * Set for every layout, as is message. avatar_iv and send_time_txt are filled in getView
         * on each bind.
         */
        TextView msg_content;
        ImageView read_status_txt;
        ImageView voice_iv;
        ImageView read_status_voice;
        //未读的提示。
        ImageView read_status_read;
        TextView voice_length_tv;
        FrameLayout voice_fl;
        CircleImageView avatar_iv;
        TextView send_time_txt;
        TextView display_name;
        Message message;
    }
}
