/*
 * Builds the onboarding result from the contacts LoadContactsIntentService holds after its sync,
 * converts them to contact models and keeps only the connected ones. A non-empty list is reported
 * through onSuccess. An empty list is reported through onError, which receives that same empty
 * list.
 */
package me.valvotra.swyncme.fragments.onboarding.usecase;

import com.melvitra.contacts.models.ContactModel;
import com.melvitra.support.architecture.UseCase;

import java.util.Iterator;
import java.util.List;

import me.valvotra.swyncme.helpers.ContactConverter;
import me.valvotra.swyncme.services.LoadContactsIntentService;

public class Onboarding extends UseCase<Onboarding.RequestValues, Onboarding.ResponseValues> {

	@Override
	protected void executeUseCase(RequestValues values) {

		ResponseValues responseValues = new ResponseValues();
		responseValues.contactModels = ContactConverter.convertBaseUserData2ContactModelForOnboarding(LoadContactsIntentService.swnycContactsAfterSync);

		// Removing through the iterator filters the list in place without a
		// ConcurrentModificationException.
		Iterator<ContactModel> iterator = responseValues.contactModels.iterator();
		while (iterator.hasNext()) {
			if (!iterator.next().isConnectedValvotra()) {
				iterator.remove();
			}
		}

		if (!responseValues.contactModels.isEmpty()) {
			getUseCaseCallback().onSuccess(responseValues);
		} else {
			getUseCaseCallback().onError(responseValues);
		}
	}

	public static final class RequestValues implements UseCase.RequestValues {
	}

	public static final class ResponseValues implements UseCase.ResponseValues {

		public List<ContactModel> contactModels;

	}
}
