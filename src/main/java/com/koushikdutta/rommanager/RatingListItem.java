/*
 * A list row for a ROM entry that shows its rating and download count from the owning RomList's
 * ratings JSON. On selection it opens a dialog with screenshots and with install, comment and
 * rating controls. Both the row binding and the dialog branch on whether a rating id is present:
 * without one, the ratings, comments and rating bar are hidden. With one, the comments are
 * downloaded and handed to CommentsLoadCallback together with the adapter, info text, list and
 * rating bar built here. Every helper listener created here keeps this item as its owner and
 * reaches the activity through its list field.
 */
package com.koushikdutta.rommanager;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import org.json.JSONArray;
import org.json.JSONObject;

class RatingListItem extends ListItem {
    private final String ratingId;
    private final JSONArray screenshots;
    private final String title2;
    private final JSONObject romInfo;
    private final JSONObject extras;
    final RomList list;
    
    RatingListItem(RomList romList, ActivityBase activity, String title, String summary, String ratingId, JSONArray screenshots, String title2, JSONObject romInfo, JSONObject extras) {
        super(activity, title, summary);
        this.list = romList;
        this.ratingId = ratingId;
        this.screenshots = screenshots;
        this.title2 = title2;
        this.romInfo = romInfo;
        this.extras = extras;
    }

    @Override
    public View bindView(Context context, View convertView) {
        convertView = super.bindView(context, convertView);
        RatingBar bar = (RatingBar)convertView.findViewById(R.id.rating);
        bar.setVisibility(View.VISIBLE);
        TextView downloads = (TextView)convertView.findViewById(R.id.downloads);
        // A blank or null rating id hides both rating widgets, which overrides the visibility set
        // just above.
        if (RomUtils.isBlankOrNull(ratingId)) {
            bar.setVisibility(View.GONE);
            downloads.setVisibility(View.GONE);
        }
        else {
            bar.setVisibility(View.VISIBLE);
            downloads.setVisibility(View.VISIBLE);

            // If the ratings data is missing or has no entry for this id, the defaults remain and
            // the row shows zero stars and zero downloads. An entry such as {rating: 4.5,
            // downloads: 120} shows 4.5 stars and 120 downloads.
            JSONObject rating = null;
            float f = 0;
            int d = 0;
            if (list.ratings != null) {
                rating = list.ratings.optJSONObject(ratingId);
                if (rating != null) {
                    f = (float)rating.optDouble("rating", 0.0f);
                    d = rating.optInt("downloads");
                }
            }
            
            downloads.setText(list.getString(R.string.downloads, d));
            bar.setRating(f);
        }
        return convertView;
    }

    @Override
    public void onSelected(View v) {
        this.cachedRatings = null;

        final Dialog dialog = new Dialog(list, android.R.style.Theme);

        // The registration id and nickname decide further down whether the comment request
        // identifies the user. Either of them may be blank.
        final String registrationId = Settings.getInstance(list).getString("registration_id");
        final String nickname = Settings.getInstance(list).getString("nickname");
        
        dialog.setContentView(R.layout.rom);

        Gallery gallery = (Gallery)dialog.findViewById(R.id.gallery);
        ScreenshotAdapter screenshots = new ScreenshotAdapter(this, list, 0);
        gallery.setAdapter(screenshots);
        // Only non-blank screenshot entries are added. If none remain, the gallery is hidden.
        if (this.screenshots != null) {
            for (int i = 0; i < this.screenshots.length(); i++) {
                String screen = this.screenshots.optString(i);
                if (!RomUtils.isBlankOrNull(screen)) {
                    screenshots.add(screen);
                }
            }
        }
        if (screenshots.getCount() == 0) {
            gallery.setVisibility(View.GONE);
        }
        gallery.setOnItemClickListener(new ScreenshotClickListener(this, screenshots));
        dialog.setTitle(title2);

        Button btn = (Button)dialog.findViewById(R.id.cancel);
        btn.setOnClickListener(new CancelDialogListener(this, dialog));

        btn = (Button)dialog.findViewById(R.id.download);
        btn.setOnClickListener(new RomInstallClickListener(this, romInfo, extras, title2));

        Button commentBtn = (Button)dialog.findViewById(R.id.comment);

        // A missing or malformed blocked_users setting falls back to an empty object, so no
        // commenters are treated as blocked.
        JSONObject blockedUsers = null;
        try {
            blockedUsers = new JSONObject(Settings.getInstance(list).getString("blocked_users"));
        }
        catch (Exception e) {
            blockedUsers = new JSONObject();
        }

        // The long-click, post-comment and load callbacks all share this adapter, info text and
        // list, so each of them updates the same views.
        final CommentAdapter commentAdapter = new CommentAdapter(this, list, 0);
        final TextView commentsInfo = (TextView)dialog.findViewById(R.id.comments_info);
        final ListView comments = (ListView)dialog.findViewById(R.id.comments);
        comments.setOnItemLongClickListener(new CommentLongClickListener(this, commentAdapter, blockedUsers ));
        
        commentBtn.setOnClickListener(new PostCommentClickListener(this, registrationId, ratingId, commentsInfo, comments, commentAdapter));
        comments.setAdapter(commentAdapter);

        RatingBar bar = (RatingBar)dialog.findViewById(R.id.rating);
        bar.setOnRatingBarChangeListener(new RatingChangeListener(this, registrationId, ratingId));

        // Unrated entries get a dialog that wraps its content because the comment area is hidden;
        // rated entries fill the screen.
        if (RomUtils.isBlankOrNull(ratingId)) {
            commentBtn.setVisibility(View.GONE);
            bar.setVisibility(View.GONE);
            comments.setVisibility(View.GONE);
            dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        }
        else {
            dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            String commentUrl;
            // The registration id is added to the request only when both it and the nickname are
            // non-blank. Every path part is URI-encoded.
            if (!RomUtils.isBlankOrNull(registrationId) && !RomUtils.isBlankOrNull(nickname)) {
                commentUrl = String.format("http://ratings.example/ratings/%s/%s?registrationId=%s", Uri.encode(list.ratingsCategory), Uri.encode(ratingId), Uri.encode(registrationId));
            }
            else {
                commentUrl = String.format("http://ratings.example/ratings/%s/%s", Uri.encode(list.ratingsCategory), Uri.encode(ratingId));
            }        
            // The response goes to CommentsLoadCallback along with the views it fills.
            RomUtils.beginDownload(commentUrl, list, false, 
                    new CommentsLoadCallback(this, commentsInfo, comments, blockedUsers, commentAdapter, bar));
        }

        // The banner is added to the adroot frame at its natural size, and only when
        // RomUtils.shouldShowAds allows it.
        if (RomUtils.shouldShowAds(list)) {
            FrameLayout root = (FrameLayout)dialog.findViewById(R.id.adroot);
            FrameLayout.LayoutParams adlp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            AdView mAdView = new AdView(list, AdSize.BANNER, "YOUR_AD_UNIT_ID");
            mAdView.setLayoutParams(adlp);
            root.addView(mAdView);
            
            AdRequest request = new AdRequest();
            request.setTesting(false);
            request.setGender(AdRequest.Gender.MALE);
            RomUtils.addKeywords(list, request);
            mAdView.loadAd(request);
        }

        dialog.show();
    }

    /**
     * Starts as null and is reset to null each time onSelected runs.
     */
    JSONObject cachedRatings;
}
