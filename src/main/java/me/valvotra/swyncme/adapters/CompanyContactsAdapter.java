/*
 * Shows a company's contact entries (TitleData) in a RecyclerView, each row with a title, a value
 * and an optional circular icon loaded by Picasso. A tap on a row resolves the adapter position,
 * fetches that item and passes it to performContactAction. performContactAction chooses an Intent
 * from the item's id string and hands it to the OnContactItemClickListener given in the
 * constructor; the adapter never starts the Intent itself. The one exception is Skype without the
 * app installed, which shows a toast instead. Package checks use the static PackageNames map,
 * which performContactAction refills before every lookup.
 */
package me.valvotra.swyncme.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.CropCirleTransformation;

public class CompanyContactsAdapter extends RecyclerView.Adapter<CompanyContactsAdapter.ContactsViewHolder> {

    private final static String TAG = CompanyContactsAdapter.class.getSimpleName();
    /**
     * Starts empty so getItemCount is 0 before set is called; after set this is the caller's own
     * list object, so the caller's later edits appear here.
     */
    private List<TitleData> internal = new ArrayList<>();
    private CompanyPermissionAdapter.ContactsInteractionListener contactsInteractionListener;
    /**
     * Used for the package manager lookups and the Skype toast text.
     */
    private Context context;

    private OnContactItemClickListener onContactItemClickListener;

    public CompanyContactsAdapter(Context context,
                                  OnContactItemClickListener onContactItemClickListener)
    {
        this.context = context;
        this.onContactItemClickListener = onContactItemClickListener;
    }

    @Override
    public ContactsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved.
        View viewItem = layoutInflater.inflate(R.layout.adapter_contact_group, parent, false);

        ContactsViewHolder holder = new ContactsViewHolder(viewItem);

