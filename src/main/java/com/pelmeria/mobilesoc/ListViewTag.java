package com.pelmeria.mobilesoc;

import android.widget.Button;

// custom ListView ViewHolder
public class ListViewTag {
    /**
     * Cached so recycled rows skip findViewById.
     */
    Button category_button;
}
