/*
 * Shows the accounts stored on this device in a plain list and reports taps. The adapter is built
 * over the accounts list itself, so setDataType refills that list from LocalDataManager and
 * notifies the adapter to redraw. Each row shows the formatted phone, or "ID " and the id when the
 * phone is null or empty.
 */
package com.alritra.gamesdk.login.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alritra.gamesdk.api.SDKWrapper;
import com.alritra.gamesdk.login.LocalDataManager;
import com.alritra.gamesdk.login.model.data.LocalLoginDataWrapper;
import com.alritra.gamesdk.util.ResourceUtil;
import com.alritra.gamesdk.util.Util;

import java.util.ArrayList;

/**
 * The accounts that logged in on this device (LocalDataManager): the phone, or the id of an account
 * without one; a tap chooses the account.
 */
public class AccountListView extends ListView {

    public interface AccountListener {
        void onItemClick(LocalLoginDataWrapper data, int position);
    }

    /**
     * Backs the adapter directly, so positions in it are the list's positions.
     */
    private final ArrayList<LocalLoginDataWrapper> accounts = new ArrayList<>();
    private boolean markCurrent;

    public AccountListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new ArrayAdapter<LocalLoginDataWrapper>(context, android.R.layout.simple_list_item_1, accounts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                LocalLoginDataWrapper data = getItem(position);
                String text = data.getPhone() == null || data.getPhone().isEmpty()
                        ? "ID " + data.getId() : Util.formatPhoneNumber(data.getPhone());
                // With markCurrent on, a row whose id equals the logged-in uid gets the
                // current-account label appended; for example, id "42" matching the uid shows "ID
                // 42" followed by the label.
                if (markCurrent && data.getId() != null && data.getId().equals(SDKWrapper.getInstance().getUid())) {
                    text += " " + ResourceUtil.getString(getContext(), "sdk_account_current");
                }
                view.setText(text);
                return view;
            }
        });
        // Loads the stored accounts at once, without marking the current one.
        setDataType(false);
    }

    public void setOnItemClickListener(final AccountListener listener) {
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes accounts, so the listener gets the wrapper shown on that
                // row.
                listener.onItemClick(accounts.get(position), position);
            }
        });
    }

    /**
     * Reloads the accounts; markCurrent marks the one logged in now.
     */
    public void setDataType(boolean markCurrent) {
        this.markCurrent = markCurrent;
        accounts.clear();
        accounts.addAll(LocalDataManager.getIns().getLocalList());
        ((ArrayAdapter<?>) getAdapter()).notifyDataSetChanged();
    }
}
