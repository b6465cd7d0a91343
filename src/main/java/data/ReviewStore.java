/*
 * get reads the reminder state once from the review_store preferences, and the object keeps that
 * value. "not_shown" is the default when nothing is stored.
 */
package data;

import android.content.Context;

/**
 * The state of the rate-and-review reminder.
 */
public class ReviewStore {
    private final String reminder;

    private ReviewStore(String reminder) {
        this.reminder = reminder;
    }

    public static ReviewStore get(Context context) {
        return new ReviewStore(context.getSharedPreferences("review_store", Context.MODE_PRIVATE)
                .getString("reminder", "not_shown"));
    }

    public String getReminder() {
        return reminder;
    }
}
