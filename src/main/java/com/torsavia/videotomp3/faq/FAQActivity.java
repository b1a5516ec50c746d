/*
 * Builds one scrolling help list from string arrays. start passes a topic number and onCreate
 * clamps it. Every topic is then flattened into a header row followed by its question rows for
 * ItemAdapter. Only the asked topic's questions are expanded, and the list scrolls so that topic's
 * header sits at the top.
 */
package com.torsavia.videotomp3.faq;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torsavia.videotomp3.application.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import ringtone.maker.mp3.cutter.audio.R;
import unnamed.ItemAdapter;
import unnamed.ListItem;

/**
 * Help page: common questions about the tools, through ItemAdapter: a header per topic, then its
 * questions, each expanding to its answer. Topics: 0 saving results (split / converter), 1 cutter,
 * 2 picking files, 3 merger and mixer. The page opens at the asked topic, its answers shown.
 */
public class FAQActivity extends BaseActivity {

    private static final String EXTRA_TOPIC = "faq_topic";

    /** Per topic: question, answer, question, answer, ... */
    private static final int[] TOPIC_TEXTS = {R.array.faq_save, R.array.faq_cutter, R.array.faq_picker, R.array.faq_merge};

    public static void start(Context context, int topic) {
        Intent intent = new Intent(context, FAQActivity.class);
        intent.putExtra(EXTRA_TOPIC, topic);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        findViewById(R.id.faq_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });
        int topic = getIntent().getIntExtra(EXTRA_TOPIC, 0);
        // An out-of-range topic, such as 4 or -1, becomes 0, so one real topic is still expanded
        // and scrolled to.
        if (topic < 0 || topic >= TOPIC_TEXTS.length) {
            topic = 0;
        }
        // names is indexed by topic number, so faq_topics needs at least as many entries as
        // TOPIC_TEXTS or the loop throws.
        String[] names = getResources().getStringArray(R.array.faq_topics);
        List<ListItem> items = new ArrayList<>();
        int topicRow = 0;
        for (int t = 0; t < TOPIC_TEXTS.length; t++) {
            // topicRow is recorded before the header is added, so it is the header's own position.
            // For example, if topic 0 has two questions, topic 1's header is row 3.
            if (t == topic) {
                topicRow = items.size();
            }
            items.add(new ListItem(names[t]));
            String[] texts = getResources().getStringArray(TOPIC_TEXTS[t]);
            // Entries are read two at a time as question and answer, so an odd last entry has no
            // answer and is skipped.
            for (int i = 0; i + 1 < texts.length; i += 2) {
                ListItem question = new ListItem(texts[i], texts[i + 1], null, -1, 0, 0, null);
                question.setExpanded(t == topic);
                items.add(question);
            }
        }
        RecyclerView list = findViewById(R.id.faq_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        ItemAdapter adapter = new ItemAdapter(this);
        adapter.setItems(items);
        list.setAdapter(adapter);
        // Offset 0 puts the topic header flush with the top of the list.
        layoutManager.scrollToPositionWithOffset(topicRow, 0);
    }
}
