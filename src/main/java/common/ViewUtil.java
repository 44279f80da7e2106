/*
 * Fills a fragment's fields annotated with BaseActivity.id by looking up the view with the
 * annotated id in rootView, through reflection.
 */
package common;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Field;

public class ViewUtil {

	public static void loadView(final Fragment fragment, final View rootView) {
		Field[] fields = fragment.getClass().getDeclaredFields();
		try {
			for (Field field : fields) {
				if (field.isAnnotationPresent(BaseActivity.id.class)) {
					field.setAccessible(true);
					field.set(fragment, rootView.findViewById(field.getAnnotation(BaseActivity.id.class).value()));
				}
			}
		} catch (Exception e) {
			// Any failure stops the loop, leaving later fields unset, and is only logged.
			Log.e(BaseActivity.class.getName(), e.toString());
		}
	}

}
