/*
 * Shows the tracks of one category, looked up by id in RingtoneDataManager's shared instance.
 * start packs the id into the launch intent, and onCreate reads it back. If no category matches,
 * onCreate closes the screen; otherwise it titles the toolbar and hands the category's track list
 * to a TrackListAdapter. Favorite toggles in the list are posted on EventBus as
 * FavoriteChangedEvent. The adapter's selection is reset on every pause, and the adapter is
 * released on destroy.
 */
package com.torsavia.videotomp3.ringtone.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.BaseActivity;
import com.torsavia.videotomp3.ringtone.RingtoneDataManager;
import com.torsavia.videotomp3.ringtone.bean.CategoryInfo;
import com.torsavia.videotomp3.ringtone.bean.FavoriteChangedEvent;
import com.torsavia.videotomp3.ringtone.bean.TrackInfo;

import org.greenrobot.eventbus.EventBus;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.TrackActions;
import unnamed.TrackListAdapter;

/**
 * All tracks of one online-ringtone category, with the same rows and actions as the other lists.
 */
public class CategoryDetailActivity extends BaseActivity implements TrackActions {
    /**
     * Extra key shared by start and onCreate; both must use the same string or the id arrives as
     * null.
     */
    private static final String KEY_CATEGORY_ID = "categoryId";

    private TrackListAdapter adapter;

    public static void start(Context context, String categoryId) {
        Intent intent = new Intent(context, CategoryDetailActivity.class);
        intent.putExtra(KEY_CATEGORY_ID, categoryId);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, otherwise Android refuses the start.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        String categoryId = getIntent().getStringExtra(KEY_CATEGORY_ID);
        CategoryInfo category = RingtoneDataManager.getInstance().getCategory(categoryId);
        // An unknown id ends the screen here, before adapter is assigned, which is why onPause and
        // onDestroy check it for null.
        if (category == null) {
            finish();
            return;
        }
        Toolbar toolbar = findViewById(R.id.zv);
        // An empty or null display name falls back to the raw id.
        toolbar.setTitle(TextUtils.isEmpty(category.displayName) ? category.id : category.displayName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        RecyclerView list = findViewById(R.id.u9);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TrackListAdapter(this, 1) {
            @Override
            protected void onFavoriteToggled(TrackInfo track) {
                EventBus.getDefault().post(new FavoriteChangedEvent());
            }
        };
        adapter.setTracks(category.trackInfoList);
        list.setAdapter(adapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adapter != null) {
            adapter.resetSelection();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }
    }
}
