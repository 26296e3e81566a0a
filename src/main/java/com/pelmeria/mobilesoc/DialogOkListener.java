/*
 * Callback receiving sub-dish info and a price on confirm.
 */
package com.pelmeria.mobilesoc;

import com.pelmeria.model.SubDishInfo;

import java.math.BigDecimal;

public interface DialogOkListener {
    void refreshParent(SubDishInfo sdi, BigDecimal bigDecimal);
}
