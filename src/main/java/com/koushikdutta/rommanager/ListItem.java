/*
 * One row of an ActivityBase list. It holds a title, summary, icon, enabled state and an optional
 * checkbox, and bindView draws them into a row view. Each setter stores its value and calls
 * notifyDataSetChanged on the activity's adapter, so the list redraws and bindView runs again with
 * the new state. Subclasses react to taps by overriding onClick, which onSelected calls;
 * onLongClick returns false unless overridden.
 */
package com.koushikdutta.rommanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public class ListItem {
    public String title;
    public String summary;
    /**
     * 0 means no image, and bindView then hides the image view.
     */
    public int imageResId;
    public boolean enabled = true;
    public ActivityBase activity;
    public boolean checkboxVisible = false;
    boolean checked = false;
    boolean yesNo = false;
    

    
    public ListItem(ActivityBase activity, int titleId, int summaryId, int image) {
        this(activity, titleId, summaryId);
        imageResId = image;
    }
    
    /**
     * A resource id of 0 leaves the title or summary null, and bindView then hides that text view.
     */
    public ListItem(ActivityBase activity, int titleId, int summaryId) {
        if (titleId != 0)
            title = activity.getString(titleId);
        if (summaryId != 0)
            summary = activity.getString(summaryId);
        this.activity = activity;
    }
    
    public ListItem(ActivityBase activity, String title, String summary) {
        this.title = title;
        this.summary = summary;
        this.activity = activity;
    }
    
    public ListItem(ActivityBase activity, String title, String summary, int image) {
        this(activity, title, summary);
        imageResId = image;
    }
    
    /**
     * Reuses convertView when one is given, otherwise inflates the activity's item layout. The
     * layout must contain title, summary and checkbox views; the image view is optional.
     */
    public View bindView(Context context, View convertView) {
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(context);
            convertView = vi.inflate(activity.getItemLayout(), null);
        }

        TextView titleText = (TextView)convertView.findViewById(R.id.title);
        TextView summaryText = (TextView)convertView.findViewById(R.id.summary);

        CheckBox c = (CheckBox)convertView.findViewById(R.id.checkbox);
        // The old listener is removed before setChecked, so reusing a view for another row does
        // not fire the previous row's listener. A new listener bound to this item and view is then
        // attached.
        c.setOnCheckedChangeListener(null);
        c.setChecked(checked);
        c.setOnCheckedChangeListener(new CheckedChangeListener(this, convertView));
        c.setVisibility(checkboxVisible ? View.VISIBLE : View.GONE);
        c.setChecked(checked);
        // With yesNo on, the checkbox label shows Yes or No to match checked; otherwise the label
        // is cleared.
        c.setText(yesNo ? activity.getString(checked ? R.string.yes : R.string.no) : null);
        
        // Disabled items grey out both texts.
        titleText.setEnabled(enabled);
        summaryText.setEnabled(enabled);
        
        if (title != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
        }
        else {
            titleText.setVisibility(View.GONE);
        }

        if (summary != null) {
            summaryText.setVisibility(View.VISIBLE);
            summaryText.setText(summary);
        }
        else {
            summaryText.setVisibility(View.GONE);
        }
        
        ImageView image = (ImageView)convertView.findViewById(R.id.image);
        // Layouts without an image view skip the icon entirely.
        if (image != null) {
            if (imageResId != 0) {
                image.setVisibility(View.VISIBLE);
                image.setImageResource(imageResId);
            }
            else {
                image.setVisibility(View.GONE);
            }
        }
        
        return convertView;
    }
    
    /**
     * 0 clears the summary; any other value is looked up as a string resource.
     */
    public void setSummaryRes(int res) {
        if (res == 0)
            setSummary((String)null);
        else
            setSummary(activity.getString(res));
    }
    
    /**
     * ItemClickListener calls this for rows without a visible checkbox, and it forwards to
     * onClick.
     */
    public void onSelected(View view) {
        onClick(view);
    }
    
    /**
     * Every setter refreshes the adapter, so the activity's adapter must exist before any setter
     * is called.
     */
    public void setSummary(String summary) {
        this.summary = summary;
        activity.adapter.notifyDataSetChanged();
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        activity.adapter.notifyDataSetChanged();
    }

    // the newer screens' names for the same item

    public void onClick(View view) {
    }

    /**
     * Defaults to false; subclasses override it to handle a long press.
     */
    public boolean onLongClick() {
        return false;
    }

    /**
     * Same as bindView.
     */
    public View getView(Context context, View convertView) {
        return bindView(context, convertView);
    }

    public void setTitle(String title) {
        this.title = title;
        activity.adapter.notifyDataSetChanged();
    }

    public void setTitle(int res) {
        setTitle(activity.getString(res));
    }

    /**
     * Both int overloads go through setSummaryRes, so 0 clears the summary here too.
     */
    public void setSummary(int res) {
        setSummaryRes(res);
    }

    public void setSummaryResource(int res) {
        setSummaryRes(res);
    }

    /**
     * Only the stored state changes here; the checkbox shows it at the next bindView, which the
     * adapter refresh triggers.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        activity.adapter.notifyDataSetChanged();
    }

    public boolean getChecked() {
        return checked;
    }

    public void setCheckboxVisible(boolean visible) {
        checkboxVisible = visible;
        activity.adapter.notifyDataSetChanged();
    }

    /** The checkbox reads Yes or No. */
    public void useYesNo() {
        // Unlike the setters, this does not refresh the adapter, so the label takes effect at the
        // next redraw.
        yesNo = true;
    }
}
