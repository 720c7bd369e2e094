/*
 * Shows a dialog for picking which permission level (private, business or both) to grant or change
 * for a contact, company or group, and hands the user's decision to a
 * PermissionDialogInteractionListener. Subclasses call newInstance to set the contact type,
 * connection type and listener before the view is built. They then fill in the name, avatar,
 * header and permission state through the protected and public setters. onCreateView picks an
 * accent color from the contact type, and that color tints the positive button, the tab
 * separators, the checkboxes, the initials avatar and, while resumed, the status bar. The
 * ViewPager and its tab strip stay in step both ways: swipes reach onPageSelected, and tab taps
 * come back through onViewPagerChanged, with permission codes 1, 2 and 3 matching pages 0, 1 and
 * 2.
 */
package me.valvotra.swyncme.fragments.dialogs.permissions;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.Contact;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.activites.HomeActivity;
import me.valvotra.swyncme.adapters.PermissionPagerAdapter;
import me.valvotra.swyncme.fragments.dialogs.ValvotraDialogFragment;
import me.valvotra.swyncme.network.models.BaseUserData;
import me.valvotra.swyncme.utils.AvatarSplitUtil;
import me.valvotra.swyncme.utils.ConnectivityUtil;
import me.valvotra.swyncme.utils.CropCirleTransformation;
import me.valvotra.swyncme.utils.InitialsUtil;
import me.valvotra.swyncme.widgets.AnimCheckBox;
import me.valvotra.swyncme.widgets.TextDrawable;

/**
 * Listens to its own pager for page selection and to the adapter for page changes started from the
 * tabs; the pager listener is attached in onResume and detached in onPause.
 */
public abstract class BasePermissionDialogFragment extends ValvotraDialogFragment implements ViewPager.OnPageChangeListener, PermissionPagerAdapter.OnViewPagerChangeListener {

    private static final String TAG = "BasePermissionDialog";

    @BindView(R.id.avatar) ImageView avatarImageView;
    @BindView(R.id.contact_name) TextView contactName;
    @BindView(R.id.header_text) TextView headerText;
    @BindView(R.id.permission_selector) ViewPager permissionSelector;
    @BindView(R.id.permission_selector_indicator) TabLayout permissionSelectorIndicator;
    @BindView(R.id.button_positive) Button buttonPositive;
    @BindView(R.id.button_negative) Button buttonNegative;
    @BindView(R.id.progress) ProgressBar progress;

    /**
     * Permission picked on the pager: 1 private, 2 business, 3 both, and 0 for an unknown page;
     * written by onPageSelected and setSelectedPermission.
     */
    private int selectedPermission = 0;
    /**
     * Permission already in place, set through setCurrentPermission; its tab's checkbox is shown
     * fully checked, apart from the secondary check that follows the selected page.
     */
    private int currentPermission = 0;
    /**
     * Optional text that setHeaderText puts in front of the header, so it has to be set before
     * that call to show up.
     */
    private String notificationText = null;
    /**
     * Accent color resolved in onCreateView; it is zero until then, so methods that read it tint
     * correctly only after the view exists.
     */
    protected int color;
    protected PermissionPagerAdapter permissionPagerAdapter;
    protected Contact.Type contactType;
    protected ConnectionType connectionType;
    protected PermissionDialogInteractionListener interactionListener = null;
    protected ProgressDialog updatePermissionProgressDialog;

    /**
     * Stores the arguments on this instance. It must run before onCreateView, because the color,
     * the pager contents and the button labels are derived from contactType and connectionType
     * there. A null contactType falls through to the default color and the CONTACT pager.
     */
    protected void newInstance(Contact.Type contactType, ConnectionType connectionType, PermissionDialogInteractionListener interactionListener){
        this.contactType = contactType;
        this.connectionType = connectionType;
        this.interactionListener = interactionListener;
    }

