/*
 * Routes debug messages to a ContactsLogging sink installed with init or, when none is installed,
 * to android.util.Log.d. TimingLogger records elapsed-time splits and writes the gaps between them
 * to Log.d.
 */
package com.melvitra.contacts.utils;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;

public class ContactsLogger {

    private static ContactsLogging contactsLogging;

    /**
     * Stores the sink in a static field shared by all callers. Passing null restores Log.d output.
     */
    public static void init(ContactsLogging contactsLogging) {
        ContactsLogger.contactsLogging = contactsLogging;
    }

    public static void d(String tag, String message) {
        if (contactsLogging != null) {
            try {
                contactsLogging.log(tag, message);
            } catch (Exception e) {
                Log.w("ContactsLogger", "Someone messed up logging. :) I know it was me...", e);
            }
        } else {
            Log.d(tag, message);
        }
    }

    public static class TimingLogger {
        private String mTag;
        private String mLabel;
        private boolean mDisabled;

        ArrayList<Long> mSplits;
        ArrayList<String> mSplitLabels;

        public TimingLogger(String tag, String label) {
            reset(tag, label);
        }

        public void reset(String tag, String label) {
            mTag = tag;
            mLabel = label;
            reset();
        }

        /**
         * Clears the splits and records a baseline split with a null label at index 0, which
         * dumpToLog uses as the start time.
         */
        public void reset() {
            mDisabled = false;
            if (mDisabled) return;
            if (mSplits == null) {
                mSplits = new ArrayList<Long>();
                mSplitLabels = new ArrayList<String>();
            } else {
                mSplits.clear();
                mSplitLabels.clear();
            }
            addSplit(null);
        }

        public void addSplit(String splitLabel) {
            if (mDisabled) return;
            long now = SystemClock.elapsedRealtime();
            mSplits.add(now);
            mSplitLabels.add(splitLabel);
        }

        /**
         * Logs each gap between consecutive splits under the later split's label, then the total
         * measured from the first split. For splits at 100, 130 and 180 ms labelled null, a and b,
         * it logs 30 ms a, 50 ms b and end 80 ms. With only the baseline split, the total is 0.
         */
        public void dumpToLog() {
            if (mDisabled) return;
            Log.d(mTag, mLabel + ": begin");
            final long first = mSplits.get(0);
            long now = first;
            for (int i = 1; i < mSplits.size(); i++) {
                now = mSplits.get(i);
                final String splitLabel = mSplitLabels.get(i);
                final long prev = mSplits.get(i - 1);
                Log.d(mTag, mLabel + ":      " + (now - prev) + " ms, " + splitLabel);
            }
            Log.d(mTag, mLabel + ": end, " + (now - first) + " ms");
        }
    }

    public interface ContactsLogging {
        void log(String tag, String message);
    }
}
