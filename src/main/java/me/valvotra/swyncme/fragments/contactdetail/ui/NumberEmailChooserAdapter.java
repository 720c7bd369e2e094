/*
 * Shows a list of strings, phone numbers or email addresses, as radio buttons and remembers which
 * one the user picked. set() replaces the list. Each bound row shows its text and is checked only
 * when that text equals the stored pick. A click on a row stores the row's text and redraws all
 * rows, so the previous check mark goes away. Callers read the pick through getSelectedItem(),
 * which shows a short prompt and returns null when nothing is chosen.
 */
package me.valvotra.swyncme.fragments.contactdetail.ui;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.Valvotra;

/**
 * This adapter is used for the {@link android.support.v7.widget.RecyclerView} which
 * enables the user to choose between multiple emails or phone numbers.
 */
public class NumberEmailChooserAdapter extends RecyclerView.Adapter{

    private static final String TAG = "NumMailChooserAdapter";
    private final List<String> chooserList = new ArrayList<>();
    private String selectedItem;

    /**
     * A null list keeps the current items but still redraws. The pick is not reset here, so an old
     * choice shows as checked again if the same text comes back.
     */
    public void set(List<String> adapterItemList) {
        if(adapterItemList != null) {
            chooserList.clear();
            chooserList.addAll(adapterItemList);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_email_phone_choices, parent, false);
        return new NumberEmailChooserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String textEntry = getItemAt(position);

        if(holder instanceof NumberEmailChooserViewHolder){
            NumberEmailChooserViewHolder hld = (NumberEmailChooserViewHolder) holder;
            // Rows are recycled, so text and check state are reset first; otherwise a reused row
            // could keep an earlier row's text or check mark.
            hld.chooser.setText("");
            hld.chooser.setChecked(false);
            if(!TextUtils.isEmpty(textEntry)) {
                hld.chooser.setText(textEntry);
            }
            if(!TextUtils.isEmpty(selectedItem)) {
                hld.chooser.setChecked(selectedItem.equals(textEntry));
            }
        }
    }

    private String getItemAt(int position) {
        if (position >= 0 && position < chooserList.size()) {
            return chooserList.get(position);
        }
        Log.w(TAG, "Just prevented a NumberOutOfBoundsException, returning null");
        return null;
    }

    @Override
    public int getItemCount() {
        return chooserList.size();
    }

    public String getSelectedItem() {
        // Null and empty both count as no choice. Before any click, for example, this shows the
        // prompt and returns null.
        if(TextUtils.isEmpty(selectedItem)) {
            Toast.makeText(Valvotra.get(), Valvotra.get().getString(R.string.pending_contact_please_choose), Toast.LENGTH_SHORT).show();
            return null;
        }
        return selectedItem;
    }

    private void setSelectedItem(String selectedItem) {
        this.selectedItem = selectedItem;
        // A full redraw is needed to uncheck the previously chosen row, which sits in a different
        // holder.
        notifyDataSetChanged();
    }

    public void clearSelectedItem() {
        this.selectedItem = null;
    }

    class NumberEmailChooserViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.email_number_chooser)
        RadioButton chooser;

        NumberEmailChooserViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.email_number_chooser)
        void onClickedEmailNumberChooser() {
            setSelectedItem(chooser.getText().toString());
        }
    }
}
