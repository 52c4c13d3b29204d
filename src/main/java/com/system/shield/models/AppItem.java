package com.system.shield.models;

/**
 * A junk entry shown by the junk cleaner: an app's icon and a data path in its name.
 */
public class AppItem extends AppInfo {
}
