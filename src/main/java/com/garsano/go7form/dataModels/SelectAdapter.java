/*
 * Feeds a ListView with radio-button rows built from itemList entries, allowing one choice, and
 * lets the user narrow them by text. allItems is the full list and items is the one shown. They
 * start as the same list, and the filter replaces items with a matching subset. A click selects by
 * the item's getPosition value, which setSelectedIndex uses as an index into allItems. The choice
 * therefore holds across filtering and is read back through getItemChecked.
 */
package com.garsano.go7form.dataModels;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garsano.go7form.R;

import java.util.ArrayList;
import java.util.List;

public class SelectAdapter extends BaseAdapter implements Filterable {
    private Context mContext;
    private List<itemList> items;
    private List<itemList> allItems;
    boolean[] itemChecked;
    private customFilter filter;
    private final String Tag = "MULTISELECTADAPTER";
    /**
     * Stays -1 until setSelectedIndex is called; setItemChecked does not change it.
     */
    int selectedIndex = -1;

    public SelectAdapter(Context c, List<itemList> items) {
        mContext = c;
        this.items = items;
        this.allItems = items;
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

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        return getCustomView(position, convertView, parent);

    }

    public View getCustomView(final int position, View convertView, ViewGroup parent) {
        Log.d("Entro a Holder", "getview");
        final Holder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.row_selectautocompletar, parent, false);
            holder = new Holder();

            holder.Cabecera = (TextView) convertView.findViewById(R.id.nombre);
            holder.select = (RadioButton) convertView.findViewById(R.id.radio);

            convertView.setTag(holder);

        } else {
            holder = (Holder) convertView.getTag();
        }

        if (!items.isEmpty()) {

            holder.Cabecera.setText(items.get(position).getNombre());
            // Reset from the item on each bind, so a recycled row does not show the previous
            // item's choice.
            holder.select.setChecked(items.get(position).isCheck());

            // solo para cheked
            holder.select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Uses the item's getPosition, not the row position, because after filtering
                    // row 0 may show a later entry of allItems.
                    setSelectedIndex(items.get(position).getPosition());

                }
            });
        }

        return convertView;
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {


        return getCustomView(position, convertView, parent);
    }

    /**
     * Checks only allItems entry ind, clears all others, then refreshes the rows. Example: with
     * three items, 1 gives the flags false, true, false and selectedIndex 1. An index outside the
     * list, such as -1, clears every entry and is still stored.
     */
    public void setSelectedIndex(int ind) {

        for (int i = 0; i < allItems.size(); i++) {
            if (ind == i) {
                allItems.get(i).setCheck(true);
            } else {
                allItems.get(i).setCheck(false);
            }

        }

        selectedIndex = ind;

        notifyDataSetChanged();
    }

    public int getItemChecked() {


        return selectedIndex;
    }

    /**
     * Copies flag i onto allItems entry i, so the array must be no longer than allItems. Several
     * true flags check several rows at once, and selectedIndex keeps its old value. A null array
     * is ignored.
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
        public RadioButton select;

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
            // Lowercases the text and keeps entries whose lowercased toString contains it, so "Ra"
            // matches "Rango" and "Parra". An empty or null text returns allItems itself.
            if (constraint != null && constraint.toString().length() > 0) {

                List<itemList> filteredItems = new ArrayList<itemList>();
                List<itemList> lista = SelectAdapter.this.getListData();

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
                    result.values = SelectAdapter.this.getListData();
                    result.count = SelectAdapter.this.getListData().size();

                }
            }

            return result;
        }

        /**
         * Runs on the UI thread. The subset shares item objects with allItems, so selections
         * survive filtering. With no match it calls notifyDataSetInvalidated instead of
         * notifyDataSetChanged.
         */
        protected void publishResults(CharSequence contraint, FilterResults results) {

            Log.d("result", "" + results.values.getClass());

            List<itemList> values = (List<itemList>) results.values;
            SelectAdapter.this.items = values;

            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }

        }

    }
}
