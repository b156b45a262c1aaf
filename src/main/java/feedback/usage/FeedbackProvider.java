/*
 * Content URI for usage feedback: ContactDataUris.CONTENT_URI with the path segment
 * "usagefeedback" added.
 */
package feedback.usage;

import android.net.Uri;

import mifx.miui.provider.ContactDataUris;

public final class FeedbackProvider {

    static final Uri FEEDBACK_URI = Uri.withAppendedPath(ContactDataUris.CONTENT_URI, "usagefeedback");
}