    public BasePermissionDialogFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_permissions, container, false);

        // Fills the @BindView fields; every step below reads them, so binding has to come first.
        ButterKnife.bind(this, rootView);

        // don't let the activity handle the back stack of this fragment... we'll do it by hand
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof HomeActivity) {
            ((HomeActivity) activity).ignoreBackstackHandling = true;
        }

        // Resolved before the pager is built, since each tab view copies the color when it is
        // inflated; any type other than COMPANY or GROUP, null included, gets the default color.
        if(contactType == Contact.Type.COMPANY){
            color = ContextCompat.getColor(getContext(), R.color.colorCompanyPrimary);
        } else if(contactType == Contact.Type.GROUP){
            color = ContextCompat.getColor(getContext(), R.color.colorGroupPrimary);
        } else {
            color = ContextCompat.getColor(getContext(), R.color.synca_ci);
        }

        buttonPositive.setBackgroundColor(color);

        // Not cancelable, so back or an outside tap cannot close it; this class only configures
        // it.
        this.updatePermissionProgressDialog = new ProgressDialog(rootView.getContext());
        this.updatePermissionProgressDialog.setMessage(getString(R.string.permissions_set));
        this.updatePermissionProgressDialog.setCancelable(false);

        setButtonsText();
        setupViewPager(inflater, container);

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // setStatusBarColor exists only from Lollipop on, so older devices keep their status bar
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getActivity() != null) {
                Window window = getActivity().getWindow();

                // let the window draw the status bar background
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(color);
            }
        }

        // Paired with the removal in onPause, so swipes update selectedPermission only while the
        // fragment is resumed.
        permissionSelector.addOnPageChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Puts back the default status bar color that onResume replaced with the accent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getActivity() != null) {
                Window window = getActivity().getWindow();

                // let the window draw the status bar background
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

                // finally change the color
                window.setStatusBarColor(ContextCompat.getColor(getContext(), R.color.synca_ci));
            }
        }

        permissionSelector.removeOnPageChangeListener(this);
    }

    /**
     * Builds the adapter for the contact type (anything other than COMPANY or GROUP uses CONTACT)
     * and links the tab strip to the pager. Each tab's view is then replaced with a custom one
     * holding a title, an AnimCheckBox and two separators, all tinted with color. The titles are
     * resized once, after layout.
     */
    protected void setupViewPager(final LayoutInflater inflater, final ViewGroup container) {
        if (contactType == Contact.Type.COMPANY) {
            permissionPagerAdapter = new PermissionPagerAdapter(getChildFragmentManager(), Contact.Type.COMPANY, this);
        } else if(contactType == Contact.Type.GROUP){
            permissionPagerAdapter = new PermissionPagerAdapter(getChildFragmentManager(), Contact.Type.GROUP, this);
        } else {
            permissionPagerAdapter = new PermissionPagerAdapter(getChildFragmentManager(), Contact.Type.CONTACT, this);
        }
        permissionSelector.setAdapter(permissionPagerAdapter);
        permissionSelectorIndicator.setupWithViewPager(permissionSelector);

        //Change the tabs
        for (int i = 0; i < permissionSelectorIndicator.getTabCount(); i++) {
            TabLayout.Tab tab = permissionSelectorIndicator.getTabAt(i);
            if (tab != null) {
                View customTabView = inflater.inflate(R.layout.dialog_permissions_tab_item, container, false);

                TextView tabTitle = customTabView.findViewById(R.id.title);
                ViewGroup layout = customTabView.findViewById(R.id.relative_layout);
                AnimCheckBox animCheckBox = layout.findViewById(R.id.checkbox);

                animCheckBox.setStrokeColor(color);
                View tabSeparatorLeft = layout.findViewById(R.id.tab_separator_left);
                View tabSeparatorRight = layout.findViewById(R.id.tab_separator_right);

                tabSeparatorLeft.setBackgroundColor(color);
                tabSeparatorRight.setBackgroundColor(color);

                // Separators join neighbouring tabs, so the first and last tabs hide their outer
                // separator; with three tabs, tab 0 shows only the right one, tab 2 only the left
                // one, and tab 1 both.
                if(i == 0){
                    tabSeparatorLeft.setVisibility(View.INVISIBLE);
                    tabSeparatorRight.setVisibility(View.VISIBLE);
                } else if(i == permissionSelectorIndicator.getTabCount() - 1){
                    tabSeparatorLeft.setVisibility(View.VISIBLE);
                    tabSeparatorRight.setVisibility(View.INVISIBLE);
                } else {
                    tabSeparatorLeft.setVisibility(View.VISIBLE);
                    tabSeparatorRight.setVisibility(View.VISIBLE);
                }

                // Titles follow the permission order of the pages: index 0 is private, 1 is
                // business, and any later index is both.
                if(i == 0){
                    tabTitle.setText(R.string.permission_private_short);
                } else if(i == 1){
                    tabTitle.setText(R.string.permission_business_short);
                } else {
                    tabTitle.setText(R.string.permission_both_short);
                }

                tab.setCustomView(customTabView);
            }
        }

        // dynamically resize the text based on how much space is available to it
        permissionSelectorIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so the resize runs once, on the first layout pass, when measured
                // widths are known; the size changes below would otherwise cause another layout
                // and run it again.
                permissionSelectorIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                float maxFontSize = getResources().getDimension(R.dimen.permission_selector_tab_title_font_size);
                float padding = getResources().getDimension(R.dimen.permission_selector_tab_title_padding);
                // Starts at the maximum, so the final size never exceeds the dimension resource.
                float minFontSize = maxFontSize;

                for (int i = 0; i < permissionSelectorIndicator.getTabCount(); i++) {
                    TabLayout.Tab tab = permissionSelectorIndicator.getTabAt(i);

                    if (tab != null && tab.getCustomView() != null) {
                        TextView titleTextView = tab.getCustomView().findViewById(R.id.title);

                        Paint titleTextPaint = new Paint();
                        Rect titleTextBoundingRect = new Rect();

                        titleTextPaint.setTypeface(titleTextView.getTypeface());

                        float currentFontSize = titleTextView.getTextSize();
                        titleTextPaint.setTextSize(currentFontSize);

                        String titleText = titleTextView.getText().toString();
                        // Bounds are measured with a Paint set to the title's typeface and current
                        // size, which gives the pixel width the text needs.
                        titleTextPaint.getTextBounds(titleText, 0, titleText.length(), titleTextBoundingRect);

                        float measuredWidth = titleTextView.getMeasuredWidth();
                        Log.v(TAG, "[setupViewPager] Tab width: " + measuredWidth + " (padding: " + padding + ")");

                        // shrink the font until the text fits between the paddings; a tab laid out
                        // narrower than its paddings would never fit, so the shrinking stops at 1px
                        while (currentFontSize > 1 && titleTextBoundingRect.width() >= (measuredWidth - 2.0f * padding)) {
                            // For example, with a 100px tab and 8px padding the text must be under
                            // 84px wide; a title 90px wide at 14px is retried at 13px, 12px and so
                            // on until it fits.
                            titleTextPaint.setTextSize(--currentFontSize);
                            titleTextPaint.getTextBounds(titleText, 0, titleText.length(), titleTextBoundingRect);
                        }

                        if (currentFontSize < minFontSize) {
                            minFontSize = currentFontSize;
                        }
                    }
                }

                // The final size is the smallest one any title needed and is capped at
                // maxFontSize, so all titles match; each is set 0.25px below it, so 12px becomes
                // 11.75px.
                float fontSize = minFontSize < maxFontSize ? minFontSize : maxFontSize;
                // apply the smallest fitting size to all tabs
                for (int i = 0; i < permissionSelectorIndicator.getTabCount(); i++) {
                    TabLayout.Tab tab = permissionSelectorIndicator.getTabAt(i);

                    if (tab != null && tab.getCustomView() != null) {
                        TextView titleTextView = tab.getCustomView().findViewById(R.id.title);
                        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize - 0.25f);
                    }
                }
            }
        });
    }

    /**
     * REQUEST dialogs offer deny and allow; any other type offers cancel and update, with the
     * cancel label turned black. These labels match the branches in positiveButtonClicked and
     * negativeButtonClicked.
     */
    protected void setButtonsText(){
        if(connectionType == ConnectionType.REQUEST){
            buttonNegative.setText(R.string.deny);
            buttonPositive.setText(R.string.permission_allow);
        } else {
            buttonNegative.setText(R.string.cancel);
            buttonNegative.setTextColor(Color.BLACK);

            buttonPositive.setText(R.string.permission_update);
        }
    }

    /**
     * Forwards a denial only when a Context exists and the network check passes; otherwise it
     * returns without telling the listener. A null listener makes the click do nothing.
     */
    protected void onDeniedClicked(){
        Context context = getContext();

        if (context == null || !ConnectivityUtil.hasNetworkAccessCheckWithDialog(context)) {
            return;
        }

        if(interactionListener != null){
            interactionListener.onDeniedClicked();
        }
    }

    /**
     * Same guards as onDeniedClicked: a missing Context or a failed network check ends here, and
     * the listener is told only if it is non-null.
     */
    protected void onAcceptClicked(){
        Context context = getContext();

        if (context == null || !ConnectivityUtil.hasNetworkAccessCheckWithDialog(context)) {
            return;
        }

        if(interactionListener != null) {
            interactionListener.onAcceptClicked();
        }
    }

    /**
     * Same guards as onDeniedClicked, used for the UPDATE variant of the positive button.
     */
    protected void onUpdateClicked(){
        Context context = getContext();

        if (context == null || !ConnectivityUtil.hasNetworkAccessCheckWithDialog(context)) {
            return;
        }

        if(interactionListener != null) {
            interactionListener.onUpdateClicked();
        }
    }

    /**
     * Reads color, so it has to be called after onCreateView.
     */
    protected void setName(String name){
        contactName.setTextColor(color);
        contactName.setText(name);
    }

    /**
     * Shows the initials drawable directly, or as a placeholder, and then loads a remote avatar
     * over it when a URL is found. For CONTACT, the combined avatar URI is split and the private
     * part wins over the business part when it exists; other types use the URI as it is.
     */
    protected void setAvatar(Contact contact) {
        if (contact == null) {
            Log.v(TAG, "[setAvatar] Contact was null!");

            return;
        }

        // cancel any running image load for this view before starting a new one
        Picasso.get().cancelRequest(avatarImageView);

        // Border thickness is rounded to whole pixels for the initials drawable.
        int thickness = Math.round(getContext().getResources().getDimension(R.dimen.initials_drawable_border_thickness));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        final TextDrawable initialsDrawable = InitialsUtil.getInitialsDrawable(
                contact,
                preferences.getBoolean(getContext().getString(R.string.last_name_first), false),
                color,
                thickness);

        String avatarUrl = null;

        // For example, a CONTACT whose URI holds both parts shows the private one; if getPrivate
        // gives null, the business part is kept.
        if(this.contactType == Contact.Type.CONTACT){
            if (!TextUtils.isEmpty(contact.getAvatarUri())) {
                avatarUrl = AvatarSplitUtil.getBusiness(contact.getAvatarUri());
                String personalAvatar = AvatarSplitUtil.getPrivate(contact.getAvatarUri());

                if (personalAvatar != null) {
                    avatarUrl = personalAvatar;
                }
            }
        } else {
            avatarUrl = contact.getAvatarUri();
        }

        if (TextUtils.isEmpty(avatarUrl)) {
            avatarImageView.setImageDrawable(initialsDrawable);
        } else {
            // if the avatar image loads, then replace the fallback initials image
            Picasso.get()
                    .load(avatarUrl)
                    .transform(new CropCirleTransformation())
                    .placeholder(initialsDrawable)
                    .into(avatarImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        // A failed load falls back to the initials drawable.
                        @Override
                        public void onError(Exception e) {
                            avatarImageView.setImageDrawable(initialsDrawable);
                        }
                    });
        }
    }

    /**
     * Same display flow as the Contact overload, but the URL is chosen by the permission the user
     * data carries. A value of 2 uses the business avatar and 1 the private one. With 3, the
     * business avatar is tried first and a non-empty private avatar then replaces it; any other
     * value leaves no URL, so initials are shown.
     */
    protected void setAvatar(BaseUserData contact) {
        if (contact == null) {
            Log.v(TAG, "[setAvatar] Contact was null!");

            return;
        }

        // cancel any running image load for this view before starting a new one
        Picasso.get().cancelRequest(avatarImageView);

        int thickness = Math.round(getContext().getResources().getDimension(R.dimen.initials_drawable_border_thickness));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        final TextDrawable initialsDrawable = InitialsUtil.getInitialsDrawable(
                contact,
                preferences.getBoolean(getContext().getString(R.string.last_name_first), false),
                color,
                thickness);

        String avatarUrl = null;

        // 2 = business, 3 = personal and business
        if (contact.getPermission() == 2
                || contact.getPermission() == 3) {

            if (!TextUtils.isEmpty(contact.getAvatarBusiness())) {
                avatarUrl = contact.getAvatarBusiness();
            }
        }


        // 1 = personal, 3 = personal and business
        if (contact.getPermission() == 1
                || contact.getPermission() == 3) {

            if (!TextUtils.isEmpty(contact.getAvatarPrivate())) {
                avatarUrl = contact.getAvatarPrivate();
            }
        }

        if (TextUtils.isEmpty(avatarUrl)) {
            avatarImageView.setImageDrawable(initialsDrawable);
        } else {
            // if the avatar image loads, then replace the fallback initials image
            Picasso.get()
                    .load(avatarUrl)
                    .transform(new CropCirleTransformation())
                    .placeholder(initialsDrawable)
                    .into(avatarImageView, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {
                            avatarImageView.setImageDrawable(initialsDrawable);
                        }
                    });
        }
    }

    /**
     * Puts the trimmed notificationText in front of the text, ending it with a period when its
     * last character is not punctuation. Parentheses don't count as punctuation, so 'Sent (now)'
     * becomes 'Sent (now).'. A one-character notification gets no period. For example, 'Request
     * sent' with 'Pick a level' gives 'Request sent. Pick a level'.
     */
    protected void setHeaderText(String text){
        if (!TextUtils.isEmpty(notificationText)) {
            String notification = notificationText.trim();

            if (notification.length() > 1) {
                boolean endsWithPunctuation = notification.substring(notification.length() - 1, notification.length()).matches(".*[\\p{Punct}&&[^()]]$");

                if (!endsWithPunctuation) {
                    notification += '.';
                }
            }

            text = notification + " " + text;
        }

        headerText.setText(text);
    }

    @OnClick(R.id.layout_root)
    protected void onLayoutClicked(){
        Log.v(TAG, "onLayoutClicked");
    }

    /**
     * REQUEST leads to accept and anything else to update, matching the labels from
     * setButtonsText.
     */
    @OnClick(R.id.button_positive)
    protected void positiveButtonClicked(){
        if(this.connectionType == ConnectionType.REQUEST){
            onAcceptClicked();
        } else {
            onUpdateClicked();
        }
    }

    /**
     * Outside REQUEST, the negative button acts as cancel and closes the dialog without the
     * network check or the listener.
     */
    @OnClick(R.id.button_negative)
    protected void negativeButtonClicked(){
        if(this.connectionType == ConnectionType.REQUEST){
            onDeniedClicked();
        } else {
            this.dismiss();
        }
    }

    /**
     * Receives the button outcome; each callback is reached only after a Context was present and
     * the network check passed.
     */
    public interface PermissionDialogInteractionListener{
        void onDeniedClicked();
        void onAcceptClicked();
        void onUpdateClicked();
    }

    /**
     * Chooses the button set: REQUEST gives deny and allow, UPDATE gives cancel and update, where
     * cancel just dismisses.
     */
    public enum ConnectionType{
        REQUEST, UPDATE
    }

    public int getSelectedPermission() {
        return selectedPermission;
    }

    /**
     * Maps the permission to a page (3 to 2, 2 to 1, anything else to 0), stores 0 as 1, and
     * scrolls there. It calls onPageSelected directly so the field and checkboxes update even when
     * the pager is already on that page or its listener is not yet registered. onPageSelected then
     * rewrites the field from the page, so an input of 7 ends as 1. The view must exist.
     */
    public void setSelectedPermission(int selectedPermission) {
        this.selectedPermission = selectedPermission;

        int pos = 0;
        if (selectedPermission == 3) {
            pos = 2;
        } else if (selectedPermission == 2) {
            pos = 1;
        } else if (selectedPermission == 0) {
            pos = 0;
            this.selectedPermission = 1;
        }
        permissionSelector.setCurrentItem(pos, true);
        onPageSelected(pos);
    }

    public int getCurrentPermission() {
        return currentPermission;
    }

    /**
     * Stores the value and, unless it is 0, checks the checkbox on the matching tab with
     * animation: 1 goes to tab 0, 2 to tab 1, and 3 or any other nonzero value to tab 2.
     */
    public void setCurrentPermission(int currentPermission) {
        this.currentPermission = currentPermission;

        if (currentPermission == 0) return;

        int pos = 2;
        if (currentPermission == 1) {
            pos = 0;
        } else if (currentPermission == 2) {
            pos = 1;
        }

        TabLayout.Tab tab = permissionSelectorIndicator.getTabAt(pos);

        if (tab != null && tab.getCustomView() != null) {
            ViewGroup layout = tab.getCustomView().findViewById(R.id.relative_layout);

            if (layout != null) {
                AnimCheckBox checkBox = layout.findViewById(R.id.checkbox);
                checkBox.setChecked(true, true); //Making this slightly smoother by triggering the animation
            }
        }
    }

    /**
     * Skipped when the fragment is detached, since the Toast needs a Context.
     */
    protected void showContactStillSyncingToast() {
        if (getActivity() != null) {
            Toast.makeText(getContext(), getString(R.string.contact_syncing), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This is called when swiping on the ViewPager, but it also used to delegate the position change between the tabs
     */
    @Override
    public void onPageSelected(int position) {
        // Maps page to permission: 0 becomes 1 (private), 1 becomes 2 (business), 2 becomes 3
        // (both), and anything else 0.
        switch (position) {
            case 0:
                selectedPermission = 1;
                break;

            case 1:
                selectedPermission = 2;
                break;

            case 2:
                selectedPermission = 3;
                break;

            default:
                selectedPermission = 0;
        }

        /* Workaround to synchronize the ViewPager with the tabs (checkboxes), using secondary checks so we can differentiate between
        the actual and hover state.*/
        for (int i = 0; i < permissionSelectorIndicator.getTabCount(); i++) {
            boolean isSelectedPage = position == i;
            TabLayout.Tab tab = permissionSelectorIndicator.getTabAt(i);

            if (tab != null && tab.getCustomView() != null) {
                ViewGroup layout = tab.getCustomView().findViewById(R.id.relative_layout);
                AnimCheckBox checkBox = layout.findViewById(R.id.checkbox);
                checkBox.setSecondaryChecked(isSelectedPage);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public String getNotificationText() {
        return notificationText;
    }

    /**
     * Read by setHeaderText, so set it before the header text is applied.
     */
    public void setNotificationText(String notificationText) {
        this.notificationText = notificationText;
    }

    //View Pager page change by the view.
    @Override
    public void onViewPagerChanged(int position) {
        // Called by the adapter when a tab asks for a page; setCurrentItem then reports the change
        // through onPageSelected while the page listener is registered.
        this.permissionSelector.setCurrentItem(position);
    }
}
