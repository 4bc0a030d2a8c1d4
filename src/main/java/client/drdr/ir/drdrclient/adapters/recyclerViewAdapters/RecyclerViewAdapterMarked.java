/*
 * Binds a list of bookmarked providers (doctors and other medical centres) into cards, and removes
 * a bookmark on the server when its button is tapped. onBindViewHolder first fills the name,
 * subtitle, picture and approval icon from each Doctor. It then rebuilds most of the row in one of
 * two ways, depending on the static HomeFragment.selectedCat: appointment details for category 1,
 * a phone number for the others. Card and button taps open DoctorProfileActivity. The bookmark tap
 * calls deleteFromBookmark, whose server response removes the row through removeAt and also
 * updates the static MainActivity.bookmarks list. All rows share one clickFlag, so a tap anywhere
 * briefly blocks every other tap.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.configs.Configs;
import client.drdr.ir.drdrclient.controllers.AppController;
import client.drdr.ir.drdrclient.controllers.ErrorHandler;
import client.drdr.ir.drdrclient.controllers.MosiReq;
import client.drdr.ir.drdrclient.models.Doctor;
import client.drdr.ir.drdrclient.ui.activities.DoctorProfileActivity;
import client.drdr.ir.drdrclient.ui.activities.MainActivity;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;
import client.drdr.ir.drdrclient.utils.view.StateButton;

import com.android.volley.Request;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Adapter over a caller-supplied list of Doctor objects. It reads static state from MainActivity
 * (cats, bookmarks) and HomeFragment (selectedCat) on every bind, so those must be populated
 * before rows are bound.
 */
public class RecyclerViewAdapterMarked extends RecyclerView.Adapter<RecyclerViewAdapterMarked.ViewHolder> {
    /**
     * The caller's own list, stored without copying. removeAt mutates it directly, so the caller
     * sees each deletion.
     */
    private ArrayList<Doctor> itemsData;
    /**
     * Null until the first onCreateViewHolder call assigns it. Clicks and deleteFromBookmark rely
     * on it being set by then, which holds because a row must exist to be tapped.
     */
    public Context context;
    /**
     * Highest adapter position animated so far by setAnimation. Starting at -1 lets position 0
     * animate on its first bind.
     */
    private int lastPosition = -1;
    /**
     * Debounce gate shared by every row and every button in this adapter. While it is false, all
     * taps are ignored until the one-second Handler callback sets it back to true.
     */
    private boolean clickFlag = true;

    /**
     * Used to start activities with scene transitions, to read colours, and to leave the screen
     * when the last bookmark is removed. It must be an Activity, not just a Context, for the
     * transition options.
     */
    public Activity activity;

    /**
     * Keeps references to both arguments. No copy is made and nothing is bound until RecyclerView
     * requests views.
     */
    public RecyclerViewAdapterMarked(ArrayList<Doctor> itemsData, Activity activity) {
        this.itemsData = itemsData;
        this.activity = activity;
    }

