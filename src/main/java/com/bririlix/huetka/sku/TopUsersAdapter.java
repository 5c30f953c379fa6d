/*
 * RecyclerView adapter for a ranking of TopUser entries. It shows rank, level and experience as
 * text, and the username as a tappable profile link. setUsers replaces the list and refreshes
 * every row. Each bind builds an HTML anchor around the username, and the holder gives the name
 * view a LinkMovementMethod so the anchor works on tap.
 */
package com.bririlix.huetka.sku;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.support.api.model.TopUser;

import com.bririlix.huetka.R;

import java.util.ArrayList;
import java.util.List;

public class TopUsersAdapter extends RecyclerView.Adapter<TopUsersAdapter.TopUserViewHolder> {

    /**
     * Empty until setUsers is called, so no rows show at first. setUsers keeps the given list
     * reference.
     */
    private List<TopUser> users = new ArrayList<>();

    @Override
    public int getItemCount() {
        return users.size();
    }

    @Override
    public void onBindViewHolder(TopUserViewHolder holder, int position) {
        TopUser topUser = users.get(position);
        // Numbers go through String.valueOf because setText(int) would treat an int as a string
        // resource id.
        holder.rank.setText(String.valueOf(topUser.getRank()));
        // The username serves as both the profile path and the visible text. For example, a
        // username "anna" gives a link whose path ends in anna/ and whose text is anna.
        String instaLink = "<a href=\"https://www.instagram.com/" + topUser.getUsername() + "/\">" + topUser.getUsername()  + "</a>";
        holder.name.setText(Html.fromHtml(instaLink));
        holder.level.setText(String.valueOf(topUser.getLevel()));
        holder.exp.setText(String.valueOf(topUser.getExp()));
    }

    public void setUsers(List<TopUser> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public TopUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopUserViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_top_users, parent, false)
        );
    }

    public class TopUserViewHolder extends RecyclerView.ViewHolder {

        private TextView rank;
        private TextView name;
        private TextView level;
        private TextView exp;

        public TopUserViewHolder(View itemView) {
            super(itemView);
            rank = itemView.findViewById(R.id.topUserRank);
            name = itemView.findViewById(R.id.topUserName);
            // Set once per holder, since recycled holders keep it. Without it the anchor would
            // show but not respond to taps.
            name.setMovementMethod(LinkMovementMethod.getInstance());
            level = itemView.findViewById(R.id.topUserLevel);
            exp = itemView.findViewById(R.id.topUserExp);
        }
    }
}
