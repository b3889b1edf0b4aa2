/*
 * Sends a new star rating to the ratings server when the user changes the bar, after the license
 * and login checks pass.
 */
package com.koushikdutta.rommanager;

import android.net.Uri;
import android.widget.RatingBar;

class RatingChangeListener implements RatingBar.OnRatingBarChangeListener {
    final RomDetails owner;
    private final String ratingId;
    private final String registrationId;

    RatingChangeListener(RomDetails owner, String registrationId, String ratingId) {
        this.owner = owner;
        this.registrationId = registrationId;
        this.ratingId = ratingId;
    }

    public void onRatingChanged(RatingBar rb, float rating, boolean fromUser) {
        // Changes made in code are ignored, so CommentsLoadCallback loading the saved rating into
        // the bar does not post it back. A user choice equal to the cached rating is also skipped.
        if (!fromUser || (owner.cachedRatings != null && rating == owner.cachedRatings.optInt("rating", 0)))
            return;

        // make sure premium is configured
        if (!RomUtils.checkLicense(owner.list, null)) {
            RomUtils.showMessage(owner.list, R.string.premium_only);
            return;
        }

        // check for any sort of login
        if (registrationId == null || (owner.cachedRatings != null && owner.cachedRatings.optString("nickname", null) == null)) {
            RomUtils.showMessage(owner.list, R.string.login_required);
            return;
        }

        // The float rating is cast to int, so 3.5 is sent as 3. The reply goes to RatingCallback.
        RomUtils.beginDownload(
                "http://reviews.example/ratings/" + Uri.encode(owner.list.ratingsCategory) + "/" + Uri.encode(ratingId) + "?rating=" + (int)rating + "&registrationId=" + Uri.encode(registrationId),
                        owner.list,
                        false,
                        new RatingCallback(this));
    }
}
