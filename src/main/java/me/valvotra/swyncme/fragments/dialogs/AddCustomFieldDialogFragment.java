/*
 * Dialog that shows one TitleData's title and icon, lets the user type a value, and hands the
 * filled-in TitleData to a listener. newInstance keeps the data and the listener in fields.
 * onCreateView binds the views and fills them. The add button writes the text into the same
 * TitleData object before notifying the listener and closing.
 */
package me.valvotra.swyncme.fragments.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.network.models.TitleData;
import me.valvotra.swyncme.utils.CropCirleTransformation;

public class AddCustomFieldDialogFragment extends ValvotraDialogFragment {

    @BindView(R.id.icon)
    ImageView icon;

    @BindView(R.id.title)
    TextView titleText;

    @BindView(R.id.titleValue)
    EditText detailInput;

    private TitleData titleData;
    private OnCustomFieldEnteredListener onCustomFieldEnteredListener;

    public static AddCustomFieldDialogFragment newInstance(TitleData titleData, OnCustomFieldEnteredListener onCustomFieldEnteredListener) {
        AddCustomFieldDialogFragment instance = new AddCustomFieldDialogFragment();
        instance.titleData = titleData;
        instance.onCustomFieldEnteredListener = onCustomFieldEnteredListener;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.dialog_add_customfield, parent, false);
        ButterKnife.bind(this, view);
        // titleData is null on a recreated dialog, which then closes.
        if (titleData == null) {
            dismiss();
            return view;
        }
        titleText.setText(titleData.getTitle());
        // A non-null image URL is loaded and cropped to a circle. Otherwise the ic_action_company
        // drawable goes through the same circle crop.
        if (titleData.getImageUrl() != null) {
            Picasso.get().load(titleData.getImageUrl()).transform(new CropCirleTransformation()).into(icon);
        } else {
            Picasso.get().load(R.drawable.ic_action_company).transform(new CropCirleTransformation()).into(icon);
        }
        return view;
    }

    @OnClick(R.id.buttonAdd)
    void onAddClicked() {
        // Stores the typed text, an empty string included, in the TitleData passed to newInstance.
        // The caller therefore sees the change on its own object as well as in the callback.
        titleData.setValue(detailInput.getText().toString());
        onCustomFieldEnteredListener.onCustomFieldEntered(titleData);
        dismiss();
    }

    public interface OnCustomFieldEnteredListener {
        void onCustomFieldEntered(TitleData titleData);
    }

}
