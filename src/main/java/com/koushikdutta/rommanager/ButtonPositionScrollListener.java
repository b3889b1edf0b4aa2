/*
 * Moves the activity's ad between the bottom and the top of its layout as the list scrolls: the ad
 * sits at the bottom while the first item is showing, and at the top once the last item is
 * visible. The activity's adOnTop flag records where the ad is, so the layout params are replaced
 * only when the position actually flips. Any exception leaves the ad where it was.
 */
package com.koushikdutta.rommanager;

import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

class ButtonPositionScrollListener implements AbsListView.OnScrollListener {
	ButtonPositionScrollListener(ActivityBase activity) {
		super();
		this.activity = activity;
	}

	final ActivityBase activity;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        try {
            // The first item wins over the end test. With 20 items, first 14 and 6 visible, 14 + 6
            // >= 20 moves the ad up.
            if (firstVisibleItem == 0) {
                if (activity.adOnTop) {
                    activity.adOnTop = false;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    activity.adView.setLayoutParams(lp);
                }
            }
            else if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                if (!activity.adOnTop) {
                    activity.adOnTop = true;
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                    activity.adView.setLayoutParams(lp);
                }
            }
        }
        catch (Exception ex) {
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
