/*
 * Backs a list of saved LoginAccount entries, showing each user name with a delete icon and
 * reusing row views through a ViewHolder kept in the view's tag. The adapter works on the list
 * passed to its constructor, so a delete removes the entry from the caller's list too. It then
 * refreshes the view and reports the removed account, and the emptied state, through
 * AccountListListener.
 */
package com.lanrato.riversdk.global;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.login.model.LoginAccount;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.ArrayList;

public class AccountListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<LoginAccount> accounts;
    private AccountListListener listener;

    public AccountListAdapter(Context context, ArrayList<LoginAccount> accounts, AccountListListener listener) {
        this.context = context;
        this.accounts = accounts;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Counts the shared list directly, so removals made in the delete handler show up right
        // after notifyDataSetChanged.
        return accounts.size();
    }

    @Override
    public Object getItem(int position) {
        return accounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift after a delete.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            // Layout and view ids are looked up by name through ResourceUtils; inflating with a
            // null parent means the parent's layout params are not applied.
            convertView = LayoutInflater.from(context).inflate(ResourceUtils.getLayoutId(context, "g1_sdk_login_item_account_list"), null);

            holder = new ViewHolder();
            holder.accountText = convertView.findViewById(ResourceUtils.getResourceId(context, "tvAccount"));
            holder.deleteButton = convertView.findViewById(ResourceUtils.getResourceId(context, "ivDelete"));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final String account = accounts.get(position).getUserName();

        holder.accountText.setText(account);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                // Removes by the position captured when this row was bound; notifyDataSetChanged
                // then rebinds the rows so each listener gets its new position.
                final LoginAccount acct = accounts.remove(position);
                AccountListAdapter.this.notifyDataSetChanged();

                if (listener != null) {
                    listener.delete(acct);
                }
                // Once the last account is deleted, empty() follows delete().
                if (accounts.isEmpty()) {
                    listener.empty();
                }
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        TextView accountText;
        ImageView deleteButton;
    }

    public interface AccountListListener {
        void delete(LoginAccount account);
        void empty();
    }
}
