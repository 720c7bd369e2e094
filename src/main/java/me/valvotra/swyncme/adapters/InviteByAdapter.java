/*
 * Shows a contact's invite targets, phone numbers or e-mail addresses, in a RecyclerView. set
 * replaces the adapter's own copy of the strings and redraws the list. onBindViewHolder picks a
 * mail or phone icon by whether the string contains "@". A tap on a row passes that string,
 * together with the contact given at construction, to the selection listener.
 */
package me.valvotra.swyncme.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.ContactModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import me.valvotra.swyncme.R;

public class InviteByAdapter extends RecyclerView.Adapter<InviteByAdapter.InviteViewHolder> {

  private static final String TAG = "InviteByAdapter";

  /**
   * The adapter's own copy of the entries, so changes to the caller's list reach the view only
   * when set is called again.
   */
  private final List<String> internal = new ArrayList<>();

  private OnInviteSelectionListener selectionListener;
  private ContactModel contactModel;

  public InviteByAdapter(OnInviteSelectionListener selectionListener,
                         ContactModel contactModel) {
    this.selectionListener = selectionListener;
    this.contactModel = contactModel;
  }

  /**
   * Always a full refresh: an empty list empties the view, and a null list makes addAll throw
   * before anything is redrawn.
   */
  public final void set(List<String> externalData) {
    internal.clear();
    internal.addAll(externalData);
    notifyDataSetChanged();
  }

  @Override
  public InviteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    View view = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.adapter_invite_by, parent, false);
    InviteViewHolder viewHolder = new InviteViewHolder(view);

    return viewHolder;
  }

  @Override
  public void onBindViewHolder(InviteViewHolder holder, int position) {
    String data = internal.get(position);

    if (data.contains("@")) {
      Picasso.get().load("https://static1.cdn.example/contact/yellow/ic_mail.png").fit().into(holder.imageView);
    } else {
      Picasso.get().load("https://static1.cdn.example/contact/yellow/ic_phone.png").fit().into(holder.imageView);
    }
    holder.data.setText(data);
  }

  @Override
  public int getItemCount() {
    return internal.size();
  }

  class InviteViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.data) TextView data;
    @BindView(R.id.imageviewInviteIcon) ImageView imageView;

    public InviteViewHolder(View itemView) {
      super(itemView);
      ButterKnife.bind(this, itemView);
    }

    @OnClick(R.id.list_item_phone_number)
    protected void onInviteClicked() {
      // The position is NO_POSITION while the row is being removed or the data is being reset.
      // Returning early keeps internal.get from being called with -1.
      int position = getAdapterPosition();
      if (position == RecyclerView.NO_POSITION) {
        return;
      }
      String data = InviteByAdapter.this.internal.get(position);
      InviteByAdapter.this.selectionListener.onInviteSelected(data, InviteByAdapter.this.contactModel);
    }

  }

  public interface OnInviteSelectionListener {
    void onInviteSelected(String data, ContactModel contactModel);
  }
}
