/*
 * Shows the avatar list for a watch contact: each entry of the head_type string array becomes a
 * row, and the row at the caller's "curSelect" index is flagged as chosen. Tapping a row returns
 * its index in the "name" extra with RESULT_OK and closes the screen. Back closes it without
 * setting a result.
 */
package com.dorvivex.safehero.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.seltador.etshx2.R;
import com.dorvivex.safehero.adapter.MembersHeadSelectAdapter;
import com.dorvivex.safehero.view.ImmersedNotificationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 手表选择头像的页面
 *
 */

public class MemberHeadSelectActivity extends Activity implements View.OnClickListener{
    private TextView title;
    private ImageButton tab_back;
    private ListView head_listView ;
    View view ;
    ArrayList<Map<String, String>> headList = new ArrayList<Map<String, String>>();
    /**
     * This default of 6 is overwritten in init() by the "curSelect" extra, which itself defaults
     * to 0.
     */
    private int select = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        view = View.inflate(this, R.layout.activity_memberheadselect, null);
        setContentView(view);
        // init() must run first, because it reads select from the intent and looks up
        // head_listView, which initListValue needs.
        init();
        initListValue(select);
        super.onCreate(savedInstanceState);
    }

    /**
     * Example: select = 2 gives "type" "1" to the third row and "0" to every other row. If select
     * is outside the array's range, no row is marked.
     */
    private void initListValue(int select) {
        String[] head_type = getResources().getStringArray(R.array.head_type);
        for (int i = 0;i < head_type.length;i++){
            Map<String, String> map = new HashMap<String, String>();
            map.put("name", head_type[i]);
            if (i==select){
                map.put("type", "1");
            }else {
                map.put("type", "0");
            }
            headList.add(map);
        }

        head_listView.setAdapter(new MembersHeadSelectAdapter(this, headList));
    }

    private void init() {
        select = getIntent().getIntExtra("curSelect",0);
        title = (TextView)findViewById(R.id.title);
        tab_back = (ImageButton)findViewById(R.id.image_back);
        head_listView = (ListView)findViewById(R.id.head_listView);
        head_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent();
                // Row 0 is reported as 7, and every other row reports its own index, so this
                // screen never returns 0.
                if (position==0){
                    intent.putExtra("name", 7);
                }else {
                    intent.putExtra("name", position);
                }
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        title.setText("选择头像");
        tab_back.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v == tab_back){
            finish();
        }
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Without setResult the caller receives RESULT_CANCELED and keeps its current avatar.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new ImmersedNotificationBar(this).setStateBarColor(getResources().getColor(R.color.title_background));
    }

}
