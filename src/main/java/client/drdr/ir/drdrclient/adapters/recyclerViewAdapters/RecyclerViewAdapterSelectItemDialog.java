/*
 * Binds a list of SelectItem rows for one selection dialog and routes each tap by the integer
 * status, which names the current picker step: home search, map, user-info editing, sign-in,
 * doctor sign-up, guest entry or doctor intro. In most province steps a tap stores the choice in a
 * static field of the owning screen and calls selectItemDialog.changeDialog with the next status
 * (3 to 4, 7 to 8, 13 to 14 and so on), so the same dialog switches to a city list. In the city
 * steps a tap stores the city, updates the caller's label, list or filters, and dismisses the
 * dialog. The static selectedProvince and selectedCity fields on HomeFragment, EditUserInfoDialog,
 * SignInAndSignUpActivity, SelectCityAndProvinceActivity, EnterActivity and IntroDoctorActivity
 * are this state. onBindViewHolder reads the HomeFragment pair back to highlight the current
 * choice for statuses 3, 4, 7 and 8.
 */
package client.drdr.ir.drdrclient.adapters.recyclerViewAdapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import client.drdr.ir.drdrclient.R;
import client.drdr.ir.drdrclient.enums.FontSize;
import client.drdr.ir.drdrclient.models.SelectItem;
import client.drdr.ir.drdrclient.ui.activities.EnterActivity;
import client.drdr.ir.drdrclient.ui.activities.IntroDoctorActivity;
import client.drdr.ir.drdrclient.ui.activities.SelectCityAndProvinceActivity;
import client.drdr.ir.drdrclient.ui.activities.SignInAndSignUpActivity;
import client.drdr.ir.drdrclient.ui.alertDialogs.EditUserInfoDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.FilterDialog;
import client.drdr.ir.drdrclient.ui.alertDialogs.SelectItemDialog;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.HomeFragment;
import client.drdr.ir.drdrclient.ui.fragments.mainPageFragments.MapFragment;
import client.drdr.ir.drdrclient.utils.TypefaceHelper;

import java.util.ArrayList;

public class RecyclerViewAdapterSelectItemDialog extends RecyclerView.Adapter<RecyclerViewAdapterSelectItemDialog.ViewHolder> {
    /**
     * When true, the list is a placeholder: a tap only shakes the title instead of selecting, and
     * every title is drawn red.
     */
    private boolean empty;
    /**
     * Decides both the row styling and which branch of the click switch runs; statuses 2 to 16
     * have branches, and any other value makes a non-empty tap do nothing.
     */
    private int status;
    private ArrayList<SelectItem> itemsData = new ArrayList<>();
    /**
     * Reassigned to the RecyclerView's context in onCreateViewHolder; the count animation and the
     * red empty colour are loaded through it.
     */
    public Context context;
    private SelectItemDialog selectItemDialog;
    /**
     * Supplies fonts, colours and the shake animation, and is cast to a concrete screen in the
     * click branches, so it must be a SignInAndSignUpActivity for 9–10, a
     * SelectCityAndProvinceActivity for 11–12, an EnterActivity for 14 and an IntroDoctorActivity
     * for 15–16.
     */
    private Activity activity;
    /**
     * Together with mapFragment, used only when filterDialog is null: city taps in statuses 4 and
     * 8 reload the home doctor list and set the map's city label only if both are non-null.
     */
    private HomeFragment homeFragment;
    /**
     * Needed by status 6 when the chosen city has a non-zero id, because its edit5 field receives
     * the combined location text.
     */
    private EditUserInfoDialog editUserInfoDialog;
    private MapFragment mapFragment;
    /**
     * When set, city taps in statuses 4 and 8 refresh the filters and write the label into its
     * text11 view, and the home and map fragments are left untouched.
     */
    private FilterDialog filterDialog;