    /**
     * Inflates one card layout per holder. It also records the parent's context for later use by
     * click handlers and the request queue.
     */
    @NonNull
    @Override
    public RecyclerViewAdapterMarked.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_marked, null);
        RecyclerViewAdapterMarked.ViewHolder vh = new RecyclerViewAdapterMarked.ViewHolder(v);
        // Assigned on every holder creation. The value is the same parent context each time, so
        // later rows simply overwrite it with an equal reference.
        context = parent.getContext();
        return vh;
    }

    /**
     * Fills one row in two passes. The first pass sets the title, subtitle, placeholder and
     * card/bookmark listeners from the item's own type_of_activity. The second pass, chosen by
     * HomeFragment.selectedCat, overwrites many of those views and listeners. Every view is set on
     * each bind because holders are recycled and would otherwise keep the previous row's values.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final RecyclerViewAdapterMarked.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        int imageId;
        // type_of_activity 1 is the doctor-style layout. Only that type gets the prefix before the
        // name, and only when is_doctor is 1.
        if (itemsData.get(position).getType_of_activity() == 1) {
            if (itemsData.get(position).getIs_doctor() == 1) {
                holder.title_text.setText("دکتر " + itemsData.get(position).getFirst_name() + " " + itemsData.get(position).getLast_name());
            } else {
                holder.title_text.setText(itemsData.get(position).getFirst_name() + " " + itemsData.get(position).getLast_name());
            }
            holder.discription_text.setText(itemsData.get(position).getEducation() + " " + itemsData.get(position).getProficiency());
            String description = itemsData.get(position).getProficiency_description();
            // A description replaces the education/proficiency line only when it is non-null, is
            // not the literal text "null", and has at least 2 characters. For example, "A" is
            // ignored and "AB" is used.
            if (description != null && !description.equals("null") && description.length() >= 2) {
                holder.discription_text.setText(description);
            }
        } else {
            String title = itemsData.get(position).getFirst_name() + " " + itemsData.get(position).getLast_name();
            // Names of 25 or more characters are cut to their first 25 characters plus "...". A
            // 30-character name therefore shows as 28 characters.
            if (title.length() >= 25) {
                title = title.substring(0, 25) + "...";
            }
            holder.title_text.setText(title);
            // The category list is indexed from zero while type_of_activity starts at 1. Type 2
            // reads entry 1, type 6 reads entry 5.
            String subtitle = "مراکز پزشکی : " + MainActivity.cats.getCategory().get(itemsData.get(position).getType_of_activity() - 1).getTitle();
            holder.discription_text.setText(subtitle);
            String description = itemsData.get(position).getProficiency_description();
            if (description != null && !description.equals("null") && description.length() >= 2) {
                holder.discription_text.setText(description);
            }
        }
        // Chooses the placeholder drawable. For type 1 doctors, gender 0 gives p1_1 and any other
        // gender gives p1_0. Non-doctors of type 1 get p1, types 2 to 6 map to p2 to p6, and any
        // other type falls back to p1.
        if (itemsData.get(position).getType_of_activity() == 1) {
            if (itemsData.get(position).getIs_doctor() == 1) {
                if (itemsData.get(position).getGender() == 0) {
                    imageId = R.drawable.p1_1;
                } else {
                    imageId = R.drawable.p1_0;
                }
            } else {
                imageId = R.drawable.p1;
            }
        } else if (itemsData.get(position).getType_of_activity() == 2) {
            imageId = R.drawable.p2;
        } else if (itemsData.get(position).getType_of_activity() == 3) {
            imageId = R.drawable.p3;
        } else if (itemsData.get(position).getType_of_activity() == 4) {
            imageId = R.drawable.p4;
        } else if (itemsData.get(position).getType_of_activity() == 5) {
            imageId = R.drawable.p5;
        } else if (itemsData.get(position).getType_of_activity() == 6) {
            imageId = R.drawable.p6;
        } else {
            imageId = R.drawable.p1;
        }
        // Loads the remote profile image into item_picture, showing the placeholder chosen above
        // while loading or if no image arrives.
        Picasso.get()
                .load(itemsData.get(position).getProfile_img())
                .placeholder(imageId)
                .into(holder.item_picture);

        // Opens the profile screen for this row. Nothing happens when Configs.netIsConnect reports
        // no connection.
        holder.item_card.setOnClickListener(v -> {
            if (!Configs.netIsConnect(activity, 1)) {
                return;
            }

            // Taking the flag before starting the activity stops a fast double tap from launching
            // two profile screens.
            if (clickFlag) {
                clickFlag = false;
                // ignore further clicks for one second
                new Handler().postDelayed(() -> clickFlag = true, 1000);

                // The whole Doctor object is passed under the key "Doctor", so Doctor must be
                // Parcelable or Serializable for this putExtra call to compile.
                Intent i = new Intent(context, DoctorProfileActivity.class);
                i.putExtra("Doctor", itemsData.get(position));
                // Scene transitions exist only from API 21. The shared-element animation pairs
                // views by the transition name set here. Older devices start the activity without
                // the animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.item_picture.setTransitionName("thumbnailTransition");
                    Pair<View, String> pair = Pair.create((View) holder.item_picture, holder.item_picture.getTransitionName());
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(activity, pair);
                    activity.startActivity(i, options.toBundle());
                } else {
                    activity.startActivity(i);
                }
            }
        });

        // Removes this row's bookmark. It is guarded by the same connectivity check and shared
        // debounce flag as the card tap.
        holder.bookmark.setOnClickListener(v -> {
            if (!Configs.netIsConnect(activity, 1)) {
                return;
            }

            if (clickFlag) {
                clickFlag = false;
                // ignore further clicks for one second
                new Handler().postDelayed(() -> clickFlag = true, 1000);

                deleteFromBookmark(itemsData.get(position), position);
            }
        });

// set ApproveIcon
        if (itemsData.get(position).getUser_status_id() <= 9) {
            // The approval icon shows for status ids up to 9. For example, 9 shows it and 10 hides
            // it.
            holder.approve_icon.setVisibility(View.VISIBLE);
        } else {
            holder.approve_icon.setVisibility(View.GONE);
        }

        // Category 1 shows appointment details: payment badge, first free appointment and a
        // two-style button. Every other category shows a phone number and a fixed outlined button.
        // The choice follows the currently selected category, not each item's type_of_activity.
        if (HomeFragment.selectedCat == 1) {

            // The payment badge appears only when payment is exactly the string "1". A null value
            // or any other value hides the badge and shows the divider in its place.
            if (itemsData.get(position).getPayment() != null) {
                if (itemsData.get(position).getPayment().equals("1")) {
                    holder.payment_layout.setVisibility(View.VISIBLE);
                    holder.divider_plus.setVisibility(View.GONE);
                } else {
                    holder.payment_layout.setVisibility(View.GONE);
                    holder.divider_plus.setVisibility(View.VISIBLE);
                }
            } else {
                holder.payment_layout.setVisibility(View.GONE);
                holder.divider_plus.setVisibility(View.VISIBLE);
            }

            // Rows whose DrIntro is 1 skip this block entirely and keep what the first pass bound,
            // including the earlier card listener.
            if (itemsData.get(position).getDrIntro() != 1) {
                holder.item_card.setVisibility(View.VISIBLE);

                // Status ids above 6 get the outlined green style with one label. Ids of 6 or
                // below get the filled green style with the other label. Both normal and pressed
                // states are set so that a recycled button never keeps the previous row's colours.
                if (itemsData.get(position).getUser_status_id() > 6) {
                    holder.get_turn_button.setNormalTextColor(activity.getResources().getColor(R.color.green));
                    holder.get_turn_button.setNormalStrokeColor(activity.getResources().getColor(R.color.green));
                    holder.get_turn_button.setNormalBackgroundColor(activity.getResources().getColor(R.color.white));
                    holder.get_turn_button.setNormalStrokeWidth(2);
                    holder.get_turn_button.setPressedTextColor(activity.getResources().getColor(R.color.white));
                    holder.get_turn_button.setPressedStrokeColor(activity.getResources().getColor(R.color.green));
                    holder.get_turn_button.setPressedBackgroundColor(activity.getResources().getColor(R.color.green));
                    holder.get_turn_button.setPressedStrokeWidth(2);
                    holder.get_turn_button.setText("مشاهده");
                } else {
                    holder.get_turn_button.setNormalTextColor(activity.getResources().getColor(R.color.white));
                    holder.get_turn_button.setNormalStrokeColor(activity.getResources().getColor(R.color.darkGreen));
                    holder.get_turn_button.setNormalBackgroundColor(activity.getResources().getColor(R.color.green1));
                    holder.get_turn_button.setNormalStrokeWidth(2);
                    holder.get_turn_button.setPressedTextColor(activity.getResources().getColor(R.color.white));
                    holder.get_turn_button.setPressedStrokeColor(activity.getResources().getColor(R.color.darkGreen));
                    holder.get_turn_button.setPressedBackgroundColor(activity.getResources().getColor(R.color.darkGreen));
                    holder.get_turn_button.setPressedStrokeWidth(2);
                    holder.get_turn_button.setText("دریافت نوبت");
                }

                // Rebuilds the title without truncation. The prefix is added only for is_doctor
                // values other than 0, which differs from the first pass, where only 1 adds it.
                if (itemsData.get(position).getIs_doctor() == 0) {
                    String docName = itemsData.get(position).getFirst_name() + " " + itemsData.get(position).getLast_name();
                    holder.title_text.setText(docName);
                } else {
                    String docName = "دکتر " + itemsData.get(position).getFirst_name() + " " + itemsData.get(position).getLast_name();
                    holder.title_text.setText(docName);
                }

                // A null firstEmptyTime and the literal string "null" lead to the same status
                // text. In both cases the wording and colour depend on whether the status id is at
                // most 9.
                if (itemsData.get(position).getFirstEmptyTime() != null) {
                    holder.first_empty_turn_text.setText("اولین نوبت :");
                    try {
                        // The server sends the text "null" rather than a missing field in this
                        // case, so the check is a string comparison.
                        if (itemsData.get(position).getFirstEmptyTime().equals("null")) {
                            holder.first_empty_turn_text.setText("");
                            if (itemsData.get(position).getUser_status_id() <= 9) {
                                holder.first_empty_turn_value_text.setText("تمام نوبت ها پر شده");
                                holder.first_empty_turn_value_text.setTextColor(activity.getResources().getColor(R.color.orange));
                                holder.first_empty_turn_value_text.setText("");
                            } else {
                                holder.first_empty_turn_value_text.setText("نوبت دهی هنوز فعال نیست");
                                holder.first_empty_turn_value_text.setTextColor(activity.getResources().getColor(R.color.textLight));
                            }

                        } else {
                            holder.first_empty_turn_text.setText("اولین نوبت :");
                            holder.first_empty_turn_value_text.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                            // Expects year/month/day separated by "/". Fewer than three parts
                            // throws inside the try, and the value text keeps whatever it held
                            // before.
                            String[] split = itemsData.get(position).getFirstEmptyTime().split("/");
                            // strip leading zeros from the day while keeping 10, 20 and 30 intact
                            split[2] = split[2].replace("10", "؟");
                            split[2] = split[2].replace("20", "!");
                            split[2] = split[2].replace("30", "#");
                            split[2] = split[2].replace("0", "");
                            split[2] = split[2].replace("؟", "10");
                            split[2] = split[2].replace("!", "20");
                            split[2] = split[2].replace("#", "30");
                            String value;


                            // Maps the two-digit month to its Persian calendar month name after
                            // the day number. An unpadded or unknown month such as "7" falls to
                            // the default and leaves only the year.
                            switch (split[1]) {
                                case "01":
                                    value = split[2] + " فروردین";
                                    break;
                                case "02":
                                    value = split[2] + " اردیبهشت";
                                    break;
                                case "03":
                                    value = split[2] + " خرداد";
                                    break;
                                case "04":
                                    value = split[2] + " تیر";
                                    break;
                                case "05":
                                    value = split[2] + " مرداد";
                                    break;
                                case "06":
                                    value = split[2] + " شهریور";
                                    break;
                                case "07":
                                    value = split[2] + " مهر";
                                    break;
                                case "08":
                                    value = split[2] + " آبان";
                                    break;
                                case "09":
                                    value = split[2] + " آذر";
                                    break;
                                case "10":
                                    value = split[2] + " دی";
                                    break;
                                case "11":
                                    value = split[2] + " بهمن";
                                    break;
                                case "12":
                                    value = split[2] + " اسفند";
                                    break;
                                default:
                                    value = "";
                            }

                            // The year keeps everything from its third character on, so a
                            // four-character year shows its last two characters. A year shorter
                            // than 2 characters throws and is caught below.
                            String displayedValue = value + " " + split[0].substring(2);
                            holder.first_empty_turn_value_text.setText(displayedValue);
                        }

                    } catch (Exception e) {
                        // Any parsing failure above only logs. The label has already been set, so
                        // the row still shows it.
                        e.printStackTrace();
                    }
                } else {
                    // No first-free-time value at all: the label is cleared and only the status
                    // message is shown.
                    holder.first_empty_turn_text.setText("");
                    if (itemsData.get(position).getUser_status_id() <= 9) {
                        holder.first_empty_turn_value_text.setText("تمام نوبت ها پر شده");
                        holder.first_empty_turn_value_text.setTextColor(activity.getResources().getColor(R.color.orange));
                        holder.first_empty_turn_value_text.setText("");
                    } else {
                        holder.first_empty_turn_value_text.setText("نوبت دهی هنوز فعال نیست");
                        holder.first_empty_turn_value_text.setTextColor(activity.getResources().getColor(R.color.textLight));
                    }
                }

                // Uses the same description rule as the first pass: non-null, not "null", and at
                // least 2 characters.
                String subtitle = itemsData.get(position).getEducation() + " " + itemsData.get(position).getProficiency();
                String description = itemsData.get(position).getProficiency_description();
                if (description != null && !description.equals("null") && description.length() >= 2) {
                    subtitle = description;
                }
                holder.discription_text.setText(subtitle);

                // Shows the raw count first. The formatted version below replaces it, so this only
                // matters if that code is skipped.
                if (itemsData.get(position).getNumber_visit() != null) {
                    holder.view_text.setText(itemsData.get(position).getNumber_visit());
                }

                // Only doctors get a gender-specific placeholder here. Non-doctors keep the
                // imageId chosen in the first pass.
                if (itemsData.get(position).getIs_doctor() == 1) {
                    if (itemsData.get(position).getGender() == 0) {
                        imageId = R.drawable.p1_1;
                    } else {
                        imageId = R.drawable.p1_0;
                    }
                }
                // icon and item_picture are the same view, so this 100×100 centre-cropped request
                // replaces the earlier load into that view.
                Picasso.get()
                        .load(itemsData.get(position).getProfile_img())
                        .resize(100, 100)
                        .centerCrop()
                        .placeholder(imageId)
                        .into(holder.icon);

                // Every occurrence of the text "null" is stripped from the stored address, and the
                // change is written back into the Doctor. What remains counts as missing when it
                // has 5 characters or fewer. For example, "null" becomes "" and shows the
                // placeholder text.
                if (itemsData.get(position).getAddress() != null) {
                    itemsData.get(position).setAddress(itemsData.get(position).getAddress().replace("null", ""));
                    holder.address_text.setText(itemsData.get(position).getAddress());
                    if (itemsData.get(position).getAddress().length() <= 5) {
                        holder.address_text.setText("هنوز آدرسی ثبت نشده");
                    }
                } else {
                    holder.address_text.setText("هنوز آدرسی ثبت نشده");
                }

                // Joins multi-line addresses into one line by turning each newline into a space.
                String address = holder.address_text.getText().toString().replace("\n", " ");
                holder.address_text.setText(address);

                String view = itemsData.get(position).getNumber_visit();
                // Integer division drops the remainder: 1,500,000 shows as "1 M" and 2,500 as "2
                // k".
                try {
                    // Thresholds are checked largest first, so 2,000,000 shows "2 M" rather than
                    // "2000 k". A null or non-numeric count throws NumberFormatException and is
                    // shown unchanged.
                    if (Integer.parseInt(itemsData.get(position).getNumber_visit()) >= 1000000) {
                        view = Integer.parseInt(itemsData.get(position).getNumber_visit()) / 1000000 + " M";
                    } else if (Integer.parseInt(itemsData.get(position).getNumber_visit()) >= 1000) {
                        view = Integer.parseInt(itemsData.get(position).getNumber_visit()) / 1000 + " k";
                    }
                } catch (NumberFormatException e) {
                    // view keeps the count as it came
                }
                holder.view_text.setText(view);

                // These two listeners replace the card listener set earlier in this method. Both
                // open the profile with the icon as the shared element.
                holder.item_card.setOnClickListener(v -> {
                    if (!Configs.netIsConnect(activity, 1)) {
                        return;
                    }

                    if (clickFlag) {
                        clickFlag = false;
                        // ignore further clicks for one second
                        new Handler().postDelayed(() -> clickFlag = true, 1000);

                        // A NullPointerException while building or starting the intent is logged
                        // and the tap is dropped. clickFlag still resets after one second.
                        try {
                            Intent in = new Intent(activity, DoctorProfileActivity.class);
                            in.putExtra("Doctor", itemsData.get(position));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                holder.icon.setTransitionName("thumbnailTransition");
                                Pair<View, String> pair = Pair.create((View) holder.icon, holder.icon.getTransitionName());
                                ActivityOptionsCompat options = ActivityOptionsCompat.
                                        makeSceneTransitionAnimation(activity, pair);
                                activity.startActivity(in, options.toBundle());
                            } else {
                                activity.startActivity(in);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The button goes to the same profile screen as the card, using the same debounce
                // and transition.
                holder.get_turn_button.setOnClickListener(v -> {
                    if (!Configs.netIsConnect(activity, 1)) {
                        return;
                    }

                    if (clickFlag) {
                        clickFlag = false;
                        // ignore further clicks for one second
                        new Handler().postDelayed(() -> clickFlag = true, 1000);

                        try {
                            Intent in = new Intent(activity, DoctorProfileActivity.class);
                            in.putExtra("Doctor", itemsData.get(position));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                holder.icon.setTransitionName("thumbnailTransition");
                                Pair<View, String> pair = Pair.create((View) holder.icon, holder.icon.getTransitionName());
                                ActivityOptionsCompat options = ActivityOptionsCompat.
                                        makeSceneTransitionAnimation(activity, pair);
                                activity.startActivity(in, options.toBundle());
                            } else {
                                activity.startActivity(in);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            // Non-appointment categories: the payment badge is hidden and the button always gets
            // the outlined green style. The first label is turned into a contact-number heading.
            holder.payment_layout.setVisibility(View.GONE);
            holder.get_turn_button.setNormalTextColor(activity.getResources().getColor(R.color.green));
            holder.get_turn_button.setNormalStrokeColor(activity.getResources().getColor(R.color.green));
            holder.get_turn_button.setNormalBackgroundColor(activity.getResources().getColor(R.color.white));
            holder.get_turn_button.setNormalStrokeWidth(2);
            holder.get_turn_button.setPressedTextColor(activity.getResources().getColor(R.color.white));
            holder.get_turn_button.setPressedStrokeColor(activity.getResources().getColor(R.color.green));
            holder.get_turn_button.setPressedBackgroundColor(activity.getResources().getColor(R.color.green));
            holder.get_turn_button.setPressedStrokeWidth(2);
            holder.get_turn_button.setText("مشاهده");
            holder.first_empty_turn_text.setText("شماره تماس :");

            // A phone number that is null, the text "null", or empty shows the not-registered
            // message instead.
            if (itemsData.get(position).getTel() != null) {
                if (!itemsData.get(position).getTel().equals("null") && !itemsData.get(position).getTel().equals("")) {
                    holder.first_empty_turn_value_text.setText(itemsData.get(position).getTel());
                } else {
                    holder.first_empty_turn_value_text.setText("ثبت نشده");
                }
            } else {
                holder.first_empty_turn_value_text.setText("ثبت نشده");
            }

            // As in category 1, rows with DrIntro equal to 1 keep the first-pass binding.
            if (itemsData.get(position).getDrIntro() != 1) {
                holder.item_card.setVisibility(View.VISIBLE);

                String docName = itemsData.get(position).getFirst_name() + " " + itemsData.get(position).getLast_name();
                holder.title_text.setText(docName);

                // The subtitle category comes from selectedCat minus one, not from the item's
                // type. A selectedCat of 3 therefore reads category entry 2 for every row.
                String subtitle = "مراکز پزشکی : " + MainActivity.cats.getCategory().get(HomeFragment.selectedCat - 1).getTitle();
                String description = itemsData.get(position).getProficiency_description();
                if (description != null && !description.equals("null") && description.length() >= 2) {
                    subtitle = description;
                }
                holder.discription_text.setText(subtitle);

                if (itemsData.get(position).getNumber_visit() != null) {
                    holder.view_text.setText(itemsData.get(position).getNumber_visit());
                }

                // The placeholder here also follows selectedCat, so all rows in this category
                // share one drawable. Values outside 2 to 6 fall back to p1.
                if (HomeFragment.selectedCat == 2) {
                    imageId = R.drawable.p2;
                } else if (HomeFragment.selectedCat == 3) {
                    imageId = R.drawable.p3;
                } else if (HomeFragment.selectedCat == 4) {
                    imageId = R.drawable.p4;
                } else if (HomeFragment.selectedCat == 5) {
                    imageId = R.drawable.p5;
                } else if (HomeFragment.selectedCat == 6) {
                    imageId = R.drawable.p6;
                } else {
                    imageId = R.drawable.p1;
                }

                // Same shared view as above, loaded at 128×128 with centre crop.
                Picasso.get()
                        .load(itemsData.get(position).getProfile_img())
                        .placeholder(imageId)
                        .centerCrop()
                        .resize(128, 128)
                        .into(holder.icon);

                if (itemsData.get(position).getAddress() != null) {
                    itemsData.get(position).setAddress(itemsData.get(position).getAddress().replace("null", ""));
                    holder.address_text.setText(itemsData.get(position).getAddress());
                    if (itemsData.get(position).getAddress().length() <= 5) {
                        holder.address_text.setText("هنوز آدرسی ثبت نشده");
                    }
                } else {
                    holder.address_text.setText("هنوز آدرسی ثبت نشده");
                }

                String address = holder.address_text.getText().toString().replace("\n", " ");
                holder.address_text.setText(address);

                String view = itemsData.get(position).getNumber_visit();
                try {
                    // This category has only the thousands step. 1,500,000 shows as "1500 k" and
                    // 999 stays "999".
                    if (Integer.parseInt(itemsData.get(position).getNumber_visit()) >= 1000) {
                        view = Integer.parseInt(itemsData.get(position).getNumber_visit()) / 1000 + " k";
                    }
                } catch (NumberFormatException e) {
                    // view keeps the count as it came
                }
                holder.view_text.setText(view);

                // Replaces the first-pass card listener for these rows as well. It behaves like
                // the category 1 handlers.
                holder.item_card.setOnClickListener(v -> {
                    if (!Configs.netIsConnect(activity, 1)) {
                        return;
                    }

                    if (clickFlag) {
                        clickFlag = false;
                        // ignore further clicks for one second
                        new Handler().postDelayed(() -> clickFlag = true, 1000);

                        try {
                            Intent in = new Intent(activity, DoctorProfileActivity.class);
                            in.putExtra("Doctor", itemsData.get(position));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                holder.icon.setTransitionName("thumbnailTransition");
                                Pair<View, String> pair = Pair.create((View) holder.icon, holder.icon.getTransitionName());
                                ActivityOptionsCompat options = ActivityOptionsCompat.
                                        makeSceneTransitionAnimation(activity, pair);
                                activity.startActivity(in, options.toBundle());
                            } else {
                                activity.startActivity(in);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The button opens the same profile screen as the card tap.
                holder.get_turn_button.setOnClickListener(v -> {
                    if (!Configs.netIsConnect(activity, 1)) {
                        return;
                    }

                    if (clickFlag) {
                        clickFlag = false;
                        // ignore further clicks for one second
                        new Handler().postDelayed(() -> clickFlag = true, 1000);

                        try {
                            Intent in = new Intent(activity, DoctorProfileActivity.class);
                            in.putExtra("Doctor", itemsData.get(position));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                holder.icon.setTransitionName("thumbnailTransition");
                                Pair<View, String> pair = Pair.create((View) holder.icon, holder.icon.getTransitionName());
                                ActivityOptionsCompat options = ActivityOptionsCompat.
                                        makeSceneTransitionAnimation(activity, pair);
                                activity.startActivity(in, options.toBundle());
                            } else {
                                activity.startActivity(in);
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Plays the entry animation only for positions beyond the furthest one animated so far.
     * Scrolling back up therefore does not replay it.
     */
    private void setAnimation(View viewToAnimate, int position) {
        // If the bound view wasn't previously displayed on screen, it's animated
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.enter_item_card);
            viewToAnimate.startAnimation(animation);
            lastPosition = position;
        }
    }

    /**
     * Reflects deletions immediately, because removeAt edits the same list this reads.
     */
    @Override
    public int getItemCount() {
        return itemsData.size();
    }

    /**
     * Caches the card's child views so that binds avoid repeated lookups. The lookups assume every
     * id exists in recycler_view_item_marked.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title_text;
        public CircleImageView item_picture;
        TextView discription_text;
        public RelativeLayout item_card;
        RelativeLayout share, bookmark;
        public CircleImageView icon;
        ImageView approve_icon;
        TextView view_text, address_text, first_empty_turn_text, first_empty_turn_value_text;
        StateButton get_turn_button;
        LinearLayout payment_layout;
        LinearLayout divider_plus;
        TextView payment_text;

        public ViewHolder(View itemView) {
            super(itemView);
            title_text = (TextView) itemView.findViewById(R.id.title_text);
            item_picture = (CircleImageView) itemView.findViewById(R.id.item_picture);
            discription_text = (TextView) itemView.findViewById(R.id.discription_text);
            item_card = (RelativeLayout) itemView.findViewById(R.id.item_card);
            share = (RelativeLayout) itemView.findViewById(R.id.share);
            bookmark = (RelativeLayout) itemView.findViewById(R.id.bookmark);

            // icon reads the same id as item_picture, so both fields refer to one CircleImageView,
            // and transitions started from either use that view.
            icon = (CircleImageView) itemView.findViewById(R.id.item_picture);
            approve_icon = (ImageView) itemView.findViewById(R.id.approve_icon);

            title_text = (TextView) itemView.findViewById(R.id.title_text);
            view_text = (TextView) itemView.findViewById(R.id.view_text);
            address_text = (TextView) itemView.findViewById(R.id.address_text);

            first_empty_turn_text = (TextView) itemView.findViewById(R.id.first_empty_turn_text);
            first_empty_turn_value_text = (TextView) itemView.findViewById(R.id.first_empty_turn_value_text);

            item_card = (RelativeLayout) itemView.findViewById(R.id.item_card);
            get_turn_button = (StateButton) itemView.findViewById(R.id.get_turn_button);
            payment_layout = (LinearLayout) itemView.findViewById(R.id.payment_layout);
            divider_plus = (LinearLayout) itemView.findViewById(R.id.divider_plus);
            payment_text = (TextView) itemView.findViewById(R.id.payment_text);
        }
    }

    /**
     * Finds the bookmark for this doctor in MainActivity.bookmarks and sends a DELETE request for
     * it. The local row and bookmark are removed only after the server answers successfully.
     * doctor.getId() must parse as an int, or this throws before any request is sent.
     */
    private void deleteFromBookmark(Doctor doctor, int position) {
        for (int i = 0; i < MainActivity.bookmarks.size(); i++) {
            // Matching compares the bookmark's doctor id with the doctor's string id parsed as an
            // int. The loop keeps scanning after a match, so each matching bookmark gets its own
            // request.
            if (MainActivity.bookmarks.get(i).getDoctor_id() == Integer.parseInt(doctor.getId())) {
                // The bookmark is kept because the lambda can only capture effectively final
                // locals. It and the doctor's row are looked up when the response arrives, as
                // earlier deletions may have shifted both lists.
                Doctor bookmark = MainActivity.bookmarks.get(i);

                // The URL is the bookmark endpoint followed by "/" and the bookmark's own id, not
                // the doctor's id.
                MosiReq req = new MosiReq(Request.Method.DELETE, Configs.clientDoctorMark + "/" + MainActivity.bookmarks.get(i).getId(),
                        response -> {
                            try {
                                // Finds the row by object rather than by the bound position. If
                                // the doctor is no longer in the list, indexOf gives -1, remove
                                // throws, and the catch logs it.
                                removeAt(itemsData.indexOf(doctor));
                                MainActivity.bookmarks.remove(bookmark);
                                // When the last bookmark is gone, the screen closes itself 500 ms
                                // later, after the removal animation has had time to start.
                                if (MainActivity.bookmarks.size() == 0) {
                                    new Handler().postDelayed(() -> activity.onBackPressed(), 500);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }, e -> new ErrorHandler(activity, e));
                // Queues the request on the app-wide Volley queue, obtained with the application
                // context so the queue does not hold this activity.
                AppController.getInstance(context.getApplicationContext()).addToRequestQueue(req);
            }
        }
    }

    /**
     * Removes one row and tells RecyclerView about it. The position must be valid for the current
     * list.
     */
    private void removeAt(int position) {
        itemsData.remove(position);
        notifyItemRemoved(position);
        // Rows below the removed one are rebound so that their click lambdas capture their new
        // positions. Without this, a later tap could act on the wrong item or an out-of-range
        // index.
        notifyItemRangeChanged(position, itemsData.size());
    }
}
