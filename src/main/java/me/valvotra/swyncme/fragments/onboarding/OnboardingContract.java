/*
 * Defines the onboarding screen's contract: the presenter exposes doOnboarding to start the work,
 * and the view receives the resulting contact list through onboardingFinished.
 */
package me.valvotra.swyncme.fragments.onboarding;

import com.melvitra.contacts.models.ContactModel;
import com.melvitra.support.architecture.BasePresenter;
import com.melvitra.support.architecture.BaseView;

import java.util.List;

public interface OnboardingContract {

    interface View extends BaseView<Presenter> {

        void onboardingFinished(List<ContactModel> syncedContactModels);
    }

    interface Presenter extends BasePresenter<View> {
        void doOnboarding();
    }
}
