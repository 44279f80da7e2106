package common;

import android.widget.BaseAdapter;

/**
 * Adapter base that supplies getItem and getItemId, so a list only writes getCount and getView.
 */
public abstract class FastAdapter extends BaseAdapter {

    /**
     * Always null; a list that needs the row object keeps its own data.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * The id is the position, so ids are not stable across data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
