/*
 * Callback for the entry chosen in an ItemPickerDialog, together with a type and a sign time.
 */
package com.quatevex.bussystem.dialog;

import com.quatevex.model.FamilyDetails;

public interface ItemSelectListener {
	void onItemSelected(FamilyDetails item, int type, long signTime);
}
