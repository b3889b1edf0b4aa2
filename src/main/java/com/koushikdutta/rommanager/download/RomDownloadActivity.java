/*
 * Shows one ROM entry, passed as JSON text in the "rom" extra, as a details screen with title,
 * screenshot gallery, changelog viewer, optional delta button and a ratings and comments list
 * fetched from the ratings server. Either download button sets useDeltas and calls
 * startDownloadFlow, which goes through openRom and then handleRom. handleRom shows one dialog per
 * choice and then an addons dialog, collecting zips. It ends in logDownload and beforeDownloadRom,
 * which builds a RomPackage and starts DownloadService and the Downloading screen. Posting a
 * rating chains withEmail, withLoginToken and sendRating through callbacks, and mDestroyed stops
 * HTTP callbacks from touching views after the activity is destroyed.
 */
package com.koushikdutta.rommanager.download;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talvadex.billing.ThreadingRunnable;
import com.google.ads.AdRequest;
import com.google.ads.AdRequest.Gender;
import com.google.ads.AdSize;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpClient.JSONObjectCallback;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.rommanager.Callback;
import com.koushikdutta.rommanager.DownloadService;
import com.koushikdutta.rommanager.Downloading;
import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.NakedActivity;
import com.koushikdutta.rommanager.R;
import com.koushikdutta.rommanager.Settings;
import com.koushikdutta.rommanager.install.RomPackage;
import com.koushikdutta.rommanager.install.RomPart;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RomDownloadActivity extends NakedActivity {
    private static final String LOGTAG = "RomDownload";

    /**
     * Parsed from the "rom" extra in onCreate. onCreate reads name, url, screenshots, changelog
     * and modversion from it, and startDownloadFlow hands it to openRom.
     */
    JSONObject rom;

    /**
     * Written by the delta and normal download buttons just before startDownloadFlow.
     * getRomPackage copies it into the package, so it must be set before the flow reaches
     * beforeDownloadRom.
     */
    boolean useDeltas;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set so the ratings GET and POST callbacks, which may finish later, return instead of
        // updating views of a finished activity.
        mDestroyed = true;
    }

    /**
     * The "free" extra defaults to false, so a non-free ROM needs isPremium(); otherwise a toast
     * is shown and nothing starts. Unchecked exceptions escaping openRom become a rom_error dialog
     * plus a log entry.
     */
    private void startDownloadFlow() {
        Intent intent = getIntent();
        boolean free = intent.getBooleanExtra("free", false);
        if (!free && !isPremium()) {
            Toast toast = Toast.makeText(RomDownloadActivity.this, R.string.premium_required_to_download, Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        try {
            openRom(rom);
        }
        catch (Exception ex) {
            Helper.showAlertDialog(RomDownloadActivity.this, R.string.rom_error);
            Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Filled in onCreate. developerId and modversion form the path of every ratings URL, and mIcon
     * is copied into the RomPackage.
     */
    String mIcon;
    String developerId;
    String modversion;
    JSONArray screenshots;
    TextView commentsInfo;
    ListView listView;
    RatingBar ratingBar;
    /**
     * The current user's own entry from the server, found by user_id on load or returned by
     * sendRating. It is tracked so that a new post replaces it in the adapter instead of adding a
     * second row.
     */
    JSONObject myComment;
    ArrayAdapter<JSONObject> commentsAdapter;

    /**
     * Resolves an email for login. A stored "email" setting is returned at once. Otherwise a
     * dialog lists the Google accounts, and the pick is saved so later calls skip the dialog. With
     * no accounts, or if the dialog is dismissed, the callback is never called.
     */
    void withEmail(final Callback<String> callback) {
        final String email = Settings.getInstance(this).getString("email");
        if (email != null) {
            callback.onCallback(email);
            return;
        }

        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        if (accounts.length == 0) {
            Helper.showAlertDialog(RomDownloadActivity.this, R.string.no_accounts);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Holds the account names in the same order as accounts, so the dialog's `which` index
        // maps straight back to the chosen account.
        final String emails[] = new String[accounts.length];
        for (int i = 0; i < emails.length; i++) {
            emails[i] = accounts[i].name;
        }

        builder.setItems(emails, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String email = emails[which];
                Settings.getInstance(RomDownloadActivity.this).setString("email", email);
                callback.onCallback(email);
            }
        });

        builder.create().show();
    }

    /**
     * Request code matched in onActivityResult to resume a login that needed user consent.
     */
    static final int REQUEST_LOGIN = 10000;
    /**
     * Gets an OAuth token for the userinfo.profile scope for the chosen email, with a progress
     * dialog shown while it runs. GoogleAuthUtil.getToken blocks, so it runs inside
     * ThreadingRunnable.background, and the token is saved as "token" and handed to the callback
     * through foreground. The finally block dismisses the progress dialog in every outcome.
     */
    void withLoginToken(final Callback<String> callback) {
        withEmail(new Callback<String>() {
            @Override
            public void onCallback(final String email) {
                final ProgressDialog dlg = new ProgressDialog(RomDownloadActivity.this);
                dlg.setMessage(getString(R.string.logging_in));
                dlg.show();
                ThreadingRunnable.background(new ThreadingRunnable() {
                    @Override
                    public void run() {
                        try {
                            final String token = GoogleAuthUtil.getToken(RomDownloadActivity.this, email, "oauth2:https://www.googleapis.com/auth/userinfo.profile");
                            Settings.getInstance(RomDownloadActivity.this).setString("token", token);
                            foreground(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCallback(token);
                                }
                            });
                        } catch (IOException e) {
                            // A network failure shows no_connection, and the callback is not
                            // called.
                            foreground(new Runnable() {
                                @Override
                                public void run() {
                                    Helper.showAlertDialog(RomDownloadActivity.this, R.string.no_connection);
                                }
                            });
                        }
                        catch (UserRecoverableAuthException e) {
                            // Recover
                            mLoginCallback = callback;
                            // The callback is kept so onActivityResult can pass it the token once
                            // the user finishes the consent screen launched here.
                            startActivityForResult(e.getIntent(), REQUEST_LOGIN);
                        } catch (GoogleAuthException e) {
                            // Other auth failures are only logged, and the caller's callback is
                            // never invoked.
                            Log.i("RomDownload", e.getMessage(), e);
                        }
                        finally {
                            dlg.dismiss();
                        }
                    }
                });
            }
        });
    }

    /**
     * Posts the rating bar's value, plus an optional comment, to the ratings server with the token
     * as the Authorization header. getRating() is a float, so a rating of 4 is sent as
     * "rating=4.0". From the comment dialog, comment is always a non-null string, possibly empty,
     * so the comment parameter is always present there.
     */
    void sendRating(final String comment) {
        withLoginToken(new Callback<String>() {
            @Override
            public void onCallback(String token) {
                AsyncHttpPost post = new AsyncHttpPost("https://developer.rommaker.example/api/rating/" + Uri.encode(developerId) + "/" + Uri.encode(modversion) + "?rating=" + ratingBar.getRating() + (comment != null ? ("&comment=" + Uri.encode(comment)) : ""));
                post.setHeader("Authorization", token);
                AsyncHttpClient.getDefaultInstance().execute(post, new JSONObjectCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {
                        // Failed posts are dropped silently and leave the list unchanged.
                        if (mDestroyed || e != null)
                            return;

                        try {
                            // The returned "id" is kept as user_id. The ratings load in onCreate
                            // compares it with each comment's id to recognise the user's own
                            // entry.
                            Settings.getInstance(RomDownloadActivity.this).setString("user_id", result.optString("id", null));

                            commentsInfo.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            
                            // Removes the previously tracked own entry before the new response
                            // replaces it.
                            if (myComment != null)
                                commentsAdapter.remove(myComment);
                            
                            myComment = result;

                            // The server response itself becomes the row and is placed at index 0,
                            // so the user's newest comment is shown first.
                            if (comment != null)
                                commentsAdapter.insert(result, 0);
                        }
                        catch (Exception ex) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Pending login continuation set by withLoginToken. It is cleared after use so a later result
     * cannot fire it twice.
     */
    Callback<String> mLoginCallback;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return is handled. The token comes from the
        // AccountManager.KEY_AUTHTOKEN extra of the returned intent.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_LOGIN) {
                String authtoken = data.getStringExtra(AccountManager.KEY_AUTHTOKEN);
                if (mLoginCallback != null)
                    mLoginCallback.onCallback(authtoken);
                mLoginCallback = null;
            }
        }
    }

    boolean mDestroyed = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rom);
        Intent intent = getIntent();
      
        try {
            // The "rom" extra holds the ROM entry as JSON text, and every later step of onCreate
            // reads from this object.
            this.rom = new JSONObject(intent.getStringExtra("rom"));
        }
        catch (Exception ex) {
            // TODO:
            // log exception and show message - which probably can't be shown here.
        }
        
        // Used as the activity title further down.
        String name = this.rom.optString("name", null);

        // The delta button's visibility is switched on only by the checkDeltas callback below,
        // when the server reports at least one delta zip.
        final Button deltaDownload = (Button)findViewById(R.id.delta_download);
        deltaDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean premium = true;
                if (!premium) {
                    Helper.showAlertDialog(RomDownloadActivity.this, R.string.premium_only);
                }
                else {
                    useDeltas = true;
                    startDownloadFlow();
                }
            }
        });
        
        // do delta. if a delta is available, show the delta download button.
        String mainDownload = this.rom.optString("url");
        if (mainDownload != null) {
            // Wraps just the main url in a one-part RomPackage so DownloadService.checkDeltas can
            // ask about deltas for this ROM before any real package is built.
            RomPackage fakePackage = new RomPackage();
            RomPart fakePart = new RomPart();
            fakePart.getUrls().add(mainDownload);
            fakePackage.setParts(new RomPart[] { fakePart });
            try {
                DownloadService.checkDeltas(fakePackage, true, new JSONObjectCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {
                        if (e != null)
                            return;
                        try {
                            // Any non-null object in "zips" reveals the button. A missing "zips"
                            // key throws, is swallowed, and leaves the button as the layout
                            // defines it.
                            JSONArray zips = result.getJSONArray("zips");
                            for (int i = 0; i < zips.length(); i++) {
                                JSONObject zip = zips.optJSONObject(i);
                                if (zip != null) {
                                    // the delta is available for this item!
                                    deltaDownload.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        catch (Exception ex) {
                        }
                    }
                });
            }
            catch (Exception ex) {
            }
        }
        
        mIcon = intent.getStringExtra("icon");
        // The "id" extra is the developer id used in the ratings URLs.
        developerId = intent.getStringExtra("id");
        screenshots = getOneToManyProperty(rom, "screenshot");
        // Ratings are keyed by modversion. When the ROM has none, the first url passed through
        // Helper.digest is used instead. If there is no url either, modversion stays empty, and
        // the ratings area is hidden below.
        modversion = this.rom.optString("modversion", null);
        if (Helper.isJavaScriptNullOrEmpty(modversion)) {
            JSONArray urlArray = getOneToManyProperty(rom, "url");
            if (urlArray != null && urlArray.length() > 0) {
                modversion = urlArray.optString(0);
                if (modversion != null)
                    modversion = Helper.digest(modversion);
            }
        }

        final String changelogUrl = this.rom.optString("changelog", null);
        Button changeLog = (Button)findViewById(R.id.changelog);
        // A ROM without a "changelog" key hides the button. Otherwise a click shows the changelog
        // URL in a WebView inside a dialog.
        if (changelogUrl == null) {
            changeLog.setVisibility(View.GONE);
        }
        else {
            changeLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebView chngLog = new WebView(RomDownloadActivity.this);
                    // setTextZoom exists only from API level 14, so older devices keep the default
                    // zoom.
                    if (Build.VERSION.SDK_INT >= 14)
                        chngLog.getSettings().setTextZoom(80);
                    chngLog.setBackgroundColor(getResources().getColor(android.R.color.darker_gray));
                    chngLog.loadUrl(changelogUrl);
                    Builder builder = new Builder(RomDownloadActivity.this);
                    builder.setTitle(getResources().getString(R.string.changelog));
                    builder.setView(chngLog);
                    builder.setPositiveButton(android.R.string.ok, null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
        }
        final Gallery nineImages = (Gallery)findViewById(R.id.gallery);
        // The resource id is 0 because getView is overridden and inflates R.layout.screenshot
        // itself. It reuses convertView when given and lets Ion load the url with a loading
        // placeholder.
        final ArrayAdapter<String> galleryAdapter = new ArrayAdapter<String>(RomDownloadActivity.this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv;
                if (convertView == null) {
                    iv = (ImageView)LayoutInflater.from(RomDownloadActivity.this).inflate(R.layout.screenshot, null);
                    convertView = iv;
                }
                else {
                    iv = (ImageView)convertView;
                }
                String url = getItem(position);
                Ion.with(iv).placeholder(R.drawable.loading).load(url);
                return convertView;
            }
        };
        nineImages.setAdapter(galleryAdapter);
        // Null or empty screenshot entries are skipped, and a gallery left with no items is
        // hidden.
        if (screenshots != null) {
            for (int i = 0; i < screenshots.length(); i++) {
                String screenshot = screenshots.optString(i);
                if (!Helper.isJavaScriptNullOrEmpty(screenshot)) {
                    galleryAdapter.add(screenshot);
                }
            }
        }
        if (galleryAdapter.getCount() == 0)
            nineImages.setVisibility(View.GONE);
        // Tapping a thumbnail opens it full size in a dialog. currentItem belongs to this
        // listener, so it is reset to the tapped position on every open.
        nineImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            int currentItem;
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent,
                    View view, int position, long id) {
                try {
                    currentItem = position;
                    String imgUrl = galleryAdapter.getItem(position);
                    final AlertDialog.Builder builder = new Builder(RomDownloadActivity.this);
                    final ImageView iv = new ImageView(RomDownloadActivity.this);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap on the enlarged image advances and wraps. With 3
                            // screenshots, a tap on item 2 makes currentItem 3, which is at least
                            // 3, so it shows item 0.
                            if (++currentItem >= galleryAdapter.getCount())
                                currentItem = 0;

                            String nextImage = galleryAdapter.getItem(currentItem);
                            Ion.with(iv).load(nextImage);
                        }
                    });
                    builder.setView(iv);
                    Ion.with(iv).load(imgUrl);
                    builder.create().show();
                }
                catch (Exception ex) {
                }
            }
        });

        setTitle(name);

        Button downloadButton = (Button)findViewById(R.id.download);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The normal download clears useDeltas, undoing an earlier delta click.
                useDeltas = false;
                startDownloadFlow();
            }
        });

        // Blocked users are stored as a JSON object of id to true under "blocked_users". A missing
        // or unparsable value starts an empty set, and it is copied into a final local so the
        // inner classes can use it.
        JSONObject _blockedUsers;
        try {
            _blockedUsers = new JSONObject(Settings.getInstance(this).getString("blocked_users"));
        }
        catch (Exception ex) {
            _blockedUsers = new JSONObject();
        }
        
        final JSONObject blockedUsers = _blockedUsers;

        // Binds one comment row: text, nickname, integer rating (0 when absent) and picture URL
        // loaded by Ion with an ic_person placeholder.
        commentsAdapter = new ArrayAdapter<JSONObject>(this, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null)
                    convertView = LayoutInflater.from(RomDownloadActivity.this).inflate(R.layout.comment, null);
                ImageView picture = (ImageView)convertView.findViewById(R.id.picture);
                TextView comment = (TextView)convertView.findViewById(R.id.comment);
                RatingBar rating = (RatingBar)convertView.findViewById(R.id.rating);
                TextView nickname = (TextView)convertView.findViewById(R.id.nickname);

                JSONObject c = getItem(position);

                comment.setText(c.optString("comment"));
                nickname.setText(c.optString("name"));
                rating.setRating(c.optInt("rating", 0));

                Ion.with(picture).placeholder(R.drawable.ic_person).load(c.optString("picture", null));
                return convertView;
            }
        };
        commentsInfo = (TextView)findViewById(R.id.comments_info);
        listView = (ListView)findViewById(R.id.comments);
        // A long press offers a single "block user" action. It records the row's id, saves the
        // set, and removes the row at once. Later loads filter that id out. A comment without "id"
        // makes getString throw, so nothing is blocked. Returning true consumes the long press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // ask to block this user
                AlertDialog.Builder b = new AlertDialog.Builder(RomDownloadActivity.this);
                String[] choices = new String[] { getString(R.string.block_user) };
                b.setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        JSONObject c = commentsAdapter.getItem(position);
                        try {
                            blockedUsers.put(c.getString("id"), true);
                            Settings.getInstance(RomDownloadActivity.this).setString("blocked_users", blockedUsers.toString());
                            commentsAdapter.remove(c);
                            commentsAdapter.notifyDataSetChanged();
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }});
                b.create().show();
                return true;
            }
        });
        ratingBar = (RatingBar)findViewById(R.id.rating);
        listView.setAdapter(commentsAdapter);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                    boolean fromUser) {
                // Ignores changes made by code, such as restoring the user's earlier rating on
                // load, so only a touch opens the comment dialog.
                if (!fromUser)
                    return;

                // A zero rating is refused with must_rate and posts nothing.
                if (ratingBar.getRating() == 0) {
                    Helper.showAlertDialog(RomDownloadActivity.this, R.string.must_rate);
                    return;
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(RomDownloadActivity.this);
                // The dialog repeats the chosen rating. Rate posts it with the typed text, while
                // Cancel leaves the bar showing the new value without posting.
                View comment = RomDownloadActivity.this.getLayoutInflater().inflate(R.layout.leave_comment, null);
                final EditText commentText = (EditText)comment.findViewById(R.id.comment);
                RatingBar r = (RatingBar)comment.findViewById(R.id.rating);
                r.setRating(rating);
                builder.setView(comment);
                builder.setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendRating(commentText.getText().toString());
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setCancelable(true);
                builder.setTitle(R.string.post_comment);
                builder.create().show();
            }
        });

        // Without a modversion there is no key for the ratings server, so the rating bar and
        // comments list are hidden.
        if (Helper.isJavaScriptNullOrEmpty(modversion)) {
            ratingBar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        else {
            String url = "https://developer.rommaker.example/api/rating/" + Uri.encode(developerId) + "/" + Uri.encode(modversion);
            // Loads existing ratings for developerId and modversion. On error, commentsInfo shows
            // ratings_server_error and the list is hidden.
            AsyncHttpClient.getDefaultInstance().get(url, new JSONObjectCallback() {
                @Override
                public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {
                    if (mDestroyed)
                        return;
                    if (e != null) {
                        commentsInfo.setText(R.string.ratings_server_error);
                        RomDownloadActivity.this.listView.setVisibility(View.GONE);
                        return;
                    }
                    
                    try {
                        String userId = Settings.getInstance(RomDownloadActivity.this).getString("user_id");
                        JSONArray comments = result.optJSONArray("comments");
                        if (comments != null && comments.length() != 0) {
                            commentsInfo.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            for (int i = 0; i < comments.length(); i++) {
                                JSONObject comment = comments.getJSONObject(i);
                                // The entry whose id matches the saved user_id restores the bar,
                                // defaulting to 5, and becomes myComment, even if it has no
                                // comment text. With no saved user_id, equals(null) is false and
                                // nothing matches.
                                if (comment.optString("id").equals(userId)) {
                                    ratingBar.setRating(comment.optInt("rating", 5));
                                    myComment = comment;
                                }
                                // Only entries with real comment text are listed, and ids in the
                                // blocked set are skipped. An entry without an id is looked up as
                                // "nobody".
                                if (comment.optString("comment", null) != null && !comment.isNull("comment")) {
                                    if (!blockedUsers.optBoolean(comment.optString("id", "nobody")))
                                        commentsAdapter.add(comment);
                                }
                            }
                        }
                        
                        // When filtering leaves nothing, for example when every comment is from a
                        // blocked user, the no_comments text replaces the list.
                        if (commentsAdapter.getCount() == 0) {
                            commentsInfo.setVisibility(View.VISIBLE);
                            commentsInfo.setText(R.string.no_comments);
                            RomDownloadActivity.this.listView.setVisibility(View.GONE);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        
        // When Helper.getShowAds allows it, a banner ad is added to the adroot frame, with
        // keywords set by Helper.setKeywords before loading.
        if (Helper.getShowAds(this)) {
            FrameLayout fl = (FrameLayout)findViewById(R.id.adroot);
            
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            com.google.ads.AdView adView = new com.google.ads.AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
            adView.setLayoutParams(flp);
            fl.addView(adView);
            
            AdRequest request = new AdRequest();
            request.setTesting(false);
            request.setGender(Gender.MALE);
            Helper.setKeywords(this, request);
            adView.loadAd(request);   
        }
    }

    /**
     * Final step of the download flow. It builds the package from the collected zips, passes it to
     * DownloadService as the "rompackage" extra, and then opens the Downloading screen.
     */
    void beforeDownloadRom(final ArrayList<JSONObject> zips) {
        RomPackage rp = getRomPackage(zips);
        Intent intent = new Intent(RomDownloadActivity.this, DownloadService.class);
        intent.putExtra("rompackage", rp);
        startService(intent);

        Intent downloading = new Intent(RomDownloadActivity.this, Downloading.class);
        startActivity(downloading);
    }

    /**
     * Turns the collected zips into RomPackage parts. The package name comes from zips.get(0),
     * which openRom always makes the ROM itself. Null zips, which can come from extendedurls, are
     * skipped.
     */
    RomPackage getRomPackage(ArrayList<JSONObject> zips) {
        RomPackage rp = new RomPackage();
        rp.setUseDeltas(useDeltas);
        rp.setIcon(mIcon);
        ArrayList<RomPart> romParts = new ArrayList<RomPart>();
        // name will be the name of the first zip for now
        rp.setName(zips.get(0).optString("name"));
        for (int i = 0; i < zips.size(); i++) {
            JSONObject zip = zips.get(i);
            if (zip == null)
                continue;
            RomPart part = new RomPart();
            part.setName(zip.optString("name"));
            JSONArray urls = getOneToManyProperty(zip, "url");
            // Keeps only non-empty urls. A zip whose url list ends up empty is logged and left
            // out. For example, zips [rom with url A, addon with no url] give a single part.
            for (int j = 0; j < urls.length(); j++) {
                String urlTemp = urls.optString(j);
                if (Helper.isJavaScriptNullOrEmpty(urlTemp)) {
                    continue;
                }
                part.getUrls().add(urlTemp);
            }
            if (part.getUrls().size() == 0) {
                Log.i(LOGTAG, "Skipping empty download part: " + part.getName());
                continue;
            }
            // optString without a default gives "" when "referer" is absent.
            part.setReferer(zip.optString("referer"));
            romParts.add(part);
        }

        // toArray fills the correctly sized array in place, so the parts end up in the same order
        // as the zips.
        rp.setParts(new RomPart[romParts.size()]);
        romParts.toArray(rp.getParts());

        return rp;
    }

    /**
     * Reports a download to the ratings server and only logs the reply. It is skipped when the
     * "id" extra or modversion is empty. With both registration_id and nickname saved, it uses
     * https and adds registrationId. Otherwise it uses plain http without it.
     */
    void logDownload(String modversion) {
        if (Helper.isJavaScriptNullOrEmpty(modversion))
            return;

        String id = getIntent().getStringExtra("id");
        String registrationId = Settings.getInstance(this).getString("registration_id");
        String nickname = Settings.getInstance(this).getString("nickname");
        if (Helper.isJavaScriptNullOrEmpty(id) || Helper.isJavaScriptNullOrEmpty(modversion))
            return;

        String url;
        if (!Helper.isJavaScriptNullOrEmpty(registrationId) && !Helper.isJavaScriptNullOrEmpty(nickname)) {
            url = "https://developer.rommaker.example/api/rating//download/" + Uri.encode(id) + "/" + Uri.encode(modversion) + "?registrationId=" + Uri.encode(registrationId);
        }
        else {
            url = "http://developer.rommaker.example/api/rating//download/" + Uri.encode(id) + "/" + Uri.encode(modversion);                
        }
        AsyncHttpClient.getDefaultInstance().get(url, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
                if (e != null)
                    e.printStackTrace();
                else
                    System.out.println(result);
            }
        });
    }

    /**
     * Runs one step of the option dialogs and calls itself for the next. currentChoice indexes
     * choices. Each OK appends the picked option to zips and recurses with currentChoice + 1.
     * After the last choice comes the addons dialog if there are any addons, and otherwise the
     * download starts. Cancelling any dialog ends the flow with nothing downloaded.
     */
    void handleRom(final JSONObject rom, final JSONArray choices, final JSONArray addons, final int currentChoice, final int[] choiceSelections, final boolean[] addonSelections, final ArrayList<JSONObject> zips) {
        // Recomputes the modversion key for this rom the same way onCreate does, for logDownload.
        String mvtemp = rom.optString("modversion", null);
        if (Helper.isJavaScriptNullOrEmpty(mvtemp)) {
            JSONArray urlArray = getOneToManyProperty(rom, "url");
            if (urlArray != null && urlArray.length() > 0) {
                mvtemp = urlArray.optString(0);
                if (mvtemp != null)
                    mvtemp = Helper.digest(mvtemp);
            }
        }
        final String modversion = mvtemp;
        // choiceSelections is sized from choices, or 0 when there are none, so this index is
        // always inside choices.
        if (currentChoice < choiceSelections.length) {
            try {
                JSONObject choice = choices.getJSONObject(currentChoice);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(choice.getString("name"));
                builder.setCancelable(true);
                final JSONArray options = choice.getJSONArray("options");
                // A choice with no options is treated as a broken ROM entry: it lands in the
                // catch, which shows rom_error and stops the flow.
                if (options.length() == 0)
                    throw new Exception();

                String[] optionNames = new String[options.length()];
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    optionNames[i] = option.getString("name");
                }

                builder.setPositiveButton(android.R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            zips.add(options.getJSONObject(choiceSelections[currentChoice]));
                        }
                        catch (JSONException ex) {
                            Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
                        }
                        handleRom(rom, choices, addons, currentChoice + 1, choiceSelections, addonSelections, zips);
                    }
                });
                // Item 0 starts checked, which matches the default value 0 in choiceSelections, so
                // pressing OK without touching the list picks the first option.
                builder.setSingleChoiceItems(optionNames, 0, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choiceSelections[currentChoice] = which;
                    }
                });
                builder.create().show();
            }
            catch (Exception ex) {
                Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
                Helper.showAlertDialog(this, R.string.rom_error);
            }
        }
        else if (addonSelections.length > 0) {
            try {
                Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.rom_addons);
                builder.setCancelable(true);

                // Assumes addons is non-null here, which holds because addonSelections is only
                // non-empty when addons exists.
                String[] optionNames = new String[addons.length()];
                for (int i = 0; i < addons.length(); i++) {
                    JSONObject option = addons.getJSONObject(i);
                    optionNames[i] = option.getString("name");
                }

                builder.setPositiveButton(android.R.string.ok, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < addons.length(); i++) {
                            try {
                                if (addonSelections[i]) {
                                    JSONObject option = addons.getJSONObject(i);
                                    zips.add(option);
                                }
                            }
                            catch (JSONException ex) {
                                Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
                            }
                        }
                        
                        logDownload(modversion);
                        beforeDownloadRom(zips);
                    }
                });

                // A null checked array starts every box unchecked, matching the all-false
                // addonSelections, so flipping the stored flag on each click tracks the box state.
                builder.setMultiChoiceItems(optionNames, null, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        addonSelections[which] = !addonSelections[which];
                    }
                });

                builder.create().show();
            }
            catch (Exception ex) {
                Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
                Helper.showAlertDialog(this, R.string.rom_error);
            }
        }
        else {
            logDownload(modversion);
            beforeDownloadRom(zips);
        }
    }

    /**
     * Starts the download flow. zips begins with the ROM itself so getRomPackage names the package
     * after it, followed by any "extendedurls" entries. Non-object entries come back as null and
     * are dropped later. The selection arrays are sized to match choices and addons.
     */
    void openRom(final JSONObject rom) {
        final JSONArray choices = rom.optJSONArray("choices");
        final JSONArray addons = rom.optJSONArray("addons");

        // handle choices the first time through.
        final int[] choiceSelections = choices != null ? new int[choices.length()] : new int[0];
        final boolean[] addonSelections = addons != null ? new boolean[addons.length()] : new boolean[0];
        final ArrayList<JSONObject> zips = new ArrayList<JSONObject>();
        zips.add(rom);
        JSONArray extendedUrls = rom.optJSONArray("extendedurls");
        if (extendedUrls != null) {
            for (int i = 0; i < extendedUrls.length(); i++) {
                JSONObject extendedUrl = extendedUrls.optJSONObject(i);
                zips.add(extendedUrl);
            }
        }
        
        handleRom(rom, choices, addons, 0, choiceSelections, addonSelections, zips);
    }

    private static JSONArray getOneToManyProperty(JSONObject o, String arrayPrefix) {
        return Helper.getOneToManyProperty(o, arrayPrefix);
    }
}
