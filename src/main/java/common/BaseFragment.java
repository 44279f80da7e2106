package common;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Base for the app's fragments: holds the bundle handed over by the host and a typed findViewById.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * A plain field, not the arguments: it is not restored when the system recreates the fragment.
     */
    protected Bundle bundle;

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * Unchecked cast: a wrong T fails with ClassCastException where the result is assigned.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T f(int id, View view) {
        return (T) view.findViewById(id);
    }
}
