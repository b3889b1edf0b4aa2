/*
 * Adapter whose items are JSON comment objects. Each item is drawn as a comment row showing its
 * text, its nickname and a star rating.
 */
package com.koushikdutta.rommanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONObject;

class CommentAdapter extends ArrayAdapter {
    final RomDetails owner;

    CommentAdapter(RomDetails owner, Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.owner = owner;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated only when there is no view to reuse. Every field is set again below,
        // so a recycled row keeps nothing from its previous comment.
        if (convertView == null)
            convertView = LayoutInflater.from(owner.list).inflate(R.layout.comment, null);

        TextView commentText = (TextView)convertView.findViewById(R.id.comment);
        RatingBar ratingBar = (RatingBar)convertView.findViewById(R.id.rating);
        TextView nickname = (TextView)convertView.findViewById(R.id.nickname);
        JSONObject comment = (JSONObject)getItem(position);
        // optString and optInt fall back to empty text and a zero rating, so a comment with
        // missing fields still draws instead of throwing.
        commentText.setText(comment.optString("comment"));
        nickname.setText(comment.optString("nickname"));
        ratingBar.setRating(comment.optInt("rating", 0));
        
        return convertView;
    }
}
