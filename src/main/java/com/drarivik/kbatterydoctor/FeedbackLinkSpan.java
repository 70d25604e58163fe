/*
 * A clickable text span on the feedback screen. A click opens a fixed forum page in any app that
 * can view it, or shows a no-browser toast when none can. updateDrawState draws the span in
 * link_color with no underline.
 */
package com.drarivik.kbatterydoctor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.drarivik.kbatterydoctor_jp.R;

import java.util.List;

final class FeedbackLinkSpan extends ClickableSpan {
    final SuggestionFeedback feedback;

    public FeedbackLinkSpan(final SuggestionFeedback feedback) {
        this.feedback = feedback;
    }

    @Override
    public final void onClick(final View widget) {
        final Intent searchAddressIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://forum.example/forum-6495-1.html"));
        final PackageManager packageManager = feedback.getPackageManager();
        // Checking for a handler first keeps startActivity from throwing ActivityNotFoundException
        // when no app handles the view intent; the flag value 0 adds no match filter.
        final List<ResolveInfo> activityList = packageManager.queryIntentActivities(searchAddressIntent, 0);
        if (activityList.size() == 0) {
            Toast.makeText(feedback, R.string.no_have_browser_software, Toast.LENGTH_SHORT).show();
        } else {
            feedback.startActivity(searchAddressIntent);
        }
    }

    @Override
    public final void updateDrawState(final TextPaint ds) {
        // This replaces ClickableSpan's default link look: the colour comes from resources and the
        // underline is turned off.
        ds.setColor(feedback.getResources().getColor(R.color.link_color));
        ds.setUnderlineText(false);
    }
}
