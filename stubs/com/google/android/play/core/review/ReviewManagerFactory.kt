// Stand-in for the Play in-app review service (com.google.android.play.core.review): the Play Store cannot be
// had here, so a request completes with a review info and a launch completes without showing anything.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.play.core.tasks.Task

object ReviewManagerFactory {
    fun create(context: Context): ReviewManager = ReviewManager()
}

/**
 * Leave to show one review flow, as the Play Store would give it.
 */
class ReviewInfo

class ReviewManager {
    fun requestReviewFlow(): Task<ReviewInfo> = Task(ReviewInfo())

    /**
     * Completes at once, shows nothing; Play may show a review dialog.
     */
    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Unit> = Task(Unit)
}
