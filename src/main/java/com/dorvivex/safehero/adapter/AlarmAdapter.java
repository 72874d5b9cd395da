/*
 * Binds alarm entries to rows that show a name, a time, a repeat cycle and an on/off button. Both
 * click handlers act only when the logged-in user's watch usertype is "1". For such users, the
 * button flips the alarm's enabled flag, stores the alarm in the application object and broadcasts
 * a refresh, and a tap on the row body opens the edit screen with the whole list and this row's
 * position. Other users get a tip from the button and nothing from the row body.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.activity.AlarmEditActivity;
import com.dorvivex.safehero.data.AlarmTime;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class AlarmAdapter extends AbstractListAdapter {
    public AlarmAdapter(Context ctx, List list) {
        super(ctx, list, 0);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_model, parent, false);
        }
        final ImageButton img_model_orc = ViewHolder.get(view, R.id.img_model_orc);
        LinearLayout linear_top = ViewHolder.get(view, R.id.linear_top);
        TextView model_tag = ViewHolder.get(view, R.id.model_tag);
        TextView model_time = ViewHolder.get(view, R.id.model_time);
        TextView model_cycle = ViewHolder.get(view, R.id.model_cycle);
        // Elements must be AlarmTime objects, otherwise this cast throws ClassCastException.
        final AlarmTime alarm = (AlarmTime) list.get(position);
        final String settinginvalid = alarm.getSettinginvalid();
        if ("1".equals(settinginvalid)) {
            img_model_orc.setImageDrawable(context.getResources().getDrawable(R.drawable.img_on));
        } else {
            img_model_orc.setImageDrawable(context.getResources().getDrawable(R.drawable.img_off));
        }
        model_tag.setText(alarm.getAlarmName());
        String startTime = alarm.getTime();
        // The stored time must have at least four digits in hour-minute order, e.g. "0730" becomes
        // "07:30"; a shorter value throws StringIndexOutOfBoundsException.
        startTime = startTime.substring(0, 2) + ":" + startTime.substring(2, 4);

        model_time.setText(startTime);
        model_cycle.setText(alarm.getCycleName());

        img_model_orc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(SafeHeroApplication.getInstance().getLoginUser().getWatch().getUsertype())) {
                    // Flips the value captured when the row was bound: "0" becomes "1", and any
                    // other value, including "1" or null, becomes "0".
                    alarm.setSettinginvalid("0".equals(settinginvalid) ? "1" : "0");
                    AlarmAdapter.this.notifyDataSetChanged();
                    SafeHeroApplication.getInstance().setAlarmTime(alarm);
                    Intent intent = new Intent();
                    intent.setAction("action_refresh_alarm");
                    intent.putExtra("model_type", 2);
                    context.sendBroadcast(intent);
                } else {
                    T.showShort(context.getString(R.string.manager_tip));
                }
            }
        });
        linear_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(SafeHeroApplication.getInstance().getLoginUser().getWatch().getUsertype())) {
                    Intent i = new Intent(context, AlarmEditActivity.class);
                    i.putExtra("tag", "edit");
                    i.putExtra("pos", position);
                    // The cast requires the adapter's list to be an ArrayList of AlarmTime, so the
                    // edit screen receives the full list and edits the entry at pos.
                    i.putExtra("list", (ArrayList<AlarmTime>) list);
                    context.startActivity(i);
                }
            }
        });
        return view;
    }
}
