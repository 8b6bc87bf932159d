package com.prilaren.googleanalysis.debug.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilaren.googleanalysis.AnalyticsTracker;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics debug screen: lists the events logged so far, newest first.
 */
public class EventSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> events = AnalyticsTracker.getEvents();
        Collections.reverse(events);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, events));
        setContentView(list);
    }
}
