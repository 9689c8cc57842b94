/*
 * Asks the new name of a key, starting from its old name; the rules are those of DlgAddKey.
 */
package com.drateto.propeditor;

import java.awt.Frame;

public class DlgRenameKey extends DlgAddKey {

	public DlgRenameKey(Frame owner, PropTableModel model, String oldKeyName) {
		super(owner, "Rename Key", model);
		m_txtName.setText(oldKeyName);
	}
}
