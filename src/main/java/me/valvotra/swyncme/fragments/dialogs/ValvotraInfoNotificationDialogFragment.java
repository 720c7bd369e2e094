/*
 * Shows a message and, when a link is given, a tappable line that opens the link in a Custom Tab
 * tinted with the accent color. newInstance stores text and link both in fields and in the
 * arguments bundle. onCreateView reads them back from the arguments, so a recreated dialog keeps
 * its content. The OK button only dismisses.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.res.ResourcesCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import me.valvotra.swyncme.R;

public class ValvotraInfoNotificationDialogFragment extends ValvotraDialogFragment {

    @BindView(R.id.text)
    TextView textView;
    @BindView(R.id.link)
    TextView linkTextView;

    private String link = null;
    private String text = null;

    public static final String DIALOG_TAG = "ValvotraInfoNotDialog";

    private static final String ARG_TEXT = "text";
    private static final String ARG_LINK = "link";

    public static ValvotraInfoNotificationDialogFragment newInstance(final String text, final String link) {

        ValvotraInfoNotificationDialogFragment fragment = new ValvotraInfoNotificationDialogFragment();
        fragment.text = text;
        fragment.link = link;
        Bundle args = new Bundle();
        args.putString(ARG_TEXT, text);
        args.putString(ARG_LINK, link);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_valvotra_info_notification, container, false);
        ButterKnife.bind(this, view);

        // When arguments exist they override the fields, which are used only if no bundle is set.
        Bundle args = getArguments();
        if (args != null) {
            text = args.getString(ARG_TEXT);
            link = args.getString(ARG_LINK);
        }
        textView.setText(text);

        if(!TextUtils.isEmpty(link)) {
            linkTextView.setVisibility(View.VISIBLE);

            // Only the link part is clickable: the span starts one character past the prompt,
            // skipping the joining space. Example: with a 10-character prompt and link "a.b", the
            // string has 14 characters and the span covers positions 11 to 14.
            String followDetailString = getString(R.string.notification_default_follow_link);
            String stringWithLinkURL = followDetailString + " " + link;

            SpannableString ss = new SpannableString(stringWithLinkURL);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    onLinkClicked();
                }
            };
            ss.setSpan(clickableSpan, followDetailString.length()+1, stringWithLinkURL.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            linkTextView.setText(ss);
            // Without LinkMovementMethod the clickable span would not receive taps.
            linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            linkTextView.setVisibility(View.GONE);
        }
        return view;
    }

    @OnClick(R.id.dialog_ok_button)
    protected void okClicked() {
        dismiss();
    }

    /**
     * Reached only when the link is non-empty, since the span is created only in that case.
     */
    private void onLinkClicked() {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        final int highlightColor = ResourcesCompat.getColor(getResources(),R.color.colorAccent, null);
        builder.setToolbarColor(highlightColor);
        CustomTabsIntent customTabsIntent = builder.build();
        String linkUrl = link;
        if(!linkUrl.startsWith("http://") && !linkUrl.startsWith("https://")) {
           linkUrl = "http://" + linkUrl;
        }
        customTabsIntent.launchUrl(getActivity(), Uri.parse(linkUrl));
    }
}
