/*
 * Shows, in a grid, the folders on the device that hold images. AlbumHelper supplies the folders,
 * which are sorted with SortComparator. Tapping a folder passes its image list to
 * ImageGridActivity. Cancel and Back both start PublishedActivity again. The TAG_FROM extra
 * received here is forwarded on every one of these navigations.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.adapter.ImageBucketAdapter;
import com.dorvivex.safehero.data.ImageBucket;
import com.dorvivex.safehero.data.SortComparator;
import com.dorvivex.safehero.utils.AlbumHelper;
import com.dorvivex.safehero.view.ImmersedNotificationBar;

import java.io.Serializable;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 这个界面用于显示手机中有那些包含图片的文件夹
 *
 */
public class ScanPicActivity extends Activity {
    private TextView activity_bucket_cancel;
    private GridView gridView;
    List<ImageBucket> dataList;
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    AlbumHelper helper;
    ImageBucketAdapter adapter; // 自定义的适配器
    /**
     * Static, so it outlives this activity and is decoded again on every initData.
     */
    public static Bitmap bimap ;
    /**
     * This default is overwritten in onCreate by the incoming extra, which is null when the caller
     * sent none.
     */
    private String TAG_FROM = "TAG_INTERNATION" ;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        TAG_FROM = getIntent().getStringExtra("TAG_FROM");
        helper = AlbumHelper.getHelper();
        // The helper is initialised with the application context before initData reads the folder
        // list from it.
        helper.init(getApplicationContext());

        // initData must run first because initView builds the adapter from dataList.
        initData();
        initView();
    }

    private void initData()
    {
        dataList = helper.getImagesBucketList(false);
        Comparator comp = new SortComparator();
        Collections.sort(dataList, comp);
        bimap=BitmapFactory.decodeResource(
                getResources(),
                R.drawable.icon_addpic_unfocused);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        activity_bucket_cancel = (TextView) findViewById(R.id.activity_bucket_cancel);
        activity_bucket_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ScanPicActivity.this,PublishedActivity.class);
                intent.putExtra("TAG_FROM",TAG_FROM);
                startActivity(intent);
                finish();
            }
        });

        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageBucketAdapter(this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                Intent intent = new Intent(ScanPicActivity.this, ImageGridActivity.class);
                // The cast selects the Serializable overload of putExtra, so the folder's image
                // list must be serializable at run time.
                intent.putExtra(EXTRA_IMAGE_LIST,(Serializable)dataList.get(position).imageList);
                intent.putExtra("TAG_FROM",TAG_FROM);
                startActivity(intent);
                // Finishing here means that leaving ImageGridActivity does not come back to this
                // picker.
                finish();
            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the cancel button: it starts PublishedActivity with TAG_FROM and does
        // not just pop this screen.
        Intent intent = new Intent(this,PublishedActivity.class);
        intent.putExtra("TAG_FROM",TAG_FROM);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImmersedNotificationBar immersedNotificationBar = new ImmersedNotificationBar(this);
        immersedNotificationBar.setStateBarColor(getResources().getColor(R.color.title_background));
    }
}
