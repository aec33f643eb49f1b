/*
 * Holds posts added in batches and binds each list row to one post. It reuses a recycled row when
 * that row is an InfoView. addPosts and clear notify the list so that it redraws.
 */
package com.privodex.util.inspiration.post;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Feeds the loaded posts to the inspiration list, one InfoView per post.
 */
public class ListAdapter extends BaseAdapter {

    private final Context context;
    /**
     * The adapter's own list: addPosts copies the given elements into it.
     */
    private final List<Info> posts = new ArrayList<Info>();

    public ListAdapter(Context context) {
        this.context = context;
    }

    public void addPosts(List<Info> newPosts) {
        posts.addAll(newPosts);
        notifyDataSetChanged();
    }

    public void clear() {
        posts.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids do not stay with a post across clear().
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Any other recycled view is dropped and a new InfoView is built.
        InfoView view = convertView instanceof InfoView ? (InfoView) convertView : new InfoView(context);
        view.setPost((Info) getItem(position));
        return view;
    }
}
