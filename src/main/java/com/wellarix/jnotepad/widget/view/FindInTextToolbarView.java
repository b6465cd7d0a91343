/*
 * A find bar searches a target TextView for the query typed into its input box, colours every
 * match and lets the user step between them. Each change to the query runs performSearch, which
 * collects MatchRange offsets, enables or disables the arrows, picks the current match in
 * updateCurrentMatch and then paints spans and the counter in updateHighlights. setTargetView must
 * come before show, which throws without a target. While the bar is visible, edits to the target
 * search again through targetWatcher. hide clears the highlights and sets searchStale, so the next
 * arrow press searches again before it moves.
 */
package com.wellarix.jnotepad.widget.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Layout;
import android.text.ParcelableSpan;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wellarix.jnotepad.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger;

public class FindInTextToolbarView extends LinearLayout {

    /**
     * Offsets of one match in the target text: start is inclusive and end is exclusive, as given
     * by Matcher.start() and Matcher.end().
     */
    private class MatchRange {

        private final int end;
        private final int start;

        private MatchRange(int start, int end) {
            this.start = start;
            this.end = end;
        }

        public int getEnd() {
            return this.end;
        }

        public int getStart() {
            return this.start;
        }
    }

    /**
     * Background of the current match; every other match gets a yellow background.
     */
    private static final int HIGHLIGHT_COLOR = Color.parseColor("#FF8000");

    private FirebaseAnalytics analytics;
    private EditText findInput = null;
    private TextView countView = null;
    private ImageButton prevButton = null;
    private ImageButton nextButton = null;
    private ImageButton closeButton = null;
    /**
     * Built once in init, then moved between targets by setTargetView so only the current target
     * triggers searches.
     */
    private TextWatcher targetWatcher = null;
    /**
     * Picks the painting strategy: EditText targets get spans added in place, other targets have
     * their whole text replaced with a spanned copy.
     */
    private boolean targetEditable = false;
    private TextView targetView = null;
    private ScrollView scrollView = null;
    /**
     * Filled in text order, because Matcher.find scans forward; cleared at the start of every
     * search.
     */
    private ArrayList<MatchRange> matches = new ArrayList<>();
    /**
     * Set only in updateCurrentMatch, from matches.size(); currentIndex is -1 when it is zero.
     */
    private int matchCount = 0;
    private int currentIndex = 0;
    private MatchRange currentMatch = null;
    /**
     * Whether highlights are currently painted, so a request to remove them does nothing when
     * nothing is shown.
     */
    private boolean highlighted = false;
    /**
     * Set by hide and cleared by performSearch; while set, the arrow buttons search again instead
     * of moving.
     */
    private boolean searchStale = false;

    public FindInTextToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Recomputes matchCount and picks the current match so it stays near the previous one after a
     * re-search. If nothing matched, currentIndex becomes -1 and currentMatch becomes null. With
     * one match or no previous match, the first match is chosen. Otherwise an equal start keeps
     * that match, and a later start picks the one before it; with no later start the last match is
     * chosen. Example: previous start 40 and new starts 10, 30, 50 give index 1.
     */
    private void updateCurrentMatch() {
        this.matchCount = this.matches.size();
        if (this.matches.isEmpty()) {
            this.currentIndex = -1;
            this.currentMatch = null;
        } else if (this.currentMatch != null && this.matchCount != 1) {
            int previousStart = this.currentMatch.getStart();
            this.currentIndex = this.matchCount - 1;
            for (int index = 0; index < this.matchCount; ++index) {
                int start = this.matches.get(index).getStart();
                if (start == previousStart) {
                    this.currentIndex = index;
                    break;
                } else if (start > previousStart) {
                    this.currentIndex = index == 0 ? index : index - 1;
                    break;
                }
            }
            this.currentMatch = this.matches.get(this.currentIndex);
        } else {
            this.currentIndex = 0;
            this.currentMatch = this.matches.get(0);
        }

    }

    /**
     * Removes every ParcelableSpan over the whole text, which covers the colour spans added here
     * and also any other parcelable spans on that text.
     */
    private void clearHighlights(Editable text) {
        int end = text.length();
        Object[] spans = text.getSpans(0, end, ParcelableSpan.class);
        if (spans.length != 0) {
            for (int index = 0; index < spans.length; ++index) {
                text.removeSpan(spans[index]);
            }

        }
    }

