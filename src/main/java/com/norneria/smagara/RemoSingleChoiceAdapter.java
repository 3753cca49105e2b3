/*
 * Binds a list of RemoListData items to rows that each show an icon, a label and a radio button.
 * getView inflates a row or reuses a recycled one, fills it from the item at that position, and
 * wires the radio button so a tap goes to the listener given to setOnItemRadioBtnClickListener,
 * together with the row position. getCount, getItem and isEnabled all read the list the adapter
 * was built with. When the adapter is finalized, each item's icon is released.
 */
package com.norneria.smagara;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;
import java.util.Objects;

@SuppressWarnings({"class", "ConstantConditions"})
public class RemoSingleChoiceAdapter extends ArrayAdapter<RemoListData> {
    // The same list reference passed to the superclass; getCount and getItem read it directly, so
    // its size bounds every valid position.
    private final List<RemoListData> rList;
    // Stays null until setOnItemRadioBtnClickListener is called; radio taps made before then are
    // dropped.
    private AdapterView.OnItemClickListener sRadioBtnClkLstner = null;

    public RemoSingleChoiceAdapter(Context context,
                                   int textViewResourceId, List<RemoListData> objects) {

        super(context, textViewResourceId, objects);
        this.rList = objects;
    }

    private void sDestruction() {
        int idx;

        idx = 0;
        // Visits positions 0 to getCount()-1; a null entry makes requireNonNull throw
        // NullPointerException.
        while (idx < this.getCount()) {
            Objects.requireNonNull(this.getItem(idx)).ReleaseIcon();
            idx++;
        }
    }

    // sDestruction sits in finally, so icons are still released if the superclass finalize throws.
    @Override
    protected void finalize() throws Throwable
    {
        try {
            super.finalize();
        } finally {
            this.sDestruction();
        }
    }

    public int getCount() {
        return this.rList.size();
    }

    // A position outside 0..getCount()-1 makes List.get throw IndexOutOfBoundsException.
    public RemoListData getItem(int position) {
        return this.rList.get(position);
    }

    /*
    * Builds the row view: layout, item data and radio button.
    * */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ViewHolder holder;

        /*  ListView Layout create.                             */
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            v = vi.inflate(R.layout.remo_list_item_view, null);

            holder = new ViewHolder();
            holder.imgView = (ImageView) v.findViewById(R.id.list_img);
            holder.label = (TextView) v.findViewById(R.id.list_tx);
            holder.rdBtn = (RadioButton) v.findViewById(R.id.list_radio);

            // Storing the holder as the tag lets a recycled row skip the three findViewById
            // lookups on later binds.
            v.setTag(holder);
        }
        else {
            holder = (ViewHolder) v.getTag();
        }

        /*  Set item data.                                      */
        RemoListData item = this.getItem(position);

        holder.imgView.setImageBitmap(Objects.requireNonNull(item).getIcon());
        holder.label.setText(item.getLabel());
        // The checked state comes only from the item; the adapter itself does not track which row
        // is selected.
        holder.rdBtn.setChecked(item.isChecked());
        holder.rdBtn.setEnabled(item.isEnabled());

        /*  Radio button set.                                   */
        holder.rdBtn.setOnClickListener(new View.OnClickListener() {
            // A new listener is set on every bind, so a recycled row's button reports its current
            // position, not the position it was first built for.
            public void onClick(View v) {
                if (sRadioBtnClkLstner != null)
                {
                    // The parent argument is null, so the listener cannot use it; the id is
                    // ArrayAdapter's getItemId, which equals the position, e.g. the row at 3
                    // reports position 3 and id 3.
                    sRadioBtnClkLstner.onItemClick(null, v, position, getItemId(position));
                }
            }
        });

        return v;
    }

    public void setOnItemRadioBtnClickListener(AdapterView.OnItemClickListener btnClickListener)
    {
        this.sRadioBtnClkLstner = btnClickListener;
    }

    // a row is enabled only if its item is enabled
    @Override
    public boolean isEnabled(int position) {
        return Objects.requireNonNull(this.getItem(position)).isEnabled();
    }

    // Caches the three child views of one inflated row, so rebinding does not search the layout
    // again.
    private static class ViewHolder
    {
        ImageView imgView;
        TextView label;
        RadioButton rdBtn;
    }
}
