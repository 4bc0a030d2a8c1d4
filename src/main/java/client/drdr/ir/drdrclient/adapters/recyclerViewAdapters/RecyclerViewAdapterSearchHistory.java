/*
 * Shows the user's saved search queries in a RecyclerView, each row with the query, how long ago
 * it was searched and how many times. Tapping the row or its history icon runs that query again:
 * the query goes into HomeFragment.fullname and the search text box, is saved through
 * addSearchToDb, and getDoctorsListLazy is called on the home fragment. After that the keyboard is
 * hidden and the app returns to the Map or Home page, depending on the search fragment's entry
 * type. The close icon deletes the entry through the search fragment and then removes the row. The
 * list passed in is kept by reference, so removals here also change the caller's list.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.enums.FragmentsType;
import client.drdr.ir.drdrclient.models.SearchHistory;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class RecyclerViewAdapterSearchHistory extends RecyclerView.Adapter<RecyclerViewAdapterSearchHistory.ViewHolder> {

    public MainActivity activity;
    private List<SearchHistory> itemsData;

    public RecyclerViewAdapterSearchHistory(List<SearchHistory> itemsData, MainActivity activity) {
        this.itemsData = itemsData;
        this.activity = activity;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means the layout_* attributes on the item layout's root are
        // not applied against the RecyclerView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_search_history, null);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, @SuppressLint("RecyclerView") final int position) {


        String date = "";
        // A date of 0 is skipped, so the age part stays empty. Any other value is compared with
        // the current time, and the result is shown in a single unit.
        if (itemsData.get(position).getDate() != 0) {
            long diff = System.currentTimeMillis() - itemsData.get(position).getDate();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            // The unit is picked from the elapsed seconds. For example, a diff of 90000 ms is 90
            // s, which is 60 or more but under 3600, so it shows as 1 minute. A diff of 7200000 ms
            // is 7200 s, so it shows as 2 hours.
            if (seconds < 60)
                date = TimeUnit.MILLISECONDS.toSeconds(diff) + " ثانیه پیش";
            else if (seconds < 3600)
                date = TimeUnit.MILLISECONDS.toMinutes(diff) + " دقیقه پیش";
            else if (seconds < 86400)
                date = TimeUnit.MILLISECONDS.toHours(diff) + " ساعت پیش";
            else
                date = TimeUnit.MILLISECONDS.toDays(diff) + " روز پیش";
        }
        // The count is added whenever it is not 1. With no date and a count of 3, the text becomes
        // " ( 3 … )" with a leading space.
        if (itemsData.get(position).getCount() != 1)
            date += " ( " + itemsData.get(position).getCount() + " مرتبه )";

        holder.date.setText(date);
        holder.query.setText(itemsData.get(position).getQuery());

        // The entry is removed from the search fragment's storage first, and then from this
        // adapter's list so the row disappears.
        holder.close.setOnClickListener(v -> {
            activity.getSearchFragment().removeAQuery(itemsData.get(position));
            removeAt(position);
        });

        holder.history.setOnClickListener(v -> {

            // If Configs.netIsConnect reports no connection, the tap does nothing: the query is
            // not saved and no search starts.
            if (Configs.netIsConnect(activity, 1)) {
                // HomeFragment.fullname is static and is set before getDoctorsListLazy is called,
                // so the new query is already in place when loading starts.
                HomeFragment.fullname = itemsData.get(position).getQuery();
                activity.getSearchFragment().getSearch_text().setText(HomeFragment.fullname);
                activity.getSearchFragment().addSearchToDb(HomeFragment.fullname);
                activity.getHomeFragment().getDoctorsListLazy();
                Configs.hideSoftKeyboard(activity.getSearchFragment().getSearch_text(), activity);
                // Only the Map and Home entry types switch the visible page. Any other entry type
                // still starts the search but leaves the Search page showing.
                if (activity.getSearchFragment().getEnterType().getValue() == FragmentsType.Map.getValue()) {
                    activity.setLastPosition(FragmentsType.Map.getValue());
                    // Both the home and map fragments show their search layout, whichever page is
                    // being returned to.
                    activity.getHomeFragment().showSearchLayout();
                    activity.getMapFragment().showSearchLayout();
                    activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Map.getValue()), activity.getMainPageFragments().get(FragmentsType.Search.getValue()));
                } else if (activity.getSearchFragment().getEnterType().getValue() == FragmentsType.Home.getValue()) {
                    activity.setLastPosition(FragmentsType.Home.getValue());
                    activity.getHomeFragment().showSearchLayout();
                    activity.getMapFragment().showSearchLayout();
                    activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Home.getValue()), activity.getMainPageFragments().get(FragmentsType.Search.getValue()));
                }
            }
        });

        // Tapping anywhere on the row has the same effect as tapping the history icon.
        holder.click.setOnClickListener(v -> {

            if (Configs.netIsConnect(activity, 1)) {
                HomeFragment.fullname = itemsData.get(position).getQuery();
                activity.getSearchFragment().getSearch_text().setText(HomeFragment.fullname);
                activity.getSearchFragment().addSearchToDb(HomeFragment.fullname);
                activity.getHomeFragment().getDoctorsListLazy();
                Configs.hideSoftKeyboard(activity.getSearchFragment().getSearch_text(), activity);
                if (activity.getSearchFragment().getEnterType().getValue() == FragmentsType.Map.getValue()) {
                    activity.setLastPosition(FragmentsType.Map.getValue());
                    activity.getHomeFragment().showSearchLayout();
                    activity.getMapFragment().showSearchLayout();
                    activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Map.getValue()), activity.getMainPageFragments().get(FragmentsType.Search.getValue()));
                } else if (activity.getSearchFragment().getEnterType().getValue() == FragmentsType.Home.getValue()) {
                    activity.setLastPosition(FragmentsType.Home.getValue());
                    activity.getHomeFragment().showSearchLayout();
                    activity.getMapFragment().showSearchLayout();
                    activity.showHideFragment(activity.getMainPageFragments().get(FragmentsType.Home.getValue()), activity.getMainPageFragments().get(FragmentsType.Search.getValue()));
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }

    /**
     * The item is taken out of the list before notifyItemRemoved, so getItemCount already returns
     * the new size. notifyItemRangeChanged then rebinds the rows from this position on, so their
     * click listeners pick up their shifted positions.
     */
    private void removeAt(int position) {
        itemsData.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, itemsData.size());
        itemsData.size();
    }

    /**
     * The list is replaced without a notify call, so the caller must refresh the adapter before
     * the new rows appear.
     */
    public void setItemsData(List<SearchHistory> itemsData) {
        this.itemsData = itemsData;
    }

    /**
     * Holds the five views of a row, looked up once when the row is created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView query;
        TextView date;
        ImageView close;
        ImageView history;
        RelativeLayout click;

        ViewHolder(View itemView) {
            super(itemView);
            query = itemView.findViewById(R.id.query);
            date = itemView.findViewById(R.id.date);
            close = itemView.findViewById(R.id.close);
            history = itemView.findViewById(R.id.history);
            click = itemView.findViewById(R.id.click);
        }
    }
}
