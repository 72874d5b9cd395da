/*
 * Lists safe areas from JSONObject items, showing for each one saferegionname, saferegionaddress
 * and its radius in metres. Missing keys show as empty text or a radius of 0, because optString
 * and optInt return defaults instead of throwing.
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

import org.json.JSONObject;

public class SafeAreaAdapter extends AbstractListAdapter {

    public SafeAreaAdapter(Context context, List list) {
        super(context, list, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.safearea_item, parent, false);
        }
        TextView safename = ViewHolder.get(convertView, R.id.safename);
        TextView safeaddress = ViewHolder.get(convertView, R.id.safeaddress);
        TextView safedistance = ViewHolder.get(convertView, R.id.safedistance);
        JSONObject safe = (JSONObject) list.get(position);
        safename.setText(safe.optString("saferegionname"));
        safeaddress.setText(safe.optString("saferegionaddress"));
        // A radius of 500 is shown as "方圆500米", meaning within 500 metres.
        safedistance.setText("方圆" + safe.optInt("radius") + "米");
        return convertView;
    }

}
