/*
 * Lists Model entries, one row each. A row shows an on/off image from settinginvalid, the first
 * two characters of the model code, a start~end time range and a cycle name. Tapping the switch
 * flips settinginvalid and broadcasts action_refresh_model, and tapping the top area opens
 * ContextualModelEditActivity for that position. Both taps act only when the logged-in user's
 * watch usertype is "1".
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
import com.dorvivex.safehero.activity.ContextualModelEditActivity;
import com.dorvivex.safehero.data.Model;
import com.dorvivex.safehero.utils.DateUtils;
import com.dorvivex.safehero.utils.T;
import com.dorvivex.safehero.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ModelAdapter extends AbstractListAdapter {

    public ModelAdapter(Context context, List list) {
        super(context, list, 0);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_model, parent, false);
        }
        final ImageButton img_model_orc = ViewHolder.get(convertView, R.id.img_model_orc);
        LinearLayout linear_top = ViewHolder.get(convertView, R.id.linear_top);
        TextView model_tag = ViewHolder.get(convertView, R.id.model_tag);
        TextView model_time = ViewHolder.get(convertView, R.id.model_time);
        TextView model_cycle = ViewHolder.get(convertView, R.id.model_cycle);
        final Model model = (Model) list.get(position);
        final String settinginvalid = model.getSettinginvalid();
        // Only the string "1" shows img_on; any other value, including null, shows img_off.
        if ("1".equals(settinginvalid)) {
            img_model_orc.setImageDrawable(context.getResources().getDrawable(R.drawable.img_on));
        } else {
            img_model_orc.setImageDrawable(context.getResources().getDrawable(R.drawable.img_off));
        }
        // The code must have at least 2 characters and both times at least 4, stored as HHmm, or
        // substring throws. For example, "0830" becomes "08:30".
        model_tag.setText(model.getModel_code().substring(0, 2));
        String startTime = model.getStartTime();
        startTime = startTime.substring(0, 2) + ":" + startTime.substring(2, 4);
        String endTime = model.getEndTime();
        endTime = endTime.substring(0, 2) + ":" + endTime.substring(2, 4);
        // When SubOfTwoTime returns a positive difference, the end time is prefixed with 次日 (next
        // day), as in "22:00~次日06:00".
        long diff = DateUtils.SubOfTwoTime(startTime, endTime);
        if (diff > 0) {
            endTime = "次日" + endTime;
        }
        model_time.setText(startTime + "~" + endTime);
        model_cycle.setText(model.getCycleName());
        img_model_orc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("1".equals(SafeHeroApplication.getInstance().getLoginUser().getWatch().getUsertype())) {
                    // The new value comes from settinginvalid as captured at bind time: "0"
                    // becomes "1", and anything else becomes "0". The adapter is refreshed before
                    // the model is stored on the application and the broadcast with model_type 2
                    // is sent.
                    model.setSettinginvalid("0".equals(settinginvalid) ? "1" : "0");
                    ModelAdapter.this.notifyDataSetChanged();
                    SafeHeroApplication.getInstance().setModel(model);
                    Intent intent = new Intent();
                    intent.setAction("action_refresh_model");
                    intent.putExtra("model_type", 2);
                    context.sendBroadcast(intent);
                } else {
                    // Users whose usertype is not "1" only get the manager_tip string passed to
                    // T.showShort, and the model is left unchanged.
                    T.showShort(context.getString(R.string.manager_tip));
                }

            }
        });
        linear_top.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("1".equals(SafeHeroApplication.getInstance().getLoginUser().getWatch().getUsertype())) {
                    Intent i = new Intent(context, ContextualModelEditActivity.class);
                    i.putExtra("tag", "edit");
                    i.putExtra("pos", position);
                    // The whole list is passed together with the position so the edit screen can
                    // find the entry. The list must be an ArrayList, or this cast throws
                    // ClassCastException.
                    i.putExtra("list", (ArrayList) list);
                    context.startActivity(i);
                }
            }
        });
        return convertView;
    }

}
