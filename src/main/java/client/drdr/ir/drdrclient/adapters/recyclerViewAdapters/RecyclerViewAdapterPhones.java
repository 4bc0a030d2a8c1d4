/*
 * Shows each phone string in a row and opens the dialer with it when the row is tapped. The one
 * placeholder text matched in the switch is shown but ignored on tap. Any other value becomes a
 * tel URI for ACTION_DIAL, which fills in the dialer without placing the call.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.models.Phone;

import java.util.ArrayList;

public class RecyclerViewAdapterPhones extends RecyclerView.Adapter<RecyclerViewAdapterPhones.ViewHolder> {
    private ArrayList<Phone> itemsData;
    public Activity activity;

    public RecyclerViewAdapterPhones(ArrayList<Phone> itemsData, Activity activity) {
        this.itemsData = itemsData;
        this.activity = activity;
    }

    @Override
    @SuppressLint("InflateParams")
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout params on the row's root are dropped.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_phone, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.phone_text.setText(itemsData.get(position).getPhone());

        // The listener reads the list at the bind-time position each time it fires.
        holder.month_layout.setOnClickListener(v -> {
            switch (itemsData.get(position).getPhone()) {
                case "هنوز تلفنی ثبت نشده": {
                    break;
                }
                default: {
                    // Failures such as no activity handling ACTION_DIAL are printed, and the tap
                    // is otherwise ignored.
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", itemsData.get(position).getPhone(), null));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView phone_text;
        RelativeLayout month_layout;

        ViewHolder(View v) {
            super(v);

            phone_text = v.findViewById(R.id.phone_text);
            month_layout = v.findViewById(R.id.month_layout);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size directly, so the list passed to the constructor must not be null.
        return itemsData.size();
    }
}