    /**
     * Pattern.LITERAL treats the query as plain text, so "a.b" finds only "a.b". Without
     * UNICODE_CASE, case is folded for ASCII letters only. find resumes after the previous match,
     * so matches never overlap: "aa" in "aaa" gives one match, 0 to 2.
     */
    private void performSearch(String text, boolean triggerHighlight) {
        this.searchStale = false;
        this.matches.clear();
        // A null or empty query leaves matches empty, disables both arrows and passes false to
        // updateHighlights, which removes the highlights and blanks the counter.
        boolean hasText = text != null && !text.isEmpty();
        if (hasText) {
            Pattern pattern = Pattern.compile(text, Pattern.CASE_INSENSITIVE | Pattern.LITERAL);
            Matcher matcher = pattern.matcher(this.targetView.getText());

            while (matcher.find()) {
                this.matches.add(new MatchRange(matcher.start(), matcher.end()));
            }
        }

        boolean hasMatches = hasText && !this.matches.isEmpty();
        this.setViewEnabled(this.prevButton, hasMatches);
        this.setViewEnabled(this.nextButton, hasMatches);
        this.updateCurrentMatch();
        // triggerHighlight goes in as skipFocus: true from targetWatcher keeps the user's
        // selection and scroll, while false from the query box selects the current match and
        // scrolls to it.
        this.updateHighlights(hasText, triggerHighlight);
    }

    private void logAction(String action) {
        Bundle params = new Bundle();
        params.putString("action", action);
        this.analytics.logEvent("find_text", params);
    }

    /**
     * Walks down the chain of ContextWrapper base contexts until it finds an Activity, and returns
     * null if the chain ends first.
     */
    private Activity getActivity(Context context) {
        return context == null ? null
            : (context instanceof Activity ? (Activity) context
                : (context instanceof ContextWrapper ? this
                    .getActivity(((ContextWrapper) context).getBaseContext()) : null));
    }

    /**
     * Always passes skipFocus false, so the current match becomes the target's selection and is
     * scrolled into view.
     */
    private void refreshHighlights(boolean up) {
        this.updateHighlights(up, false);
    }

