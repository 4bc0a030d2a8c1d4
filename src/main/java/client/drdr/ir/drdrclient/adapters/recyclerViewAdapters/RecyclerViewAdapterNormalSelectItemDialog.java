/*
 * Lists selectable items inside a NormalSelectItemDialog and applies a tapped item to one of
 * several static selections, chosen by the status code given at construction. Status 1 sets
 * HomeFragment.selectedCity, 2 selectedProficiency, 3 selectedEducation, 4 selectedProvince and 5
 * IntroDoctorActivity.selectItem. For codes 1 to 4, an id of 0 stores null instead. For codes 1 to
 * 3, the constructor used decides the follow-up: with a FilterDialog the choice is written into
 * its label, and with a HomeFragment the doctor list is reloaded. Binding reads the same static
 * selections back to tick the current proficiency or education. Each handled tap dismisses the
 * dialog after 200 ms.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.enums.FontSize;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.activities.IntroDoctorActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.FilterDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.NormalSelectItemDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;
import client.drdr.ir.drdrclient.utils.TypefaceHelper;

import java.util.ArrayList;

public class RecyclerViewAdapterNormalSelectItemDialog extends RecyclerView.Adapter<RecyclerViewAdapterNormalSelectItemDialog.ViewHolder> {
    private ArrayList<SelectItem> itemsData;
    public Activity activity;
    private NormalSelectItemDialog normalSelectItemDialog;
    /**
     * When true the rows are placeholders: taps only shake the title, and binding colours it red.
     */
    private boolean empty;
    /**
     * Selects the click branch and the tick logic; a value outside 1 to 5 makes taps do nothing
     * and leaves the dialog open.
     */
    private int status;
    /**
     * Each constructor sets only one of filterDialog and homeFragment, leaving the other null.
     */
    private FilterDialog filterDialog;
    private HomeFragment homeFragment;

    public RecyclerViewAdapterNormalSelectItemDialog(FilterDialog filterDialog, ArrayList<SelectItem> itemsData, Activity activity, NormalSelectItemDialog normalSelectItemDialog, boolean empty, int status) {
        this.itemsData = itemsData;
        this.activity = activity;
        this.normalSelectItemDialog = normalSelectItemDialog;
        this.empty = empty;
        this.status = status;
        this.filterDialog = filterDialog;
    }

    /**
     * With this constructor, choices under status 1 to 3 reload the home doctor list instead of
     * writing into a filter dialog label.
     */
    public RecyclerViewAdapterNormalSelectItemDialog(HomeFragment homeFragment, ArrayList<SelectItem> itemsData, Activity activity, NormalSelectItemDialog normalSelectItemDialog, boolean empty, int status) {
        this.itemsData = itemsData;
        this.activity = activity;
        this.normalSelectItemDialog = normalSelectItemDialog;
        this.empty = empty;
        this.status = status;
        this.homeFragment = homeFragment;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout params declared on the item's root are not
        // applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_select_item_dialog, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.title_text.setText(itemsData.get(position).getTitle());

        // Created per bind on the binding thread's looper and used only to delay each dismiss by
        // 200 ms.
        final Handler handler = new Handler();

        holder.item_card.setOnClickListener(v -> {
            if (empty) {
                Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                holder.title_text.startAnimation(shake);
            } else {
                switch (status) {
                    case 1:
                        // An id of 0 stores null instead of the item; with a FilterDialog, that
                        // row's title still fills the label.
                        if (itemsData.get(position).getId() == 0) {
                            HomeFragment.selectedCity = null;
                        } else {
                            HomeFragment.selectedCity = itemsData.get(position);
                        }

                        if (filterDialog != null) {
                            ((TextView) filterDialog.findViewById(R.id.text11)).setText(itemsData.get(position).getTitle());
                        } else if (homeFragment != null) {
                            homeFragment.getDoctorsListLazy();
                        }

                        handler.postDelayed(() -> normalSelectItemDialog.dismiss(), 200);
                        break;
                    case 2:
                        // Besides the selection, this case keeps FilterDialog.proficiencyFilter in
                        // step, false for id 0 and true otherwise, and refreshes the dialog when
                        // one is attached.
                        if (itemsData.get(position).getId() == 0) {
                            HomeFragment.selectedProficiency = null;
                            FilterDialog.proficiencyFilter = false;
                            if (filterDialog != null) {
                                filterDialog.refreshFilters();
                            }
                        } else {
                            FilterDialog.proficiencyFilter = true;
                            if (filterDialog != null) {
                                filterDialog.refreshFilters();
                            }
                            HomeFragment.selectedProficiency = itemsData.get(position);
                        }

                        if (filterDialog != null) {
                            ((TextView) filterDialog.findViewById(R.id.text22)).setText(itemsData.get(position).getTitle());
                        } else if (homeFragment != null) {
                            homeFragment.getDoctorsListLazy();
                        }

                        handler.postDelayed(() -> normalSelectItemDialog.dismiss(), 200);
                        break;
                    case 3:
                        // Mirrors case 2: educationFilter follows whether the id is non-zero.
                        if (itemsData.get(position).getId() == 0) {
                            HomeFragment.selectedEducation = null;
                            FilterDialog.educationFilter = false;
                            if (filterDialog != null) {
                                filterDialog.refreshFilters();
                            }
                        } else {
                            FilterDialog.educationFilter = true;
                            if (filterDialog != null) {
                                filterDialog.refreshFilters();
                            }
                            HomeFragment.selectedEducation = itemsData.get(position);
                        }

                        if (filterDialog != null) {
                            ((TextView) filterDialog.findViewById(R.id.text33)).setText(itemsData.get(position).getTitle());
                        } else if (homeFragment != null) {
                            homeFragment.getDoctorsListLazy();
                        }

                        handler.postDelayed(() -> normalSelectItemDialog.dismiss(), 200);
                        break;
                    case 4:
                        // The province case and case 5 only store the item; neither updates a
                        // label nor reloads a list.
                        if (itemsData.get(position).getId() == 0) {
                            HomeFragment.selectedProvince = null;
                        } else {
                            HomeFragment.selectedProvince = itemsData.get(position);
                        }

                        handler.postDelayed(() -> normalSelectItemDialog.dismiss(), 200);
                        break;
                    case 5:
                        // Stores the item even when its id is 0, unlike cases 1 to 4.
                        IntroDoctorActivity.selectItem = itemsData.get(position);

                        handler.postDelayed(() -> normalSelectItemDialog.dismiss(), 200);
                        break;
                }
            }
        });

        // Every branch below sets tick, colour and font together, so a recycled holder keeps none
        // of the previous row's look.
        TypefaceHelper typefaceHelper = new TypefaceHelper(activity);
        if (status == 2) {
            if (HomeFragment.selectedProficiency != null) {
                // Matches by id, not by reference, so a freshly loaded list still ticks the stored
                // item; with id 5 stored, only the row with id 5 is ticked.
                if (itemsData.get(position).getId() == HomeFragment.selectedProficiency.getId()) {
                    holder.tick.setVisibility(View.VISIBLE);
                    holder.title_text.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    holder.title_text.setTypeface(typefaceHelper.getFont(FontSize.Medium));
                } else {
                    holder.tick.setVisibility(View.GONE);
                    holder.title_text.setTextColor(activity.getResources().getColor(R.color.darkText));
                    holder.title_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
                }
            } else {
                holder.tick.setVisibility(View.GONE);
                holder.title_text.setTextColor(activity.getResources().getColor(R.color.darkText));
                holder.title_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
            }
        } else if (status == 3) {
            // Education follows the same rule as proficiency, using selectedEducation.
            if (HomeFragment.selectedEducation != null) {
                if (itemsData.get(position).getId() == HomeFragment.selectedEducation.getId()) {
                    holder.tick.setVisibility(View.VISIBLE);
                    holder.title_text.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                    holder.title_text.setTypeface(typefaceHelper.getFont(FontSize.Medium));
                } else {
                    holder.tick.setVisibility(View.GONE);
                    holder.title_text.setTextColor(activity.getResources().getColor(R.color.darkText));
                    holder.title_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
                }
            } else {
                holder.tick.setVisibility(View.GONE);
                holder.title_text.setTextColor(activity.getResources().getColor(R.color.darkText));
                holder.title_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
            }
        } else {
            // Status 1, 4 and 5 never show a tick, whatever is selected.
            holder.tick.setVisibility(View.GONE);
            holder.title_text.setTextColor(activity.getResources().getColor(R.color.darkText));
            holder.title_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
        }

        // Marks placeholder rows, after the colour above.
        if (empty) {
            holder.title_text.setTextColor(activity.getResources().getColor(R.color.red));
        }
    }

    /**
     * Caches the title, the tappable card and the tick image for a row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_text;
        RelativeLayout item_card;
        ImageView tick;

        ViewHolder(View itemView) {
            super(itemView);
            title_text = itemView.findViewById(R.id.title_text);
            item_card = itemView.findViewById(R.id.item_card);
            tick = itemView.findViewById(R.id.tick);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so no bind is attempted.
        if (itemsData != null) {
            return itemsData.size();
        } else {
            return 0;
        }
    }
}
