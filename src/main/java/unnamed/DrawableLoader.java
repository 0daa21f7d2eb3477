package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Loads drawable resources for the context's theme.
 */
public class DrawableLoader {

	/**
	 * The drawable is resolved against the given context's current theme.
	 */
	public static Drawable getDrawable(Context context, int drawableId) {
		return context.getDrawable(drawableId);
	}
}
