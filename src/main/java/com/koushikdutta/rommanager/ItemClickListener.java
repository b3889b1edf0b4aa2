package com.koushikdutta.rommanager;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
        final ActivityBase activity;

        ItemClickListener(ActivityBase activity) {
            this.activity = activity;
        }
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            ListItem item = (ListItem)activity.adapter.getItem(position);
            item.onSelected(view);
        }
    }
