/*
 * A text view that swaps in a typeface loaded from the app's assets when it is inflated from a
 * layout with attributes.
 */
package dream.villa.flash.camera.constants;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import dream.villa.flash.camera.R;

public class TextFont extends AppCompatTextView {
    public TextFont(Context context) {
        super(context);
        applyFont(null);
    }

    public TextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    public TextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(attrs);
    }

    /**
     * Only the two attribute-taking constructors pass non-null attrs. A view built in code with
     * just a context keeps the platform default typeface. A new Typeface is created from the asset
     * file on every inflation.
     */
    private void applyFont(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MyMainTextView);
            setTypeface(Typeface.createFromAsset(getContext().getAssets(), "Dosis Bold.ttf"));
            a.recycle();
        }
    }
}
