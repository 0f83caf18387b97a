/*
 * Abstract adapter for a checkbox list of items keyed by an int BCID. Subclasses fill Items in
 * loadItems, which the constructor calls, and supply each row's checkbox text through
 * getDisplayText. Each bound row copies its item's checked state into the checkbox and writes
 * clicks back into the item, so the selection lives in Items rather than in the views.
 * ChangeStateAll and selectedIds set or read that state. Sorting by BCID or description reorders
 * Items in place, and only when the sort column or direction actually changes.
 */
package elmeto.co.uk.croppicker.listviewadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import elmeto.co.uk.croppicker.DatabaseHelper;
import elmeto.co.uk.croppicker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class SelectWorkersAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Row position equals index in this list; sorting reorders it, so indexes held from before a
     * sort point at different items afterwards.
     */
    public ArrayList<TSelectionItem> Items = null;

    private LayoutInflater inflater;
    private DatabaseHelper dbHelper;

    /**
     * The defaults describe ascending BCID order, but commitSort only runs when a setter changes a
     * value, so until then Items keeps the order loadItems gave it.
     */
    private swaSortDirection sortDirection = swaSortDirection.SWA_SORT_ASCENDING;
    private swaSortColumn sortColumn = swaSortColumn.SWA_SORT_BCID;

    private TViewHolder viewHolder;

    public enum swaSortColumn {
        SWA_SORT_BCID,
        SWA_SORT_DESCRIPTION
    }

    public enum swaSortDirection {
        SWA_SORT_ASCENDING,
        SWA_SORT_DESCENDING
    }

    private class TViewHolder {
        TextView lblBCID;
        CheckBox chkWorker;
    }

    public class TSelectionItem {

        /**
         * -1 marks an item whose BCID was never set; findItemId also uses -1 to mean not found.
         */
        private int BCID = -1;
        private String Description = "";
        private String ClockedOn = "";

        private boolean Checked = false;

        /**
         * New items always start unchecked with an empty ClockedOn value.
         */
        public TSelectionItem(int argBCID, String argDescription) {
            setBCID(argBCID);
            setDescription(argDescription);
            setChecked(false);
            setClockedOn("");
        }

        public int getBCID() {
            return BCID;
        }

        public void setBCID(int argBCID) {
            this.BCID = argBCID;
        }

        public String getDescription() {
            return Description;
        }

        public void setDescription(String argDescription) {
            this.Description = argDescription;
        }

        public boolean isChecked() {
            return Checked;
        }

        public void setChecked(boolean argChecked) {
            this.Checked = argChecked;
        }

        public String getClockedOn() {
            return ClockedOn;
        }

        public void setClockedOn(String argClockedOn) {
            this.ClockedOn = argClockedOn;
        }

    }


    /**
     * Items is created before loadItems runs so the subclass implementation has a list to add to.
     */
    public SelectWorkersAdapter(Context context, LayoutInflater inflater, DatabaseHelper dbHelper) {
        super();
        Items = new ArrayList<TSelectionItem>();
        this.mContext = context;
        this.inflater = inflater;
        this.dbHelper = dbHelper;
        loadItems(dbHelper);
    }

    /**
     * Linear search that returns the list index of the first item with this BCID, not the BCID
     * itself, or -1 when none matches; with duplicate BCIDs only the first is found.
     */
    public int findItemId(int argBCID) {
        int result = -1;
        for (int index = 0; index < Items.size(); index++) {
            if (argBCID == Items.get(index).BCID) {
                result = index;
                break;
            }
        }
        return result;
    }

    public abstract void loadItems(DatabaseHelper dbHelper);

    /**
     * Receives the row position, i.e. an index into Items, and its result becomes the checkbox
     * label.
     */
    public abstract String getDisplayText(int ItemIndex);


    public ArrayList<TSelectionItem> getData() {

        return Items;
    }

    @Override
    public int getCount() {

        return Items.size();
    }

    @Override
    public TSelectionItem getItem(int position) {

        return Items.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Reports the item's BCID as the row id rather than its position.
        return Items.get(position).getBCID();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflate only when no recycled row is offered; the holder kept in the tag avoids repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.selectworkersrowlayout, null);
            viewHolder = new TViewHolder();

            viewHolder.lblBCID = (TextView) convertView.findViewById(R.id.lblBCID);
            viewHolder.chkWorker = (CheckBox) convertView.findViewById(R.id.chkWorker);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (TViewHolder) convertView.getTag();
        }

        viewHolder.chkWorker.setText(getDisplayText(position));
        viewHolder.lblBCID.setText(String.valueOf(Items.get(position).getBCID()));
        // Programmatic setChecked does not fire the OnClickListener, so restoring the state here
        // leaves the model unchanged.
        viewHolder.chkWorker.setChecked(Items.get(position).isChecked());

        // The listener is replaced on each bind, so a recycled checkbox updates the item now at
        // this position rather than the one it showed earlier.
        viewHolder.chkWorker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // By the time onClick runs the click has already toggled the box, so its new state
                // is copied into the item.
                if (((CheckBox) v).isChecked()) {
                    Items.get(position).setChecked(true);
                } else {
                    Items.get(position).setChecked(false);
                }
            }
        });

        return convertView;
    }


    public swaSortDirection getSortDirection() {
        return sortDirection;
    }

    public void setSortDirection(swaSortDirection argSortDirection) {

        // Setting the current direction again is a no-op and does not re-sort.
        if (sortDirection != argSortDirection) {
            sortDirection = argSortDirection;

            commitSort();
        }
    }

    public swaSortColumn getSortColumn() {
        return sortColumn;
    }

    public void setSortColumn(swaSortColumn argSortColumn) {

        if (sortColumn != argSortColumn) {
            // Switching column always restarts at ascending, e.g. descending BCID followed by a
            // switch to description gives ascending description.
            sortDirection = swaSortDirection.SWA_SORT_ASCENDING; //reset default sort direction
            sortColumn = argSortColumn;

            commitSort();
        }
    }

    /**
     * Sorts Items in place with a comparator chosen by column; the direction is read inside the
     * comparator on every comparison.
     */
    private void commitSort() {

        if (sortColumn == swaSortColumn.SWA_SORT_BCID) {
            Collections.sort(Items, new Comparator<TSelectionItem>() {
                @Override
                public int compare(TSelectionItem x, TSelectionItem y) {

                    if (sortDirection == swaSortDirection.SWA_SORT_ASCENDING) {
                        // Subtraction gives the order, e.g. BCIDs 5 and 12 yield -7, so 5 sorts
                        // first ascending and last descending.
                        return (x.BCID - y.BCID);
                    } else {
                        return (y.BCID - x.BCID);
                    }

                }
            });

        } else {//SWA_SORT_DESCRIPTION
            Collections.sort(Items, new Comparator<TSelectionItem>() {
                @Override
                public int compare(TSelectionItem x, TSelectionItem y) {

                    if (sortDirection == swaSortDirection.SWA_SORT_ASCENDING) {
                        // Case is ignored, so "apple" sorts before "Banana" when ascending.
                        return (x.Description.compareToIgnoreCase(y.Description));
                    } else {
                        return (y.Description.compareToIgnoreCase(x.Description));
                    }
                }
            });
        }
    }

    /**
     * Sets every item to the given state; rows show it the next time they are bound.
     */
    public void ChangeStateAll(boolean argState) {


        for (TSelectionItem item : Items) {
            item.setChecked(argState);
        }

    }

    /**
     * Joins the BCIDs of checked items in current list order, e.g. checked items 3 and 7 give
     * "3;7"; with nothing checked the result is the empty string.
     */
    public String selectedIds() { //return ids selected separated by ';'

        String result = "";
        for (TSelectionItem item : Items) {
            if (item.isChecked() == true) {
                // The first checked item starts the string without a leading separator; every
                // later one is prefixed with ';'.
                if (result.toString().equalsIgnoreCase("")) {
                    result = String.valueOf(item.getBCID());
                } else {
                    result = result + ";" + String.valueOf(item.getBCID());
                }
            }
        }
        return result;
    }


}
