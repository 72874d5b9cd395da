/*
 * Builds one page of the emoji grid: getItem maps a cell to an image resource, getView shows it,
 * and isEnabled blocks cells that have no image. The page number is fixed at construction, and the
 * face images are copied once into a new list from the application's face map values.
 */
package com.dorvivex.safehero.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.view.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页表情：前NUM格是第currentPage页的表情，第NUM格是删除键。
 * 最后一页表情不足NUM个时，多出的格子留空且不可点击。
 */
public class FaceAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private int currentPage = 0;
	// 所有表情图片，顺序与表情表一致
	private List<Integer> faceList;

	public FaceAdapter(Context context, int currentPage) {
		this.mInflater = LayoutInflater.from(context);
		this.currentPage = currentPage;
		this.faceList = new ArrayList<Integer>(SafeHeroApplication.getInstance().getFaceMap().values());
	}

	@Override
	public int getCount() {
		return SafeHeroApplication.NUM + 1;
	}

	@Override
	public Object getItem(int position) {
		// The last cell is the delete key on every page.
		if (position == SafeHeroApplication.NUM) {
			return R.drawable.emotion_del_selector;
		}
		// Faces are laid out page by page: with a page size of 20, cell 3 on page 2 reads face 43;
		// past the end of the list the cell is empty (null).
		int index = faceIndex(position);
		return index < faceList.size() ? faceList.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItem(position) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.face, parent, false);
		}
		ImageView face_iv = ViewHolder.get(convertView, R.id.face_iv);
		Object res = getItem(position);
		if (res != null) {
			face_iv.setImageResource((Integer) res);
		} else {
			// Clearing the drawable keeps a recycled cell from showing the face it held before.
			face_iv.setImageDrawable(null);
		}
		return convertView;
	}

	private int faceIndex(int position) {
		return currentPage * SafeHeroApplication.NUM + position;
	}
}
