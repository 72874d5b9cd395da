/*
 * Builds a photo album grouped by day. Each outer row is one timestamp string, shown as year,
 * month and day, holding a nested list of the photo records from xlist whose "createdatetime"
 * equals that string exactly. Tapping a nested item opens the image pager with all of that
 * record's photo paths turned into full server URLs.
 */
package com.dorvivex.safehero.adapter;

import com.dorvivex.safehero.Constants;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.activity.ImagePagerActivity;
import com.dorvivex.safehero.view.MyListView;
import com.dorvivex.safehero.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlbumAdapter extends AbstractListAdapter {
    /**
     * Flat list of photo records shared by all rows; each row filters it again, so binding one row
     * costs one full pass over it.
     */
    private ArrayList<Map<String, String>> xlist;

    public AlbumAdapter(Context ctx, List list, ArrayList<Map<String, String>> xlist) {
        super(ctx, list, 0);
        this.xlist = xlist;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_photo, parent, false);
        }
        TextView text_year = ViewHolder.get(view, R.id.image_year);
        TextView text_day = ViewHolder.get(view, R.id.text_day);
        TextView text_month = ViewHolder.get(view, R.id.text_month);
        MyListView mylistview = ViewHolder.get(view, R.id.photo_mylistview);
        String time = list.get(position).toString();
        // Fixed character positions: 0–3 give the year, 5–6 the month and 8–9 the day, so the
        // string must be at least ten characters in a year-month-day layout.
        text_year.setText(time.substring(0, 4));
        text_month.setText(time.substring(5, 7) + "月");
        text_day.setText(time.substring(8, 10));

        final ArrayList<Map<String, String>> dayPhotos = new ArrayList<>();
        for (int j = 0; j < xlist.size(); j++) {
            // Exact string match; a record without "createdatetime" throws NullPointerException.
            if (xlist.get(j).get("createdatetime").equals(time)) {
                dayPhotos.add(xlist.get(j));
            }
        }
        final AlbumSubAdapter mAlbumSubAdapter = new AlbumSubAdapter(context, dayPhotos);
        mylistview.setAdapter(mAlbumSubAdapter);
        mylistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<String> pic_list = new ArrayList<String>();
                String[] images = dayPhotos.get(position).get("photourls").split(";");
                for (String img : images) {
                    pic_list.add(Constants.BASE_SERVICE_URL + img);
                }
                Intent i = new Intent(context, ImagePagerActivity.class);
                i.putStringArrayListExtra("pic_url", (ArrayList<String>) pic_list);
                i.putExtra("photoid", (dayPhotos.get(position).get("photoid")));
                i.putExtra("position", 0);
                context.startActivity(i);
            }
        });
        return view;
    }
}
