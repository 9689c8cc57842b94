/*
 * Picks one of the table's languages to delete.
 */
package com.drateto.propeditor;

import java.awt.Frame;

import javax.swing.JComboBox;

/**
 * The language list is the only input; check is inherited unchanged from DlgBase, so OK accepts
 * any choice.
 */
public class DlgDeleteLang extends DlgBase {

	/**
	 * newLangBox reads m_model, which is already set here because field initialisers run after
	 * DlgBase's constructor returns.
	 */
	protected JComboBox<String> m_cmbLang = newLangBox();

	public DlgDeleteLang(Frame owner, PropTableModel model) {
		super(owner, "Delete Language", model, true);
		addRow("Language:", m_cmbLang);
	}

	@Override
	protected String getValue() {
		return (String) m_cmbLang.getSelectedItem();
	}
}
