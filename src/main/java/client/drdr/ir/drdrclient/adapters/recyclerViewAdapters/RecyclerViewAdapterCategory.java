/*
 * Binds each category to a row with a title and a remote icon, and lets a tap move the highlight
 * between rows and start a reload of the home list. The highlight state is shared through static
 * fields on HomeFragment. selectedCat picks the highlighted row on bind, and canLoadAgain blocks
 * new taps until it is set back to true. The adapter keeps its own lastViewHolder and lastPosition
 * so a tap can un-highlight the previous row directly, without a rebind. After a change it passes
 * the new position to the home and map fragments.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.enums.FontSize;
import client.drdr.ir.drdrclient.models.Category;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;
import client.drdr.ir.drdrclient.utils.TypefaceHelper;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RecyclerViewAdapterCategory extends RecyclerView.Adapter<RecyclerViewAdapterCategory.ViewHolder> {
    /**
     * Kept by reference from the constructor; the item count and each row's title and id are read
     * from it at bind and click time.
     */
    private ArrayList<Category> itemsData;
    /**
     * Position of the highlighted row; it stays 1 until a bind of the highlighted row or an
     * accepted tap sets it.
     */
    private int lastPosition = 1;
    /**
     * viewHolder is the most recently tapped row, exposed through getViewHolder; lastViewHolder is
     * the row currently drawn as highlighted.
     */
    private ViewHolder viewHolder, lastViewHolder;
    public MainActivity activity;

    public RecyclerViewAdapterCategory(ArrayList<Category> itemsData, MainActivity activity) {
        this.itemsData = itemsData;
        this.activity = activity;
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.title_text.setText(itemsData.get(position).getTitle());

        final TypefaceHelper typefaceHelper = new TypefaceHelper(activity);

        //select home category
        if (position == HomeFragment.selectedCat - 1) {
            // A row is highlighted when its position is one less than selectedCat, so with
            // selectedCat 3 the row at position 2 is highlighted.
            lastViewHolder = holder;
            lastPosition = position;
            holder.title_text.setTextColor(activity.getResources().getColor(R.color.white));
            holder.title_text.setTypeface(typefaceHelper.getFont(FontSize.Medium));
            holder.container.setBackgroundResource(R.drawable.cat_bg_2);
            // Highlighted rows load (position + 1).png and other rows load (position +
            // 1)_selected.png, both cropped to 100 by 100; position 2 here loads 3.png.
            Picasso.get()
                    .load("http://android.doctors-app.example/appAndroidlib/" + (position + 1) + ".png")
                    .centerCrop()
                    .resize(100, 100)
                    .into(holder.icon);
        } else {
            holder.title_text.setTextColor(activity.getResources().getColor(R.color.cat2Text));
            holder.title_text.setTypeface(typefaceHelper.getFont(FontSize.Light));
            holder.container.setBackgroundResource(R.drawable.cat_bg_1);
            // Both branches set colour, font, background and icon, so a recycled holder keeps
            // nothing from its previous row.
            Picasso.get()
                    .load("http://android.doctors-app.example/appAndroidlib/" + (position + 1) + "_selected" + ".png")
                    .centerCrop()
                    .resize(100, 100)
                    .into(holder.icon);
        }

        // The listener captures the bind-time position and holder; with no network connection the
        // tap is dropped before any state changes.
        holder.itemView.setOnClickListener(v -> {
            if (!Configs.netIsConnect(activity, 1)) {
                return;
            }

            if (HomeFragment.canLoadAgain) {
                // Cleared first, so a second tap while the gate is closed only shows the toast; in
                // this class it is reopened only when the same row is tapped again.
                HomeFragment.canLoadAgain = false;
                viewHolder = holder;
                holder.title_text.setTextColor(activity.getResources().getColor(R.color.white));
                holder.title_text.setTypeface(typefaceHelper.getFont(FontSize.Medium));
                holder.container.setBackgroundResource(R.drawable.cat_bg_2);
                // Requires lastViewHolder to have been set by binding the highlighted row. A holder
                // since rebound to another row is left to its own bind.
                boolean lastShown = lastViewHolder.getLayoutPosition() == lastPosition;
                if (lastShown)
                    Picasso.get()
                            .load("http://android.doctors-app.example/appAndroidlib/" + (lastPosition + 1) + "_selected" + ".png")
                            .centerCrop()
                            .resize(100, 100)
                            .into(lastViewHolder.icon);
                Picasso.get()
                        .load("http://android.doctors-app.example/appAndroidlib/" + (position + 1) + ".png")
                        .centerCrop()
                        .resize(100, 100)
                        .into(holder.icon);

                // selectedCat stores the item id, while binding compares it with position + 1, so
                // the highlight survives a rebind only when ids follow list order; id 4 at
                // position 3 matches.
                if (lastPosition != position) {
                    HomeFragment.lastSelectedCat = HomeFragment.selectedCat;
                    HomeFragment.selectedCat = itemsData.get(position).getId();

                    // Starts the home list reload once selectedCat already holds the tapped item's
                    // id.
                    activity.getHomeFragment().getDoctorsListLazy();

                    if (lastShown) {
                        lastViewHolder.title_text.setTextColor(activity.getResources().getColor(R.color.cat2Text));
                        lastViewHolder.title_text.setTypeface(typefaceHelper.getFont(FontSize.Light));
                        lastViewHolder.container.setBackgroundResource(R.drawable.cat_bg_1);
                    }

                    // The tapped row becomes the one to un-highlight on the next accepted tap.
                    lastViewHolder = holder;
                    lastPosition = position;
                    activity.getHomeFragment().changeCatPosition(position);
                    activity.getMapFragment().changeCatPosition(position);
                } else {
                    // Tapping the row that is already highlighted starts no reload, so the gate is
                    // reopened here.
                    HomeFragment.canLoadAgain = true;
                }


                // The animation and the 20 ms vibration run for every accepted tap, whether or not
                // the selection changed.
                holder.container.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.cat_anim));

                Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(20);
                }
            } else {
                // Reached while canLoadAgain is false, that is, while the gate closed by an
                // earlier tap is still shut.
                Configs.showToast("لطفا کمی صبر کنید...", activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        return itemsData.size();
    }

    /**
     * Returns null until the first accepted tap.
     */
    public ViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Caches the title, icon and background container views, looked up once per inflated row.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title_text;
        public ImageView icon;
        LinearLayout container;

        public ViewHolder(View itemView) {
            super(itemView);
            title_text = itemView.findViewById(R.id.title_text);
            icon = itemView.findViewById(R.id.icon);
            container = itemView.findViewById(R.id.ll);
        }
    }
}
