/*
 * Supplies RecyclerView rows for a list of companies. Each row shows the company title, a circular
 * avatar loaded with Picasso, and a shared or not-shared indicator. CompanyPermissionHelper
 * resolves that indicator asynchronously, and the result slides in. set replaces the whole list
 * and refreshes the view. Every position lookup goes through getItemAt, which returns null instead
 * of throwing. Row clicks are resolved to their CompanyUserData and passed to the
 * CompanyInteractionListener given at construction.
 */
package me.valvotra.swyncme.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.helpers.CompanyPermissionHelper;
import me.valvotra.swyncme.network.models.CompanyUserData;
import me.valvotra.swyncme.utils.CenterCircleBorderTransformation;
import me.valvotra.swyncme.utils.CropCircleBorderTransformation;

public class CompaniesAdapter extends RecyclerView.Adapter<CompaniesAdapter.CompanyViewHolder> {
    private static final String TAG = "CompaniesAdapter";

    /**
     * The list is wrapped so each individual call is synchronized, and set also locks the adapter.
     * getItemCount and getItemAt rely only on the per-call locking of the list.
     */
    private final List<CompanyUserData> internal = Collections.synchronizedList(new ArrayList<>());
    /**
     * Duration in milliseconds of the slide-and-fade used for the shared and not-shared icons.
     */
    private final int inviteSlideInAnimationDuration = 500;
    /**
     * The color, border thickness and slide offset are resolved once here from resources.
     * getDimension returns pixels, so the offset is a starting X translation in pixels.
     */
    private final int companyColor;
    private final float inviteSlideInAnimationOffset;
    private final float companyAvatarBorderThickness;
    private CompanyInteractionListener companyInteractionListener;
    private Context context;

    public CompaniesAdapter(final Context context, final CompanyInteractionListener companyInteractionListener) {
        this.context = context;
        this.companyInteractionListener = companyInteractionListener;
        companyColor = ContextCompat.getColor(context, R.color.colorCompanyPrimary);
        companyAvatarBorderThickness = context.getResources().getDimension(R.dimen.avatar_border_thickness);
        inviteSlideInAnimationOffset = context.getResources().getDimension(R.dimen.slide_in_offset);
    }

    /**
     * The list is cleared before the input is checked, so a null or empty argument leaves the
     * adapter empty. Otherwise the elements are copied in, so later changes to the caller's list
     * are not seen until set is called again.
     */
    public final synchronized void set(final List<CompanyUserData> data) {
        internal.clear();
        if (data == null || data.isEmpty()) {
            Log.v(TAG, "[set] data null.");
            notifyDataSetChanged();
            return;
        }
        Log.v(TAG, "[set] " + data.size() + ", " + data);
        internal.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.adapter_contact_company, parent, false);
        return new CompanyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CompanyViewHolder holder, int position) {
        final CompanyUserData data = getItemAt(position);
        if (data == null) {
            holder.companyName.setText(null);
        }
        else {
            holder.companyName.setText(data.getTitle());

            // Cancels any load still pending for this recycled ImageView, so an avatar requested
            // for a previous row cannot arrive after the new one.
            Picasso.get().cancelRequest(holder.companyAvatar);
            // A null or empty URI gets the default company icon with the centre-circle
            // transformation. A real URI is cropped to a circle, and a failed load falls back to
            // the same default icon.
            if (TextUtils.isEmpty(data.getAvatarUri())) {
                Picasso.get()
                        .load(R.drawable.ic_action_company)
                        .transform(new CenterCircleBorderTransformation(companyAvatarBorderThickness, companyColor, false))
                        .into(holder.companyAvatar);
            }
            else {
                Picasso.get()
                        .load(data.getAvatarUri())
                        .transform(new CropCircleBorderTransformation(companyAvatarBorderThickness, companyColor, false))
                        .into(holder.companyAvatar, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {
                                // The failed-load fallback draws the same default icon and border
                                // as the branch taken when no URI is present.
                                Picasso.get()
                                        .load(R.drawable.ic_action_company)
                                        .transform(new CenterCircleBorderTransformation(companyAvatarBorderThickness, companyColor, false))
                                        .into(holder.companyAvatar);
                            }
                        });
            }
            //sets whether you have shared all data with the company
            CompanyPermissionHelper.isConnected(context, data.getId(), new CompanyPermissionHelper.CompanyPermissionHelperCallback() {
                // The permission result arrives through a callback and updates the captured holder
                // directly. The indicator may therefore appear after the row has been bound.
                @Override
                public void onConnectedResult(boolean hasSharedAll) {
                    holder.setHasSharedAll(hasSharedAll);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return internal.size();
    }

    /**
     * The range check turns a bad position into null. For example, -1, which getAdapterPosition
     * returns while the holder has no position, or size() itself both yield null.
     */
    private CompanyUserData getItemAt(int position) {
        if (position < 0 || position >= internal.size()) {
            Log.w(TAG, "Just prevented a NumberOutOfBoundsException, returning null");
            return null;
        } else {
            return internal.get(position);
        }
    }

    class CompanyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_list_item)
        RelativeLayout layoutListItem;

        @BindView(R.id.title_company)
        TextView companyName;

        @BindView(R.id.sharedIcon)
        ImageView sharedIcon;

        @BindView(R.id.notSharedIcon)
        ImageView notSharedIcon;

        @BindView(R.id.icon_company)
        ImageView companyAvatar;

        CompanyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.layout_list_item)
        void onCompanyClicked() {
            // getAdapterPosition can be -1 during layout changes. getItemAt then returns null and
            // the click is ignored instead of reporting a wrong or missing company.
            final CompanyUserData data = getItemAt(getAdapterPosition());
            if (data != null) {
                companyInteractionListener.onShowCompanyDetailedClicked(data);
            }
        }

        /**
         * Exactly one of the two icons is made visible. That icon starts transparent and shifted
         * by the offset, then animates to translation 0 and alpha 1 over 500 ms.
         */
        void setHasSharedAll(boolean hasSharedAll){
            sharedIcon.setVisibility(hasSharedAll ? View.VISIBLE : View.GONE);
            notSharedIcon.setVisibility(hasSharedAll ? View.GONE : View.VISIBLE);
            if(hasSharedAll){
                sharedIcon.setAlpha(0);
                sharedIcon.setTranslationX(inviteSlideInAnimationOffset);
                sharedIcon.animate()
                        .translationX(0)
                        .setDuration(inviteSlideInAnimationDuration)
                        .alpha(1)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            }else{
                notSharedIcon.setAlpha(0);
                notSharedIcon.setTranslationX(inviteSlideInAnimationOffset);
                notSharedIcon.animate()
                        .translationX(0)
                        .setDuration(inviteSlideInAnimationDuration)
                        .alpha(1)
                        .setInterpolator(new AccelerateDecelerateInterpolator())
                        .start();
            }
        }
    }


    /**
     * Implemented by the screen that owns the list. It receives the CompanyUserData of the tapped
     * row.
     */
    public interface CompanyInteractionListener{
        void onShowCompanyDetailedClicked(CompanyUserData companyUser);
    }
}