    /**
     * up asks for highlights to be shown. When up is false and nothing is painted, the method
     * returns at once. With up true and no matches, it falls through to the clearing branches, so
     * the counter then shows a red "0/0".
     */
    private void updateHighlights(boolean up, boolean skipFocus) {
        if (up || this.highlighted) {
            this.highlighted = up;
            if (up && this.matchCount != 0) {
                if (this.targetEditable) {
                    // The selection is saved before spans are swapped so that, when skipFocus is
                    // true, the caret ends where the user left it.
                    int selStart = this.targetView.getSelectionStart();
                    int selEnd = this.targetView.getSelectionEnd();
                    Editable editable = ((EditText) this.targetView).getText();
                    this.clearHighlights(editable);

                    for (int i = 0; i < this.matchCount; ++i) {
                        MatchRange match = this.matches.get(i);
                        // The other matches are yellow and the current match gets HIGHLIGHT_COLOR.
                        // Black text keeps matches readable.
                        int color = i == this.currentIndex ? HIGHLIGHT_COLOR : Color.YELLOW;
                        // SPAN_INCLUSIVE_INCLUSIVE lets characters typed at either edge of a match
                        // take on its colours until the watcher searches and repaints.
                        editable.setSpan(new BackgroundColorSpan(color), match.getStart(), match.getEnd(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        editable.setSpan(new ForegroundColorSpan(Color.BLACK), match.getStart(), match.getEnd(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    if (skipFocus) {
                        ((EditText) this.targetView).setSelection(selStart, selEnd);
                    } else {
                        ((EditText) this.targetView).setSelection(this.currentMatch.getStart(), this.currentMatch.getEnd());
                        this.scrollToMatch(this.currentMatch);
                    }
                } else {
                    try {
                        // Building from toString() drops every earlier span, including old
                        // highlights, before the new ones are set.
                        SpannableStringBuilder builder = new SpannableStringBuilder(this.targetView.getText()
                            .toString());

                        for (int index = 0; index < this.matchCount; ++index) {
                            MatchRange match = this.matches.get(index);
                            int color = index == this.currentIndex ? HIGHLIGHT_COLOR : Color.YELLOW;
                            builder.setSpan(new BackgroundColorSpan(color), match.getStart(), match.getEnd(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                            builder.setSpan(new ForegroundColorSpan(Color.BLACK), match.getStart(), match.getEnd(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }

                        if (this.targetView.hasFocus()) {
                            this.targetView.clearFocus();
                        }
                        this.targetView.setText(builder);
                        this.scrollToMatch(this.currentMatch);
                    } catch (RuntimeException | OutOfMemoryError e) {
                        Logger.log(Log.ERROR, ".widget.view.FindInTextToolbarView", e.getMessage());
                        FirebaseCrashlytics.getInstance().recordException(e);

                        String error = e instanceof OutOfMemoryError
                            ? "Out of memory, file size is too large"
                            : e.getMessage();
                        Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();

                        this.hide();
                    }
                }
            } else if (this.targetEditable) {
                int selStart = this.targetView.getSelectionStart();
                int selEnd = this.targetView.getSelectionEnd();
                Editable editable = ((EditText) this.targetView).getText();
                this.clearHighlights(editable);
                ((EditText) this.targetView).setSelection(selStart, selEnd);
            } else {
                // Replacing the text with its own plain string removes all spans from a read-only
                // target.
                this.targetView.setText(this.targetView.getText().toString());
            }

            // The counter shows only while highlights are requested; otherwise it is set to an
            // empty string.
            this.setCountIndicator(up);
        }
    }

    /**
     * Inflates the toolbar layout into this view and wires the query box, the three buttons and
     * the target watcher. Both arrows stay disabled until a search finds a match.
     */
    private void init(final Context context) {
        this.analytics = FirebaseAnalytics.getInstance(getContext());
        inflate(this.getContext(), R.layout.view_find_in_text_toolbar, this);
        // The toolbar starts hidden.
        this.setOrientation(VERTICAL);
        this.setVisibility(GONE);
        this.findInput = this.findViewById(R.id.text_find);
        this.countView = this.findViewById(R.id.text_count);
        this.prevButton = this.findViewById(R.id.button_prev);
        this.nextButton = this.findViewById(R.id.button_next);
        this.closeButton = this.findViewById(R.id.button_close);
        this.setViewEnabled(this.prevButton, false);
        this.setViewEnabled(this.nextButton, false);
        // When the query box loses focus, the soft keyboard is hidden.
        this.findInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    InputMethodManager imm = (InputMethodManager) FindInTextToolbarView.this.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(FindInTextToolbarView.this.findInput
                        .getWindowToken(), 0);
                }

            }
        });
        this.findInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable text) {
                // Spans are stripped from the query box's own text, then the search runs with
                // triggerHighlight false, so the target's selection jumps to the current match.
                FindInTextToolbarView.this.clearHighlights(text);
                FindInTextToolbarView.this.performSearch(text.toString(), false);
            }

            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }
        });
        // One listener serves all three buttons and dispatches on the view id. The close case is
        // last, so it needs no break.
        OnClickListener button = new OnClickListener() {
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.button_next:
                        FindInTextToolbarView.this.nextMatch();
                        break;
                    case R.id.button_prev:
                        FindInTextToolbarView.this.previousMatch();
                        break;
                    case R.id.button_close:
                        FindInTextToolbarView.this.hide();
                }

            }
        };
        this.prevButton.setOnClickListener(button);
        this.nextButton.setOnClickListener(button);
        this.closeButton.setOnClickListener(button);
        this.targetWatcher = new TextWatcher() {
            // Only a change in the characters runs the search again. A notification carrying the
            // same string as the last one is ignored, so rewriting the target with identical
            // characters does not search again.
            private String lastText = "";

            public void afterTextChanged(Editable editable) {
                // Edits made while the bar is hidden are ignored here; searchStale makes the next
                // arrow press search again.
                if (FindInTextToolbarView.this.getVisibility() == View.VISIBLE) {
                    String newText = editable.toString();
                    if (!newText.equals(this.lastText)) {
                        this.lastText = newText;
                        FindInTextToolbarView.this.performSearch(FindInTextToolbarView.this.findInput.getText()
                            .toString(), true);
                    }
                }

            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }
        };
    }

    /**
     * With searchStale set, the press only searches again and does not advance. With fewer than
     * two matches nothing moves. Otherwise the index wraps: with 3 matches, index 2 goes to 0.
     */
    private void nextMatch() {
        this.logAction("next_match");
        if (this.searchStale) {
            this.performSearch(this.findInput.getText().toString(), false);
        } else if (this.matchCount > 1) {
            if (this.findInput.hasFocus()) {
                InputMethodManager imm = (InputMethodManager) this.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.findInput.getWindowToken(), 0);
            }

            if (this.currentIndex < this.matchCount - 1) {
                ++this.currentIndex;
            } else {
                this.currentIndex = 0;
            }

            this.currentMatch = this.matches.get(this.currentIndex);
            this.refreshHighlights(true);
        }

    }

    /**
     * This mirrors nextMatch. An index of 0, or -1, wraps to the last match: with 3 matches, 0
     * goes to 2.
     */
    private void previousMatch() {
        this.logAction("prev_match");
        if (this.searchStale) {
            this.performSearch(this.findInput.getText().toString(), false);
        } else if (this.matchCount > 1) {
            if (this.findInput.hasFocus()) {
                InputMethodManager imm = (InputMethodManager) this.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(this.findInput.getWindowToken(), 0);
            }

            if (this.currentIndex <= 0) {
                this.currentIndex = this.matchCount - 1;
            } else {
                --this.currentIndex;
            }

            this.currentMatch = this.matches.get(this.currentIndex);
            this.refreshHighlights(true);
        }

    }

    /**
     * This acts only when the target's parent is a ScrollView. It scrolls only if the first line
     * of the match is not fully inside the viewport, then places that line's bottom at mid-height.
     * Example: a line bottom of 1200 and a height of 800 scroll to y 800.
     */
    private void scrollToMatch(MatchRange tm) {
        if (this.scrollView != null) {
            Layout layout = this.targetView.getLayout();
            int line = layout.getLineForOffset(tm.getStart());
            int lineTop = layout.getLineTop(line);
            int lineBottom = layout.getLineBottom(line);
            int scrollY = this.scrollView.getScrollY();
            int scrollHeight = this.scrollView.getHeight();
            if (lineTop < scrollY || lineBottom > scrollY + scrollHeight) {
                int y = lineBottom - scrollHeight / 2;
                this.scrollView.scrollTo(this.scrollView.getScrollX(), y);
            }
        }

    }

    /**
     * A disabled view is drawn at 26% opacity so it looks greyed out.
     */
    private void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setAlpha(enabled ? 1.0F : 0.26F);
    }

    /**
     * The counter reads one-based: currentIndex 2 with 5 matches shows "3/5".
     */
    private void setCountIndicator(boolean show) {
        if (show) {
            // When there are no matches, currentIndex is -1, so this reads "0/0" and is coloured
            // red.
            String text = this.currentIndex + 1 + "/" + this.matchCount;
            if (this.matchCount == 0) {
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                builder.setSpan(new ForegroundColorSpan(Color.RED), 0, text.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                this.countView.setText(builder);
            } else {
                this.countView.setText(text);
            }
        } else {
            this.countView.setText("");
        }

    }

    /**
     * When the bar was visible, it hides the bar, drops focus from the query box and scrolls back
     * up by the toolbar's height to undo the shift made in show. Highlights are cleared and
     * searchStale is set even when the bar was already hidden.
     */
    public void hide() {
        if (this.getVisibility() != GONE) {
            this.setVisibility(GONE);
            if (this.findInput.hasFocus()) {
                this.findInput.clearFocus();
            }

            if (this.scrollView != null) {
                int scrollY = this.scrollView.getScrollY();
                this.scrollView.scrollTo(this.scrollView.getScrollX(), scrollY - this.getHeight());
            }

            this.logAction("hide");
        }

        this.refreshHighlights(false);
        this.searchStale = true;
    }

    /**
     * Text changes in the new target re-run the search. Targets other than EditText are treated as
     * read-only and highlighted by replacing their text. scrollView is cleared when the new parent
     * is not a ScrollView.
     */
    public void setTargetView(TextView target) {
        // The watcher is taken off the old target so that target's edits no longer start searches.
        if (this.targetView != null) {
            this.targetView.removeTextChangedListener(this.targetWatcher);
        }

        this.targetEditable = false;
        this.scrollView = null;
        this.targetView = target;
        if (this.targetView != null) {
            ViewParent parent = this.targetView.getParent();
            if (parent instanceof ScrollView) {
                this.scrollView = (ScrollView) parent;
            }

            if (this.targetView instanceof EditText) {
                this.targetEditable = true;
            }

            this.targetView.addTextChangedListener(this.targetWatcher);
        }

    }

    /**
     * Showing the bar does not search again or repaint; highlights come back when the query
     * changes or an arrow is pressed. When the bar becomes visible and the ScrollView is already
     * scrolled, the view shifts down by the toolbar's height to make room.
     */
    public void show() {
        if (this.targetView == null) {
            throw new IllegalStateException("Find target is not set");
        } else {
            if (this.getVisibility() != VISIBLE) {
                this.setVisibility(VISIBLE);
                if (this.scrollView != null) {
                    int scrollY = this.scrollView.getScrollY();
                    if (scrollY > 0) {
                        this.scrollView.scrollTo(this.scrollView.getScrollX(),
                            scrollY + this.getHeight());
                    }
                }

                this.logAction("show");
            }

            if (!this.findInput.hasFocus()) {
                this.findInput.requestFocus();
                (new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException ignored) {
                        }

                        FindInTextToolbarView.this.getActivity(FindInTextToolbarView.this.getContext())
                            .runOnUiThread(new Runnable() {
                                public void run() {
                                    InputMethodManager mgr = (InputMethodManager) FindInTextToolbarView.this.getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (mgr != null) {
                                        mgr.showSoftInput(FindInTextToolbarView.this.findInput, 0);
                                    }

                                }
                            });
                    }
                })).start();
            }

        }
    }
}
