/*
 * Runs the onboarding use case for an attached view and hands the resulting contacts back to it. A
 * view attaches with takeView and detaches with dropView. doOnboarding does nothing unless a view
 * is attached, and each callback checks again because the view may be dropped while the use case
 * runs. An error is reported to the view as an empty list.
 */
package me.valvotra.swyncme.fragments.onboarding;

import android.support.annotation.Nullable;

import com.melvitra.support.architecture.UseCase;
import com.melvitra.support.architecture.UseCaseHandler;

import java.util.ArrayList;

import me.valvotra.swyncme.fragments.onboarding.usecase.Onboarding;

public class OnboardingPresenter implements OnboardingContract.Presenter {

    private static final String TAG = OnboardingPresenter.class.getSimpleName();

    /**
     * Shared instance created lazily by get; the handler from the first call is kept and handlers
     * passed on later calls are ignored.
     */
    private static OnboardingPresenter instance;

    @Nullable
    private OnboardingContract.View view;

    private final UseCaseHandler useCaseHandler;

    public OnboardingPresenter(UseCaseHandler useCaseHandler) {
        this.useCaseHandler = useCaseHandler;
    }

    public static OnboardingPresenter get(UseCaseHandler useCaseHandler) {
        if (instance == null) {
            instance = new OnboardingPresenter(useCaseHandler);
        }
        return instance;
    }

    @Override
    public void takeView(OnboardingContract.View view) {
        this.view = view;
    }

    @Override
    public void dropView() {
        this.view = null;
    }


    @Override
    public void doOnboarding() {
        if (view == null) {
            return;
        }

        Onboarding.RequestValues requestValues = new Onboarding.RequestValues();
        useCaseHandler.execute(new Onboarding(), requestValues, new UseCase.UseCaseCallback<Onboarding.ResponseValues>() {
            @Override
            public void onSuccess(Onboarding.ResponseValues responseValues) {

                if (view == null) {
                    return;
                }

                view.onboardingFinished(responseValues.contactModels);
            }

            @Override
            public void onError(Onboarding.ResponseValues responseValues) {
                // An error still finishes onboarding, with an empty list, so the view can move on.
                if (view == null) {
                    return;
                }

                view.onboardingFinished(new ArrayList<>());
            }
        });
    }
}
