/*
 * Lists settings entries whose titles come from each item's toString(). The same title is passed
 * to getObjectIconIcon to pick the row's icon, so the displayed text and the icon always come from
 * the same title string.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.view.ViewHolder;

import java.util.List;

public class SettingMoreAdapter extends AbstractListAdapter {
    private SafeHeroApplication mApplication = SafeHeroApplication.getInstance();

    public SettingMoreAdapter(Context context, List list) {
        super(context, list, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_set_list, parent, false);
        }
        ImageView img_set = ViewHolder.get(convertView, R.id.img_set);
        TextView txt_set = ViewHolder.get(convertView, R.id.txt_set);
        String title = list.get(position).toString();
        int img = mApplication.getObjectIconIcon(title);
        txt_set.setText(title);
        img_set.setImageResource(img);
        return convertView;
    }

}
