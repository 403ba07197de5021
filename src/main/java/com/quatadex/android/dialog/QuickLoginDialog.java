/*
 * A login dialog that fills a list with the users from the identify response; tapping a row passes
 * that row's User to the inherited performQuickLogin. The dialog acts as the list's click
 * listener.
 */
package com.quatadex.android.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.quatadex.android.R;
import com.quatadex.android.common.User;
import com.quatadex.android.ui.UsersListAdapter;

/**
 * Lists the users of the identify response; tapping one logs in as that user.
 */
@SuppressLint("ViewConstructor")
@NBSInstrumented
public class QuickLoginDialog extends LoginDialog implements AdapterView.OnItemClickListener {

    private ListView usersList;

    public QuickLoginDialog(Context context) {
        super(context, R.layout.quatadex_login_quick);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The trace engine's enter and exit calls bracket the handler.
        NBSEventTraceEngine.onItemClickEnter(view, position, this);
        // The position indexes the same list that show gave to the adapter, so the item is always
        // a User.
        performQuickLogin((User) parent.getAdapter().getItem(position));
        NBSEventTraceEngine.onItemClickExit();
    }

    /**
     * The list is bound after super.show(), so setIdentifyResponse must be called before show.
     */
    @Override
    public void show() {
        super.show();
        usersList = (ListView) findViewById(R.id.quatadex_login_users_list);
        // Each show builds a new adapter, so the list matches the identify response as it is at
        // that moment.
        usersList.setAdapter(new UsersListAdapter(getContext(), identifyResponse.getUsers()));
        usersList.setOnItemClickListener(this);
    }
}
