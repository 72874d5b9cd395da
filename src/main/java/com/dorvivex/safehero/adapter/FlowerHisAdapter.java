/*
 * Binds reward-history records from string maps as rows showing the reward earned, its timestamp
 * and the flower total accumulated to reach it.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.view.ViewHolder;

import java.util.List;
import java.util.Map;

public class FlowerHisAdapter extends AbstractListAdapter {
    public FlowerHisAdapter(Context context, List list) {
        super(context, list, 0);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_flower_his, parent, false);
        }
        TextView flower_content = ViewHolder.get(view, R.id.flower_content_his);
        TextView flower_time = ViewHolder.get(view, R.id.flower_time_his);
        TextView flower_reason = ViewHolder.get(view, R.id.flower_reason_his);
        Map<String, String> map = (Map) list.get(position);
        flower_content.setText("奖励" + map.get("reward"));
        // Same cut as the flower list: characters 5 to 15 of "createdatetime", which must be at
        // least 16 characters long.
        flower_time.setText(map.get("createdatetime").substring(5, 16));
        flower_reason.setText("积累" + map.get("targetcount") + "朵小红花");
        return view;
    }


}
