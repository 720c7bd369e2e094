/*
 * Contract for logging named events and screens, each with extra parameters in a Bundle.
 */
package me.valvotra.swyncme;

import android.os.Bundle;

public interface Analytics {
    void logEvent(String eventId, Bundle bundle);

    void logScreen(String screenName, Bundle bundle);
}
