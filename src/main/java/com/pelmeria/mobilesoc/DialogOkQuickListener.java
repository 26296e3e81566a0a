/*
 * AddtionDialogQuick calls this after its last group with the selection.
 */
package com.pelmeria.mobilesoc;

import com.pelmeria.model.SubDishInfo;

import java.math.BigDecimal;

public interface DialogOkQuickListener {
	void refreshParent(SubDishInfo sbdi, BigDecimal   dishPrice);
}
