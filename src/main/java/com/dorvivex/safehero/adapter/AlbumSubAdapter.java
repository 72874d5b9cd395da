/*
 * Binds one photo record per row for the nested day list of the album. Each row shows the record's
 * description, a count of its semicolon-separated photo paths and up to four thumbnails. The path
 * count picks which of four prebuilt layouts, holding one, two, three or four images, is shown.
 * Each image loads from the server base URL plus its path through the shared Universal Image
 * Loader, using the application's display options and first-display listener.
 */
package com.dorvivex.safehero.adapter;

import com.dorvivex.safehero.Constants;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.SafeHeroApplication;
import com.dorvivex.safehero.view.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Map;

/**
 *
 * 内层数据
 *
 *
 */
public class AlbumSubAdapter extends AbstractListAdapter {

    /**
     * Source of the display options and first-display listener passed to every image load, so all
     * thumbnails share one look.
     */
    private SafeHeroApplication mApplication;
    private ImageLoader imageLoader; // 图片加载器

    public AlbumSubAdapter(Context ctx, List list) {
        super(ctx, list, 0);
        mApplication = SafeHeroApplication.getInstance();
        // The loader singleton is initialised with default settings from this context before any
        // row is bound, since displayImage needs an initialised loader.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_list_photo_inside, parent, false);
        }
        // All four containers are fetched for every row because each branch of the switch sets all
        // four visibilities.
        RelativeLayout rela_two = ViewHolder.get(view, R.id.rela_two);
        RelativeLayout rela_three = ViewHolder.get(view, R.id.rela_three);
        RelativeLayout rela_four = ViewHolder.get(view, R.id.rela_four);
        ImageView img_photo_one_1 = ViewHolder.get(view, R.id.img_photo_one_1);
        TextView photo_des = ViewHolder.get(view, R.id.photo_des);
        TextView photo_num = ViewHolder.get(view, R.id.photo_num);
        // Elements must be string maps holding "photourls"; without that value the split below
        // throws NullPointerException.
        Map<String,String> map = (Map)list.get(position);
        photo_des.setText(map.get("photosdesc"));//描述
        String photourls = (map.get("photourls"));
        // An empty string still splits into one element; trailing separators are dropped, e.g.
        // "a.jpg;b.jpg;" gives 2, and a value of separators only, e.g. ";;", gives 0.
        String[] images = photourls.split(";");
        int len = images.length;
        // The label uses the full path count, so six paths read as six even though only four
        // thumbnails are drawn.
        photo_num.setText("共"+len+"张");
        // Exactly one of the four layouts is visible, or none for 0 paths; each branch hides the
        // others because a recycled row may come from a different count.
        switch (len){
            // The row keeps its description and a zero count but shows no image.
            case 0:
                img_photo_one_1.setVisibility(View.GONE);
                rela_two.setVisibility(View.GONE);
                rela_three.setVisibility(View.GONE);
                rela_four.setVisibility(View.GONE);
                break;
            case 1:
                img_photo_one_1.setVisibility(View.VISIBLE);
                rela_two.setVisibility(View.GONE);
                rela_three.setVisibility(View.GONE);
                rela_four.setVisibility(View.GONE);
                // Loads into the single large view; views in the hidden layouts keep whatever a
                // recycled row last loaded into them.
                imageLoader.displayImage(Constants.BASE_SERVICE_URL + images[0], img_photo_one_1, mApplication.getOptions(), mApplication.getAnimateFirstDisplayListener());

                break;
            case 2: {
                img_photo_one_1.setVisibility(View.GONE);
                rela_two.setVisibility(View.VISIBLE);
                rela_three.setVisibility(View.GONE);
                rela_four.setVisibility(View.GONE);
                // Image views are looked up only inside the branch that shows them, so hidden
                // layouts are never touched.
                ImageView img_photo_two_1 = ViewHolder.get(view,R.id.img_photo_two_1);
                ImageView img_photo_two_2 = ViewHolder.get(view,R.id.img_photo_two_2);
                imageLoader.displayImage(Constants.BASE_SERVICE_URL + images[0], img_photo_two_1, mApplication.getOptions(), mApplication.getAnimateFirstDisplayListener());
                imageLoader.displayImage(Constants.BASE_SERVICE_URL + images[1], img_photo_two_2, mApplication.getOptions(), mApplication.getAnimateFirstDisplayListener());

                break;
            }
            case 3: {
                img_photo_one_1.setVisibility(View.GONE);
                rela_two.setVisibility(View.GONE);
                rela_three.setVisibility(View.VISIBLE);
                rela_four.setVisibility(View.GONE);
                ImageView img_photo_three_1 = ViewHolder.get(view,R.id.img_photo_three_1);
                ImageView img_photo_three_2 = ViewHolder.get(view,R.id.img_photo_three_2);
                ImageView img_photo_three_3 = ViewHolder.get(view,R.id.img_photo_three_3);
                // Paths map to views in order: images[0] to the first slot, images[1] to the
                // second, images[2] to the third.
                imageLoader.displayImage(Constants.BASE_SERVICE_URL + images[0], img_photo_three_1, mApplication.getOptions(), mApplication.getAnimateFirstDisplayListener());
                imageLoader.displayImage(Constants.BASE_SERVICE_URL + images[1], img_photo_three_2, mApplication.getOptions(), mApplication.getAnimateFirstDisplayListener());
                imageLoader.displayImage(Constants.BASE_SERVICE_URL + images[2], img_photo_three_3, mApplication.getOptions(), mApplication.getAnimateFirstDisplayListener());

                break;
            }
            // Any count of four or more lands here; paths after images[3] are ignored, e.g. seven
            // paths load only the first four.
            default: {
                img_photo_one_1.setVisibility(View.GONE);
                rela_two.setVisibility(View.GONE);
                rela_three.setVisibility(View.GONE);
                rela_four.setVisibility(View.VISIBLE);
                ImageView img_photo_four_1 = ViewHolder.get(view,R.id.img_photo_four_1);
                ImageView img_photo_four_2 = ViewHolder.get(view,R.id.img_photo_four_2);
                ImageView img_photo_four_3 = ViewHolder.get(view,R.id.img_photo_four_3);
                ImageView img_photo_four_4 = ViewHolder.get(view,R.id.img_photo_four_4);
                imageLoader.displayImage(Constants.BASE_SERVICE_URL + images[0], img_photo_four_1, mApplication.getOptions(), mApplication.getAnimateFirstDisplayListener());
                imageLoader.displayImage(Constants.BASE_SERVICE_URL + images[1], img_photo_four_2, mApplication.getOptions(), mApplication.getAnimateFirstDisplayListener());
                imageLoader.displayImage(Constants.BASE_SERVICE_URL + images[2], img_photo_four_3, mApplication.getOptions(), mApplication.getAnimateFirstDisplayListener());
                imageLoader.displayImage(Constants.BASE_SERVICE_URL + images[3], img_photo_four_4, mApplication.getOptions(), mApplication.getAnimateFirstDisplayListener());

                break;
            }
        }

        return view;
    }
}
