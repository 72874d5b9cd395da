/*
 * Binds red-flower records as rows that say who awarded or deducted how many flowers, when, and
 * why. The sign of the "count" string picks both the wording and the colour set.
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

public class FlowerAdapter extends AbstractListAdapter {
    public FlowerAdapter(Context context, List list) {
        super(context, list, 0);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_flower, parent, false);
        }
        TextView flower_content = ViewHolder.get(view, R.id.flower_content);
        TextView flower_time = ViewHolder.get(view, R.id.flower_time);
        TextView flower_reason = ViewHolder.get(view, R.id.flower_reason);
        Map<String, String> map = (Map) list.get(position);
        // A leading minus marks a deduction, e.g. "-3" shows 3 flowers deducted, in red; an empty
        // count throws StringIndexOutOfBoundsException.
        if ("-".equals(map.get("count").substring(0, 1))) {
            flower_content.setText(map.get("operator") + "扣掉了" +
                    map.get("count").substring(1) + "朵红花");
            // Colours are set in both branches because a recycled row may still carry the other
            // branch's colours.
            flower_content.setTextColor(context.getResources().getColor(R.color.pin_red));
            flower_reason.setTextColor(context.getResources().getColor(R.color.pin_red));
            flower_time.setTextColor(context.getResources().getColor(R.color.pin_red));
        } else {
            flower_content.setText(map.get("operator") + "奖励了" +
                    map.get("count") + "朵红花");
            flower_content.setTextColor(context.getResources().getColor(R.color.black_deep));
            flower_reason.setTextColor(context.getResources().getColor(R.color.black));
            flower_time.setTextColor(context.getResources().getColor(R.color.black));
        }
        // Keeps characters 5 to 15 and drops the first five; the timestamp needs at least 16
        // characters.
        flower_time.setText(map.get("createdatetime").substring(5, 16));
        flower_reason.setText(map.get("reason"));
        return view;
    }


}
