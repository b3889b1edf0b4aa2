/*
 * Joins several adapters into one list, with a header row before each section whose text is the
 * section name. Sections keep their insertion order in a LinkedHashMap, and headerAdapter holds
 * the same names in the same order, so section index n uses header n. Each position method walks
 * the sections in order and subtracts each section's size, its item count plus one header, until
 * the position falls inside a section.
 */
package com.koushikdutta.rommanager;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

public class SectionedAdapter extends BaseAdapter {
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    public final ArrayAdapter<String> headerAdapter;
 
    public SectionedAdapter(Context cxt) {
        headerAdapter = new ArrayAdapter<String>(cxt, R.layout.list_header);
    }
 
    /**
     * A name that is already present gets a second header entry, while the map keeps one entry in
     * its first place, now holding the new adapter.
     */
    public void addSection(String section, Adapter adapter) {
        headerAdapter.add(section);
        sections.put(section, adapter);
    }
 
    @Override
    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
 
            // Example: take A with 2 items and B with 3. Position 0 is header A, 1 and 2 are A's
            // items, 3 is header B and 4 to 6 are B's items. Position 4 becomes 1 inside B, which
            // gives B's item 0.
            if (position == 0) return section;
            if (position < size) return adapter.getItem(position - 1);
 
            position -= size;
        }
        // Positions past the end return null.
        return null;
    }
 
    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }
 
    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }
 
    @Override
    public int getItemViewType(int position) {
        // Type 0 is kept for headers, and each section's types are shifted past those of the
        // sections before it. Example: if A has 1 type and B has 2, A's rows get 1 and B's rows
        // get 2 and 3.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
 
            if (position == 0) return 0;
            if (position < size)
                return type + adapter.getItemViewType(position - 1);
 
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // Positions past the end return -1.
        return -1;
    }
 
    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be selected.
        return (getItemViewType(position) != 0);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
 
            // The header row is built by headerAdapter from the section's index, using the
            // list_header layout.
            if (position == 0) return headerAdapter.getView(sectionnum, convertView, parent);
            if (position < size) return adapter.getView(position - 1, convertView, parent);
 
            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }
 
    @Override
    public long getItemId(int position) {
        // The id is simply the flat position.
        return position;
    }
}
