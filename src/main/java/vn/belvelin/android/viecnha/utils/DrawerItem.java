package vn.belvelin.android.viecnha.utils;

/**
 * One drawer row, labelled by a string resource id. The tests find a row by comparing this id, not
 * the shown text.
 */
public class DrawerItem {
	int itemName;
	public boolean isSelected;

	public DrawerItem(int itemName) {
		this.itemName = itemName;
	}

	// string resource of the label
	public int getItemName() {
		return itemName;
	}
}
