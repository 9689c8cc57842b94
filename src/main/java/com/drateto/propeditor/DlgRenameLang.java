/*
 * Picks one of the table's languages and asks its new name; the rules are those of DlgAddLang.
 */
package com.drateto.propeditor;

import java.awt.Frame;

import javax.swing.JComboBox;

public class DlgRenameLang extends DlgAddLang {

	protected JComboBox<String> m_cmbLang = newLangBox();

	public DlgRenameLang(Frame owner, PropTableModel model) {
		super(owner, "Rename Language", model);
		addRow("Language:", m_cmbLang);
		addRow("New name:", m_txtName);
	}

	public String getOldLangName() {
		return (String) m_cmbLang.getSelectedItem();
	}
}
