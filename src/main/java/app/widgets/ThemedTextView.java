package app.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * A text view that takes its line height from the text appearance when the theme enables it.
 */
public class ThemedTextView extends AppCompatTextView {

    public ThemedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ThemedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);

        // This runs after the superclass has applied its attributes. A text appearance line height
        // is layered on only when the view sets none itself.
        applyStyleAttributes(attrs, defStyleAttr, 0);
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);

        // With the theme flag off, this behaves exactly like the superclass.
        if (isThemeEnabled(context)) {
            Resources.Theme theme = context.getTheme();
            applyLineHeight(theme, resId);
        }
    }

    /**
     * Applies the line height of the view's text appearance unless the view sets one itself.
     */
    private void applyStyleAttributes(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isThemeEnabled(context)) {
            return;
        }
        Resources.Theme theme = context.getTheme();

        if (hasLineHeightAttribute(context, theme, attrs, defStyleAttr, defStyleRes)) {
            // First check if there was any lineHeight attribute set on this component.
            // Existing attribute has priority over the one if applied later from textAppearance.
            return;
        }

        // Check if a textAppearance style resource id is provided among the attributes.
        // If so, obtain lineHeight from the textAppearance attribute.

        int textAppearanceResId = getAppearanceResourceId(theme, attrs, defStyleAttr, defStyleRes);
        // -1 is the default passed to getResourceId, meaning no text appearance was given.
        if (textAppearanceResId != -1) {
            applyLineHeight(theme, textAppearanceResId);
        }
    }

    private static int getAppearanceResourceId(Resources.Theme theme, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The array is recycled right after the single read.
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int textAppearanceResId = a.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        a.recycle();
        return textAppearanceResId;
    }

    private static boolean isThemeEnabled(Context context) {
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    private static boolean hasLineHeightAttribute(
            Context context, Resources.Theme theme, AttributeSet set, int defStyleAttr, int defStyleRes) {
        TypedArray appearanceAttrs = theme.obtainStyledAttributes(set, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int height = resolveFirstAttribute(context, appearanceAttrs,
                R.styleable.MaterialTextView_android_lineHeight,
                R.styleable.MaterialTextView_lineHeight);
        appearanceAttrs.recycle();
        // -1 means none of the line height attributes resolved.
        return height != -1;
    }

    /**
     * This returns the first attribute that resolves to a non-negative value, in argument order,
     * or -1 if none do. If the first gives 24, the second is never read.
     */
    private static int resolveFirstAttribute(Context context, TypedArray array, int... attrs) {
        int dimen = -1;
        // The loop stops as soon as a value is at least 0, so 0 counts as found.
        for (int i = 0; i < attrs.length && dimen < 0; i++) {
            dimen = MaterialResources.getDimensionPixelSize(context, array, attrs[i], -1);
        }
        return dimen;
    }

    private void applyLineHeight(Resources.Theme theme, int appearanceStyleId) {
        TypedArray a = theme.obtainStyledAttributes(appearanceStyleId, R.styleable.MaterialTextAppearance);
        int lineHeight = resolveFirstAttribute(
                getContext(), a,
                R.styleable.MaterialTextAppearance_android_lineHeight,
                R.styleable.MaterialTextAppearance_lineHeight);
        a.recycle();

        // A height of 0 is still applied, and only the -1 sentinel skips it.
        if (lineHeight >= 0) {
            //noinspection ResourceType
            setLineHeight(lineHeight);
        }
    }
}
