package com.system.shield.adapters;

import com.system.shield.R;
import com.system.shield.models.AppItem;

import java.util.List;

/**
 * The junk cleaner's list: one row per junk entry, its app icon and its path.
 */
public class JunkAdapter extends CpuAppsAdapter {

    public JunkAdapter(List<AppItem> items) {
        // item_junk must hold the app_icon and app_name ids that the parent's holder binds.
        super(items, R.layout.item_junk);
    }
}
