/*
 * Binds book entries from string maps: each row shows the "title" value and the "date" value
 * reformatted by DateUtils.getCustomizedTime, reusing a recycled row view when one is passed in.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.utils.DateUtils;
import com.dorvivex.safehero.view.ViewHolder;

import java.util.List;
import java.util.Map;

public class BookAdapter extends AbstractListAdapter {

    public BookAdapter(Context ctx, List list) {
        super(ctx, list, 0);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_book, parent, false);
        }
        TextView book_name = ViewHolder.get(view, R.id.book_name);
        TextView book_date = ViewHolder.get(view, R.id.book_date);
        // Elements must be maps from string keys to string values.
        Map<String, String> map = (Map) list.get(position);

        book_name.setText(map.get("title"));
        book_date.setText(DateUtils.getCustomizedTime(map.get("date")));
        return view;
    }
}
