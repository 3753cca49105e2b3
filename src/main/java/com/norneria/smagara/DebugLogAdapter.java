/*
 * Shows debug log strings in a list. getView inflates debug_list_item only when no recycled row is
 * given, caches its d_msg TextView in a ViewHolder stored as the row's tag, and writes the string
 * at the requested position into it. Count and item lookups read the same List handed to the
 * constructor, so changes to that list appear once the adapter refreshes.
 */
package com.norneria.smagara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

// Debug画面用ﾛｸﾞｱﾀﾞﾌﾟﾀ
public class DebugLogAdapter extends ArrayAdapter<String> {

    /**
     * キャッシュしておきたいので、ViewHolderに入れる
     * */
    private static class ViewHolder {
        TextView msg;
    }

    /**
     * The same list object passed to super, kept so getCount and getItem read it directly.
     */
    private List<String> msgList;

    public DebugLogAdapter(Context context, int textViewResourceId, List<String> msgList) {
        super(context, textViewResourceId, msgList);
        this.msgList = msgList;
    }

    @Override
    public int getCount() {
        return  msgList.size();
    }

    @Override
    public String getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means a new row is inflated and given a holder; a reused row already
        // carries one in its tag.
        if (convertView == null) {

            LayoutInflater inflater =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.debug_list_item, null);

            holder = new ViewHolder();

            holder.msg = (TextView) convertView.findViewById(R.id.d_msg);

            convertView.setTag(holder);
        }

        // 一度ViewHolderに入れたら毎回findViewByIdをやらなくていいのでキャッシュされた方のViewHolderをとる
        holder = (ViewHolder) convertView.getTag();

        //Debug log item info
        String item = getItem(position);
        holder.msg.setText(item);

        return convertView;
    }

}