    /**
     * Holds the title, count and tappable card views and sets both texts to UltraLight. It reads
     * the outer activity field, so the adapter must hold an activity before the first row is
     * created.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_text;
        TextView count_text;
        RelativeLayout item_card;
        TypefaceHelper typefaceHelper;

        ViewHolder(View view) {
            super(view);
            this.title_text = view.findViewById(R.id.title_text);
            this.count_text = view.findViewById(R.id.count_text);
            this.item_card = view.findViewById(R.id.item_card);
            // Kept on the holder so onBindViewHolder can switch the title font without building
            // another helper.
            typefaceHelper = new TypefaceHelper(activity);
            this.title_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
            this.count_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
        }

    }

    /**
     * Overload taking an EnterActivity; it fills the same fields as the general Activity form and
     * leaves filterDialog and editUserInfoDialog null.
     */
    public RecyclerViewAdapterSelectItemDialog(MapFragment mapFragment, HomeFragment homeFragment, ArrayList<SelectItem> itemsData, Context context, SelectItemDialog selectItemDialog, boolean empty, int status, EnterActivity activity) {
        this.itemsData = itemsData;
        this.context = context;
        this.selectItemDialog = selectItemDialog;
        this.empty = empty;
        this.status = status;
        this.activity = activity;
        this.homeFragment = homeFragment;
        this.mapFragment = mapFragment;
    }

    /**
     * General form for screens without a filter dialog. City taps in statuses 4 and 8 then fall
     * through to the home and map fragments.
     */
    public RecyclerViewAdapterSelectItemDialog(MapFragment mapFragment, HomeFragment homeFragment, ArrayList<SelectItem> itemsData, Context context, SelectItemDialog selectItemDialog, boolean empty, int status, Activity activity) {
        this.itemsData = itemsData;
        this.context = context;
        this.selectItemDialog = selectItemDialog;
        this.empty = empty;
        this.status = status;
        this.activity = activity;
        this.homeFragment = homeFragment;
        this.mapFragment = mapFragment;
    }
    /**
     * Form used from the filter dialog. A non-null filterDialog makes city taps update the filter
     * view and skip the fragments.
     */
    public RecyclerViewAdapterSelectItemDialog(MapFragment mapFragment, HomeFragment homeFragment,FilterDialog filterDialog, ArrayList<SelectItem> itemsData, Context context, SelectItemDialog selectItemDialog, boolean empty, int status, Activity activity) {
        this.itemsData = itemsData;
        this.context = context;
        this.selectItemDialog = selectItemDialog;
        this.empty = empty;
        this.status = status;
        this.activity = activity;
        this.filterDialog = filterDialog;
        this.homeFragment = homeFragment;
        this.mapFragment = mapFragment;
    }

