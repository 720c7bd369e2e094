package me.valvotra.swyncme.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.Contact;

import me.valvotra.swyncme.R;

/**
 * One page of the permission chooser in the permission dialogs (PermissionPagerAdapter): page 0
 * shares the private details, 1 the business details, 2 both, as BasePermissionDialogFragment maps
 * them. It says what the contact, the group's members or the company will see, in that type's
 * colour, and its arrows ask the listener for the neighbouring page.
 */
public final class PermissionViewPagerFragment extends Fragment {

    private static final String TAG = "PermissionViewPagerFrag";

    private static final String ARG_POSITION = "position";
    private static final String ARG_CONTACT_TYPE = "contact_type";

    private static final int POSITION_PRIVATE = 0;
    private static final int POSITION_BUSINESS = 1;
    /**
     * The last page; PermissionPagerAdapter has three.
     */
    private static final int POSITION_BOTH = 2;

    public interface OnArrowClickListener {
        void onArrowClicked(int position);
    }

    @BindView(R.id.permission_page_title)
    TextView titleTextView;
    @BindView(R.id.permission_page_text)
    TextView textView;
    @BindView(R.id.permission_page_arrow_left)
    ImageView arrowLeft;
    @BindView(R.id.permission_page_arrow_right)
    ImageView arrowRight;

    private int position;
    private Contact.Type contactType;

    /**
     * Kept only in a field: a page the pager restores after a configuration change has none, and
     * its arrows then do nothing.
     */
    private OnArrowClickListener onArrowClickListener;

    public PermissionViewPagerFragment() {
        // Required empty public constructor
    }

    public static PermissionViewPagerFragment newInstance(int position, Contact.Type contactType, OnArrowClickListener onArrowClickListener) {
        PermissionViewPagerFragment fragment = new PermissionViewPagerFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_POSITION, position);
        args.putSerializable(ARG_CONTACT_TYPE, contactType);
        fragment.setArguments(args);
        fragment.onArrowClickListener = onArrowClickListener;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_POSITION, POSITION_PRIVATE);
            contactType = (Contact.Type) getArguments().getSerializable(ARG_CONTACT_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_permission_view_pager, container, false);
        ButterKnife.bind(this, view);

        // Same colours as the dialog: companies and groups have their own, everything else is a
        // contact.
        int color;
        String audience;
        if (contactType == Contact.Type.COMPANY) {
            color = ContextCompat.getColor(getContext(), R.color.colorCompanyPrimary);
            audience = getString(R.string.permission_page_audience_company);
        } else if (contactType == Contact.Type.GROUP) {
            color = ContextCompat.getColor(getContext(), R.color.colorGroupPrimary);
            audience = getString(R.string.permission_page_audience_group);
        } else {
            color = ContextCompat.getColor(getContext(), R.color.synca_ci);
            audience = getString(R.string.permission_page_audience_contact);
        }

        titleTextView.setTextColor(color);
        arrowLeft.setColorFilter(color);
        arrowRight.setColorFilter(color);

        switch (position) {
            case POSITION_PRIVATE:
                titleTextView.setText(R.string.permission_page_title_private);
                textView.setText(getString(R.string.permission_page_text_private, audience));
                break;
            case POSITION_BUSINESS:
                titleTextView.setText(R.string.permission_page_title_business);
                textView.setText(getString(R.string.permission_page_text_business, audience));
                break;
            default:
                titleTextView.setText(R.string.permission_page_title_both);
                textView.setText(getString(R.string.permission_page_text_both, audience));
                break;
        }

        // The first page has nothing to its left and the last nothing to its right. INVISIBLE
        // keeps the title centred.
        arrowLeft.setVisibility(position > POSITION_PRIVATE ? View.VISIBLE : View.INVISIBLE);
        arrowRight.setVisibility(position < POSITION_BOTH ? View.VISIBLE : View.INVISIBLE);
        return view;
    }

    @OnClick(R.id.permission_page_arrow_left)
    void onLeftArrowClicked() {
        moveTo(position - 1);
    }

    @OnClick(R.id.permission_page_arrow_right)
    void onRightArrowClicked() {
        moveTo(position + 1);
    }

    private void moveTo(int newPosition) {
        if (newPosition < POSITION_PRIVATE || newPosition > POSITION_BOTH) {
            return;
        }
        if (onArrowClickListener == null) {
            Log.w(TAG, "[moveTo] no listener for page " + position);
            return;
        }
        onArrowClickListener.onArrowClicked(newPosition);
    }
}
