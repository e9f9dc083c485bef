/*
 * Feeds a ListView with checkbox rows built from itemList entries and lets the user narrow them by
 * text. It keeps two lists: allItems is the full list and items is what is shown now. Both start
 * as the same list, and the filter swaps items for a matching subset. Ticking a row sets the
 * item's own check flag and the itemChecked array, which is indexed by the item's getPosition
 * value, so choices survive filtering.
 */
package com.garsano.go7form.dataModels;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.garsano.go7form.R;

import java.util.ArrayList;
import java.util.List;

public class MultiselectAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    private List<itemList> items;
    private List<itemList> allItems;
    /**
     * Sized once to the starting list length. Clicks write to it at each item's getPosition, so
     * those values must lie between 0 and that length minus one.
     */
    boolean[] itemChecked;
    private customFilter filter;
    private final String Tag = "MULTISELECTADAPTER";

    public MultiselectAdapter(Context c, List<itemList> items) {
        mContext = c;
        this.items = items;
        this.allItems = items;
        // Builds the filter now, so getFilter returns this same instance from then on.
        itemChecked = new boolean[items.size()];
        getFilter();

    }

    public List<itemList> getListData() {
        return allItems;
    }

    public int getCount() {

        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is the row's place in the current, possibly filtered list, so it changes when the
     * filter does.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);

    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        Log.d("Entro a Holder", "getview");
        final Holder holder;
        // A recycled row keeps its Holder in the view tag, which avoids calling findViewById
        // again.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_autocompletar, parent, false);
            holder = new Holder();

            holder.Cabecera = (TextView) convertView.findViewById(R.id.nombre);
            holder.select = (CheckBox) convertView.findViewById(R.id.radio);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        if (!items.isEmpty()) {

            holder.Cabecera.setText(items.get(position).getNombre());
            // The check box is reset from the item on every bind; otherwise a recycled row would
            // still show the previous item's state.
            holder.select.setChecked(items.get(position).isCheck());

            // solo para cheked
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (holder.select.isChecked()) {

                        items.get(position).setCheck(true);
                        itemChecked[items.get(position).getPosition()] = true;

                    } else {
                        items.get(position).setCheck(false);
                        itemChecked[items.get(position).getPosition()] = false;
                    }

                }
            });
        }

        return convertView;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {


        return getCustomView(position, convertView, parent);
    }

    public boolean[] getItemChecked() {
        return itemChecked;
    }

    /**
     * Copies flag i onto allItems entry i, so the array must be no longer than allItems. This
     * matches the click path only when each item's getPosition equals its index in allItems. A
     * null array is ignored.
     */
    public void setItemChecked(boolean[] itemChecked) {
        if (itemChecked != null) {
            this.itemChecked = itemChecked;

            for (int i = 0; i < itemChecked.length; i++) {
                this.allItems.get(i).setCheck(itemChecked[i]);
            }
            notifyDataSetChanged();

        }

    }

    public class Holder {
        public TextView Cabecera;
        public CheckBox select;

    }

    @Override
    public Filter getFilter() {

        if (filter == null) {
            filter = new customFilter();

        }

        return filter;
    }

    private class customFilter extends Filter {
        protected FilterResults performFiltering(CharSequence constraint) {

            if (constraint != null) constraint = constraint.toString().toLowerCase();

            FilterResults result = new FilterResults();
            // Example: if the entries' toString texts are Mango, Lima and Pera, typing "Ma"
            // becomes "ma" and keeps Mango and Lima, count 2. An empty or null text returns
            // allItems itself.
            if (constraint != null && constraint.toString().length() > 0) {

                List<itemList> filteredItems = new ArrayList<itemList>();
                List<itemList> lista = MultiselectAdapter.this.getListData();

                if (lista.isEmpty()) {
                    Log.v("filtro", "vacio");
                }

                for (itemList item : lista) {
                    if (item.toString().toLowerCase().contains(constraint)) {
                        filteredItems.add(item);
                    }
                }

                result.count = filteredItems.size();
                result.values = filteredItems;

            } else {
                synchronized (this) {
                    result.values = MultiselectAdapter.this.getListData();
                    result.count = MultiselectAdapter.this.getListData().size();

                }
            }

            return result;
        }

        /**
         * Runs on the UI thread after performFiltering. The subset holds the same item objects as
         * allItems, so checks made while filtered stay on the full list. With zero matches it
         * calls notifyDataSetInvalidated instead of notifyDataSetChanged.
         */
        protected void publishResults(CharSequence contraint, FilterResults results) {

            Log.d("result", "" + results.values.getClass());

            List<itemList> values = (List<itemList>) results.values;
            MultiselectAdapter.this.items = values;

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

    }
}
