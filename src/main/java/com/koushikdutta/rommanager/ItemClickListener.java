package com.koushikdutta.rommanager;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

class ItemClickListener implements AdapterView.OnItemClickListener {
        final ActivityBase activity;

        ItemClickListener(ActivityBase activity) {
            this.activity = activity;
        }
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            ListItem item = (ListItem)activity.adapter.getItem(position);
            // a tap on a row with a checkbox toggles it, and the checkbox's listener selects the item
            if (item.checkboxVisible) {
                ((CheckBox)view.findViewById(R.id.checkbox)).toggle();
                return;
            }
            item.onSelected(view);
        }
    }
