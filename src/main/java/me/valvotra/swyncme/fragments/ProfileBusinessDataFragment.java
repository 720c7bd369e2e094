/*
 * Supplies the business tab by reusing ProfilePrivateDataFragment's display and editing. Only the
 * fragment type that its factory builds differs.
 */
package me.valvotra.swyncme.fragments;

import com.melvitra.contacts.models.RawContactModel;

import java.util.List;

import me.valvotra.swyncme.fragments.dialogs.modifydetail.ModifyDetailDialogFragment;
import me.valvotra.swyncme.network.models.ContactInfoData;
import me.valvotra.swyncme.network.models.TitleData;

/**
 * Business tab of the profile (ProfileFragment's second page): my business details (category 2),
 * shown and edited as the private tab does its own.
 */
public final class ProfileBusinessDataFragment extends ProfilePrivateDataFragment {

    public static ProfileBusinessDataFragment newInstance(List<ContactInfoData> contactInfo,
                                                          List<TitleData> titleData,
                                                          RawContactModel rawContact,
                                                          ModifyDetailDialogFragment.OnModifySuccessListener onModifySuccessListener,
                                                          ModifyDetailDialogFragment.ModifyDetailDialogCallback modifyDetailDialogCallback) {
        // Creates this subclass rather than the parent. It then hands the detail list, the title
        // list, the success listener and the dialog callback to the inherited fill.
        ProfileBusinessDataFragment fragment = new ProfileBusinessDataFragment();
        fill(fragment, contactInfo, titleData, onModifySuccessListener, modifyDetailDialogCallback);
        return fragment;
    }
}