    /**
     * Form for the user-info flow (statuses 5 and 6). mapFragment and filterDialog stay null here,
     * so this form only suits those steps.
     */
    public RecyclerViewAdapterSelectItemDialog(HomeFragment homeFragment, EditUserInfoDialog editUserInfoDialog, ArrayList<SelectItem> itemsData, Context context, SelectItemDialog selectItemDialog, boolean empty, int status, Activity activity) {
        this.itemsData = itemsData;
        this.context = context;
        this.selectItemDialog = selectItemDialog;
        this.empty = empty;
        this.status = status;
        this.activity = activity;
        this.editUserInfoDialog = editUserInfoDialog;
        this.homeFragment = homeFragment;
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        // Inflated without a parent, which is why the InflateParams lint warning is suppressed.
        // Layout parameters declared on the row's root in XML are therefore not applied by the
        // inflater.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_item_select_item_dialog, null);
        ViewHolder viewHolder = new ViewHolder(view);
        // Overwrites the constructor's context with the RecyclerView's own, which later binding
        // uses for animations and colours.
        context = parent.getContext();
        return viewHolder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        // The whole bind sits in a try that prints and swallows any exception, so a failing row is
        // left partly bound instead of stopping the list.
        try {
            if (status == 8 || status == 4)
                if (position == 0)
                    viewHolder.title_text.setTypeface(viewHolder.typefaceHelper.getFont(FontSize.Regular));
                else
                    viewHolder.title_text.setTypeface(viewHolder.typefaceHelper.getFont(FontSize.UltraLight));
            // Counts are written only for statuses 3, 4, 7 and 8, and only on rows whose id is not
            // 0; other rows show none. The animation still runs for any row with a non-zero count.
            viewHolder.count_text.setText("");
            if (itemsData.get(position).getCount() != 0) {
                if (status == 3 && itemsData.get(position).getId() != 0)
                    viewHolder.count_text.setText(String.valueOf(itemsData.get(position).getCount()));
                if (status == 4 && itemsData.get(position).getId() != 0)
                    viewHolder.count_text.setText(String.valueOf(itemsData.get(position).getCount()));
                if (status == 7 && itemsData.get(position).getId() != 0)
                    viewHolder.count_text.setText(String.valueOf(itemsData.get(position).getCount()));
                if (status == 8 && itemsData.get(position).getId() != 0)
                    viewHolder.count_text.setText(String.valueOf(itemsData.get(position).getCount()));
                // Runs on every bind of a row with a non-zero count, so the animation replays when
                // a recycled holder is rebound while scrolling.
                viewHolder.count_text.startAnimation(AnimationUtils.loadAnimation(context, R.anim.enter_icon));
            }
            viewHolder.title_text.setText(itemsData.get(position).getTitle());
            // A new listener is set on every bind and captures this bind's position, so a recycled
            // card always acts on the row it currently shows.
            viewHolder.item_card.setOnClickListener(view -> {
                if (empty) {
                    Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
                    viewHolder.title_text.startAnimation(shake);
                } else
                    switch (status) {
                        // Status 2 has nothing to store; the tap only closes the dialog.
                        case 2: //nothing
                            selectItemDialog.dismiss();
                            break;
                        case 3://province
                            if (position == 0) {
                                allOfIran(position);
                            }
                            // The province is stored before changeDialog runs. The same dialog
                            // stays open and shows HomeFragment.city as status 4.
                            HomeFragment.selectedProvince = itemsData.get(position);
                            selectItemDialog.changeDialog(4, activity, HomeFragment.city, "انتخاب شهر");
                            break;
                        case 4://city --> search settings
                            // A row with id 0 means "no specific city": selectedCity becomes null
                            // and the label shows the province title, so
                            // HomeFragment.selectedProvince must already be set by the province
                            // step.
                            if (itemsData.get(position).getId() == 0) {
                                // refreshFilters runs before selectedCity is reassigned, so at
                                // that moment the static field still holds the previous city.
                                if (filterDialog != null)
                                    filterDialog.refreshFilters();
                                HomeFragment.selectedCity = null;
                                if (filterDialog != null)
                                    ((TextView) filterDialog.findViewById(R.id.text11)).setText(HomeFragment.selectedProvince.getTitle());
                                else if(homeFragment!=null && mapFragment!=null)
                                {
                                    // The home list reloads and the map label changes only on this
                                    // path, that is, when there is no filter dialog and both
                                    // fragments were supplied.
                                    homeFragment.getDoctorsListLazy();
                                    ((TextView) mapFragment.getRootView().findViewById(R.id.city)).setText(HomeFragment.selectedProvince.getTitle());
                                }
                            } else {
                                if (filterDialog != null)
                                    filterDialog.refreshFilters();
                                HomeFragment.selectedCity = itemsData.get(position);
                                if (filterDialog != null)
                                    ((TextView) filterDialog.findViewById(R.id.text11)).setText(itemsData.get(position).getTitle());
                                else if(homeFragment!=null && mapFragment!=null)
                                {
                                    homeFragment.getDoctorsListLazy();
                                    ((TextView) mapFragment.getRootView().findViewById(R.id.city)).setText(itemsData.get(position).getTitle());
                                }
                            }
                            // Dismissed in both branches, after the labels are written.
                            selectItemDialog.dismiss();
                            break;
                        case 5://province --> edit user info
                            // This flow writes EditUserInfoDialog's own static fields, but the
                            // next step still lists HomeFragment.city.
                            EditUserInfoDialog.selectedProvince = itemsData.get(position);
                            selectItemDialog.changeDialog(6, activity, HomeFragment.city, "انتخاب شهر");
                            break;
                        case 6://city --> edit user info
                            // Id 0 clears the city and leaves edit5 unchanged. Otherwise edit5
                            // reads "province , city"; for example, province A and city B give "A
                            // , B".
                            if (itemsData.get(position).getId() == 0)
                                EditUserInfoDialog.selectedCity = null;
                            else {
                                EditUserInfoDialog.selectedCity = itemsData.get(position);
                                ((TextView) editUserInfoDialog.findViewById(R.id.edit5)).setText(EditUserInfoDialog.selectedProvince.getTitle() + " , " + itemsData.get(position).getTitle());
                            }
                            selectItemDialog.dismiss();
                            break;
                        case 7://province --> map
                            if (position == 0) {
                                allOfIran(position);
                            }
                            // Same as status 3, but the next step is 8, so the city tap goes
                            // through the map branch.
                            HomeFragment.selectedProvince = itemsData.get(position);
                            selectItemDialog.changeDialog(8, activity, HomeFragment.city, "انتخاب شهر");
                            break;
                        case 8://city --> map
                            // Same as status 4, except that the map label is skipped when the map
                            // fragment's getRootView returns null.
                            if (itemsData.get(position).getId() == 0) {
                                if (filterDialog != null)
                                    filterDialog.refreshFilters();
                                HomeFragment.selectedCity = null;
                                if (filterDialog != null)
                                    ((TextView) filterDialog.findViewById(R.id.text11)).setText(HomeFragment.selectedProvince.getTitle());
                                else if(homeFragment!=null && mapFragment!=null)
                                {
                                    homeFragment.getDoctorsListLazy();
                                    if(mapFragment.getRootView()!=null)
                                        ((TextView) mapFragment.getRootView().findViewById(R.id.city)).setText(HomeFragment.selectedProvince.getTitle());
                                }
                            } else {
                                if (filterDialog != null)
                                    filterDialog.refreshFilters();
                                HomeFragment.selectedCity = itemsData.get(position);
                                if (filterDialog != null)
                                    ((TextView) filterDialog.findViewById(R.id.text11)).setText(itemsData.get(position).getTitle());
                                else if(homeFragment!=null && mapFragment!=null)
                                {
                                    homeFragment.getDoctorsListLazy();
                                    if(mapFragment.getRootView()!=null)
                                        ((TextView) mapFragment.getRootView().findViewById(R.id.city)).setText(itemsData.get(position).getTitle());
                                }
                            }
                            selectItemDialog.dismiss();
                            break;
                        case 9://province --> signin
                            // Writes the province title into the activity's location field. Status
                            // 10 then appends " ، " and the city, so province P then city C reads
                            // "P ، C", and choosing a province again restarts the text.
                            SignInAndSignUpActivity.selectedProvince = itemsData.get(position);
                            ((SignInAndSignUpActivity) activity).location.setText(itemsData.get(position).getTitle());
                            selectItemDialog.changeDialog(10, activity, SignInAndSignUpActivity.city, "انتخاب شهر");
                            break;
                        case 10://city --> signin
                            SignInAndSignUpActivity.selectedCity = itemsData.get(position);
                            ((SignInAndSignUpActivity) activity).location.setText(((SignInAndSignUpActivity) activity).location.getText() + " ، " + itemsData.get(position).getTitle());
                            selectItemDialog.dismiss();
                            break;
                        case 11://province --> doctor turn signup
                            if (position == 0) {
                                allOfIran(position);
                            }
                            // Same label pattern as sign-in, stored on
                            // SelectCityAndProvinceActivity and continued as status 12.
                            SelectCityAndProvinceActivity.selectedProvince = itemsData.get(position);
                            ((SelectCityAndProvinceActivity) activity).location.setText(itemsData.get(position).getTitle());
                            selectItemDialog.changeDialog(12, activity, SelectCityAndProvinceActivity.city, "انتخاب شهر");
                            break;
                        case 12://city --> doctor turn signup
                            SelectCityAndProvinceActivity.selectedCity = itemsData.get(position);
                            ((SelectCityAndProvinceActivity) activity).location.setText(((SelectCityAndProvinceActivity) activity).location.getText() + " ، " + itemsData.get(position).getTitle());
                            selectItemDialog.dismiss();
                            break;

                        case 13://province --> enter guest mode
                            // Guest entry stores the province without touching any label and
                            // continues as status 14 with EnterActivity.city.
                            EnterActivity.selectedProvince = itemsData.get(position);
                            selectItemDialog.changeDialog(14, activity, EnterActivity.city, "انتخاب شهر");
                            break;
                        case 14://City --> enter guest mode
                            EnterActivity.selectedCity = itemsData.get(position);
                            selectItemDialog.dismiss();
                            // After the city is stored and the dialog closed, the guest button is
                            // clicked in code so entry continues without a second tap. A failed
                            // cast or a missing button is printed and ignored.
                            try {
                                ((EnterActivity) activity).getGuest_button().callOnClick();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 15://province --> intro doctor
                            // Intro-doctor flow: the label starts with the province title, and
                            // status 16 then appends the city from HomeFragment.city.
                            IntroDoctorActivity.selectedProvince = itemsData.get(position);
                            ((IntroDoctorActivity) activity).getLocation().setText(itemsData.get(position).getTitle());
                            selectItemDialog.changeDialog(16, activity, HomeFragment.city, "انتخاب شهر");
                            break;
                        case 16://city --> intro doctor
                            // Guarded so that a failed cast or a missing location view prints the
                            // error instead of breaking the click.
                            try {
                                IntroDoctorActivity.selectedCity = itemsData.get(position);
                                ((IntroDoctorActivity) activity).getLocation().setText(((IntroDoctorActivity) activity).getLocation().getText() + " ، " + itemsData.get(position).getTitle());
                                selectItemDialog.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
            });

            // A fresh helper is built on each bind for the highlight styling below.
            TypefaceHelper typefaceHelper = new TypefaceHelper(activity);
            // Province lists (3, 7) highlight the row whose id equals
            // HomeFragment.selectedProvince's id in primary colour and Medium font, and city lists
            // (4, 8) do the same for selectedCity. For example, with selectedProvince id 5, only
            // the row with id 5 is highlighted. Every other row and status is reset to dark
            // UltraLight because holders are reused.
            if (status == 3 || status == 7)
                if (HomeFragment.selectedProvince != null)
                    if (itemsData.get(position).getId() == HomeFragment.selectedProvince.getId()) {
                        viewHolder.title_text.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        viewHolder.title_text.setTypeface(typefaceHelper.getFont(FontSize.Medium));
                    } else {
                        viewHolder.title_text.setTextColor(activity.getResources().getColor(R.color.darkText));
                        viewHolder.title_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
                    }
                else {
                    viewHolder.title_text.setTextColor(activity.getResources().getColor(R.color.darkText));
                    viewHolder.title_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
                }
            else if (status == 4 || status == 8)
                if (HomeFragment.selectedCity != null)
                    if (itemsData.get(position).getId() == HomeFragment.selectedCity.getId()) {
                        viewHolder.title_text.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        viewHolder.title_text.setTypeface(typefaceHelper.getFont(FontSize.Medium));
                    } else {
                        viewHolder.title_text.setTextColor(activity.getResources().getColor(R.color.darkText));
                        viewHolder.title_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
                    }
                else {
                    viewHolder.title_text.setTextColor(activity.getResources().getColor(R.color.darkText));
                    viewHolder.title_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
                }
            else {
                viewHolder.title_text.setTextColor(activity.getResources().getColor(R.color.darkText));
                viewHolder.title_text.setTypeface(typefaceHelper.getFont(FontSize.UltraLight));
            }
            // Applied after the highlight logic, so empty placeholder lists always end up red.
            if (empty) {
                viewHolder.title_text.setTextColor(context.getResources().getColor(R.color.red));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // itemsData is the caller's list reference, so the count follows whatever that list holds
        // when the RecyclerView asks.
        return itemsData.size();
    }

    private void allOfIran(int position) {
    }


}
