/*
 * Shows the contacts found during onboarding and advances the hosting activity when the user taps
 * forward or when nothing was found. Views are bound in onCreateView and the adapter is attached
 * in onViewCreated. On each resume the fragment attaches itself to its presenter and starts the
 * use case, then detaches on pause. The presenter calls back onboardingFinished, which hides the
 * progress layout, sets a pluralized title and fills the list.
 */
package me.valvotra.swyncme.fragments.onboarding;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melvitra.contacts.models.Contact;
import com.melvitra.contacts.models.ContactModel;
import com.melvitra.support.architecture.UseCaseHandler;

import java.util.List;

import me.valvotra.swyncme.R;
import me.valvotra.swyncme.activites.OnboardingActivity;
import me.valvotra.swyncme.adapters.ContactsAdapter;

public final class OnboardingValvotraFragment extends Fragment implements ContactsAdapter.ContactInteractionListener, OnboardingContract.View {

	private static final String TAG = OnboardingValvotraFragment.class.getSimpleName();

	@BindView(R.id.recyclerView)
	RecyclerView recyclerView;

	@BindView(R.id.progressBar)
	ProgressBar progressBar;

	@BindView(R.id.onboarding_progress_text)
	TextView progressTest;

	@BindView(R.id.progress)
	View progressLayout;

	@BindView(R.id.onboarding_text_title)
	TextView textTitle;

	private ContactsAdapter adapter;
	private OnboardingPresenter presenter;

	public OnboardingValvotraFragment() {
		// Each fragment builds its own presenter rather than using the shared
		// OnboardingPresenter.get instance.
		presenter = new OnboardingPresenter(UseCaseHandler.getInstance());
	}

	/**
	 * Factory method to make it easier to instantiate a new Swyn'ced contact fragment
	 *
	 * @return a new instance of OnboardingValvotraFragment
	 */
	public static OnboardingValvotraFragment newInstance() {
		OnboardingValvotraFragment fragment = new OnboardingValvotraFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_onboarding_valvotra, container, false);
		ButterKnife.bind(this, view);

		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The adapter must exist before onResume starts onboarding, since onboardingFinished
		// writes into it.
		adapter = new ContactsAdapter(this, getContext(), true, true, false, false);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();

		presenter.takeView(this);

		presenter.doOnboarding();
	}

	public void onboardingFinished(List<ContactModel> syncedContactModels) {

		progressLayout.setVisibility(View.GONE);
		// The plural form is chosen by the list size, and that same size fills the format; with 3
		// contacts, the form for 3 is picked and formatted with 3.
		textTitle.setText(String.format(getContext().getResources().getQuantityString(R.plurals.onboardingswynctext, syncedContactModels.size()), syncedContactModels.size()));

		adapter.set(syncedContactModels);

		// With no contacts there is nothing to show, so the flow advances at once without waiting
		// for the forward button.
		if (syncedContactModels.isEmpty()) {
			moveForward();
		}
	}

	@Override
	public void onPause() {
		// Detaching before super.onPause lets the presenter's callbacks skip this fragment once it
		// leaves the foreground.
		presenter.dropView();
		super.onPause();
	}

	private void moveForward() {
		moveToFinishFragment();
	}

	@OnClick(R.id.textForward)
	protected void onForwardClicked() {
		moveForward();
	}

	private void moveToFinishFragment() {
		// The host is assumed to be OnboardingActivity; a null activity, as after detaching, is
		// skipped.
		OnboardingActivity onboardingActivity = (OnboardingActivity) getActivity();
		if (onboardingActivity != null) {
			onboardingActivity.proceed();
		}
	}

	@Override
	public void onAddValvotraContactClicked(Contact contact) {

	}

	@Override
	public void onInviteNonValvotraContactClicked(Contact contact) {

	}

	@Override
	public void onContactClicked(Contact contact) {
	}

	@Override
	public void onContactLongClicked(Contact contact) {
	}

}