        return holder;
    }

    @Override
    public void onBindViewHolder(ContactsViewHolder holder, int position) {
        TitleData contactTitle = getItemAt(position);

        holder.contactTitle.setText(contactTitle.getTitle());
        holder.contactValue.setText(contactTitle.getValue());
        // When imageGray is present, it is loaded and cropped to a circle.
        if(contactTitle.imageGray() != null)
        {
            Picasso.get()
                    .load(contactTitle.imageGray())
                    .transform(new CropCirleTransformation())
                    .into(holder.iconContact);
        }
        else
        {
            // Rows are reused, so any pending load for this ImageView is cancelled and its image
            // cleared; otherwise a recycled row could show the previous contact's icon.
            Picasso.get().cancelRequest(holder.iconContact);
            holder.iconContact.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // internal.size() throws only if set was given null; in that case the trace is printed and
        // -1 is returned.
        try {
            Log.v(TAG, "getItemCount " + internal.size());
            return internal.size();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Stores the list reference itself and calls no notify method, so the RecyclerView redraws
     * only after the caller notifies the adapter.
     */
    public void set(List<TitleData> contactItems) {
        this.internal = contactItems;
    }

    private TitleData getItemAt(int position) {
        return this.internal.get(position);
    }

    /**
     * Ids not listed below, such as "8" or "13", fall through the switch and trigger nothing.
     * Example: id "1" with value 12345 sends an ACTION_DIAL Intent with data tel:12345.
     */
    private void performContactAction(TitleData contactItem) {
        // Refills the static map on each call; put overwrites the same eight keys, so repeated
        // calls leave it unchanged.
        PackageNames.init();
        Intent intent;
        switch (contactItem.getItemID()) {
            case "1": // phone
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + contactItem.getValue()));
                this.onContactItemClickListener.onCompanyActionItemClicked(intent);
                break;

            case "2": // email
                intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                // EXTRA_EMAIL expects a String array of recipients, so the single address is
                // wrapped in a one-element array.
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactItem.getValue()});
                this.onContactItemClickListener.onCompanyActionItemClicked(intent);
                break;

            case "3": // facebook
                if (isPackageInstalled(PackageNames.getEntry(PackageNames.FACEBOOK))) {
                    String facebookUri = "facebook://facebook.com/" + contactItem.getValue();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUri));
                } else {
                    String url = "https://www.facebook.com/" + contactItem.getValue();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                this.onContactItemClickListener.onCompanyActionItemClicked(intent);

                break;

            case "4": // twitter
                if (isPackageInstalled(PackageNames.getEntry(PackageNames.TWITTER))) {
                    // For the app the value goes into the user_id query parameter; the web
                    // fallback appends it as a path.
                    String twitterURI = "twitter://user?user_id=" + contactItem.getValue();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(twitterURI));
                } else {
                    String url = "https://www.twitter.com/" + contactItem.getValue();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                }
                this.onContactItemClickListener.onCompanyActionItemClicked(intent);

                break;

            case "5": // skype
                // Skype has no web fallback: without the package the toast combines "Skype" with
                // the not_installed string, and the listener is not called.
                if (isPackageInstalled(PackageNames.getEntry(PackageNames.SKYPE))) {
                    Uri callUri = Uri.parse("skype:" + contactItem.getValue() + "?chat");
                    intent = new Intent(Intent.ACTION_VIEW, callUri);
                    this.onContactItemClickListener.onCompanyActionItemClicked(intent);
                } else {
                    Toast.makeText(this.context, "Skype" + this.context.getString(R.string.not_installed), Toast.LENGTH_SHORT).show();
                }

                break;

            case "6": // homepage
                String url = contactItem.getValue();
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + url;
                }
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.onContactItemClickListener.onCompanyActionItemClicked(intent);

                break;

            case "7": // xing
                // The web profile URL is used whether or not any app is installed.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.xing.com/" + contactItem.getValue()));
                this.onContactItemClickListener.onCompanyActionItemClicked(intent);

                break;

            case "9": // google+
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://plus.google.com/u/0/+" + contactItem.getValue()));
                this.onContactItemClickListener.onCompanyActionItemClicked(intent);

                break;

            case "10": // instagram
                if (isPackageInstalled(PackageNames.getEntry(PackageNames.INSTAGRAM))) {
                    intent = new Intent(Intent.ACTION_VIEW);
                    // The installed branch also uses an http URL, but with the _u path segment
                    // before the value.
                    intent.setData(Uri.parse("http://instagram.com/_u/" + contactItem.getValue()));
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.instagram.com/" + contactItem.getValue()));
                }
                this.onContactItemClickListener.onCompanyActionItemClicked(intent);

                break;

            case "11": // linkedin
                if (isPackageInstalled(PackageNames.getEntry(PackageNames.LINKEDIN))) {
                    String linkedInUri = "linkedin://profile/" + contactItem.getValue();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedInUri));
                } else {
                    String linkedUrl = "http://www.linkedin.com/profile/view?id=" + contactItem.getValue();
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(linkedUrl));
                }
                this.onContactItemClickListener.onCompanyActionItemClicked(intent);

                break;

            case "12": // address
                // Uri.encode keeps spaces and commas intact inside the query, so Main St 1 becomes
                // q=Main%20St%201, which a map app searches for around geo:0,0.
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(contactItem.getValue()));
                intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                this.onContactItemClickListener.onCompanyActionItemClicked(intent);

                break;

            // Id "14" builds the same dial Intent as id "1".
            case "14":
                intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + contactItem.getValue()));
                this.onContactItemClickListener.onCompanyActionItemClicked(intent);
                break;
        }

    }

    /**
     * getEntry returns non-null here because init runs at the start of performContactAction;
     * NameNotFoundException means the package is not installed.
     */
    private boolean isPackageInstalled(String packageName) {
        PackageManager pm = this.context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Receives each Intent built by performContactAction; the implementer decides how to launch
     * it.
     */
    public interface OnContactItemClickListener
    {
        void onCompanyActionItemClicked(Intent actionIntent);
    }

    /**
     * A static map from display keys to Android package names, shared by every adapter instance
     * and filled only by init.
     */
    private static class PackageNames {
        private static HashMap<String, String> applicationPackages = new HashMap<>();

        final static String FACEBOOK = "Facebook";
        final static String TWITTER = "Twitter";
        final static String SKYPE = "Skype";
        final static String XING = "Xing";
        final static String GOOGLE_PLUS = "Google";
        final static String INSTAGRAM = "Instagram";
        final static String LINKEDIN = "LinkedIn";
        final static String MAPS = "Maps";

        static void init() {
            applicationPackages.put(PackageNames.FACEBOOK, "com.facebook.katana");
            applicationPackages.put(PackageNames.TWITTER, "com.twitter.android");
            applicationPackages.put(PackageNames.SKYPE, "com.skype.raider");
            applicationPackages.put(PackageNames.XING, "com.xing.android");
            applicationPackages.put(PackageNames.GOOGLE_PLUS, "com.google.android.apps.plus");
            applicationPackages.put(PackageNames.INSTAGRAM, "com.instagram.android");
            applicationPackages.put(PackageNames.LINKEDIN, "com.linkedin.android");
            applicationPackages.put(PackageNames.MAPS, "com.google.android.apps.maps");
        }

        /**
         * Returns null for any key that init has not put, including every key before init first
         * runs.
         */
        static String getEntry(String appKey) {
            return PackageNames.applicationPackages.get(appKey);
        }
    }

    protected class ContactsViewHolder extends RecyclerView.ViewHolder
    {
        @BindView(R.id.icon_group)
        ImageView iconContact;

        @BindView(R.id.title)
        TextView contactTitle;

        @BindView(R.id.value)
        TextView contactValue;

        @BindView(R.id.btn_add_group)
        ToggleButton btnAdd;

        private ContactsViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The toggle is part of the row layout but is hidden for every row in this list.
            btnAdd.setVisibility(View.GONE);
        }

        @OnClick(R.id.layout_list_item)
        void onContactItemClicked() {
            // getAdapterPosition is NO_POSITION while the row is being removed or updates are
            // pending; such clicks are skipped instead of reading a wrong index.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                performContactAction(getItemAt(position));
            }
        }
    }
}
