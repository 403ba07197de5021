/*
 * An ArrayAdapter of users that inflates a UserListAdapterRow for each position and binds it to
 * that user. New rows are given the adapter's single image loader before they are bound.
 */
package com.quatadex.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.quatadex.android.R;
import com.quatadex.android.common.User;
import com.quatadex.android.ui.util.AsyncImageLoader;

import java.util.List;

public class UsersListAdapter extends ArrayAdapter {

    /** One loader for all rows, so their avatars share its threads and cache. */
    private final AsyncImageLoader imageLoader = new AsyncImageLoader();

    public UsersListAdapter(Context context, List<User> users) {
        super(context, R.layout.quatadex_user, users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserListAdapterRow usersListAdapterRow;

        if (convertView == null) {
            usersListAdapterRow = (UserListAdapterRow) LayoutInflater.from(getContext()).inflate(R.layout.quatadex_user, parent, false);
            // The loader is handed only to newly inflated rows; recycled rows already carry it.
            usersListAdapterRow.imageLoader = imageLoader;
        } else {
            usersListAdapterRow = (UserListAdapterRow) convertView;
        }

        usersListAdapterRow.setUser((User) getItem(position));
        return usersListAdapterRow;
    }
}
