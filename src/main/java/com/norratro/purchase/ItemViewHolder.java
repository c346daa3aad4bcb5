/*
 * Holds a list row's icon, name and price views, stored as the row's tag.
 */
package com.norratro.purchase;

import android.widget.ImageView;
import android.widget.TextView;

//CHECKSTYLE:JAVADOC-OFF
/**
 * Viewホルダー.
 */
final class ItemViewHolder {
    ImageView icon;
    TextView name;
    TextView coinQuantity;
}
//CHECKSTYLE:JAVADOC-ON
