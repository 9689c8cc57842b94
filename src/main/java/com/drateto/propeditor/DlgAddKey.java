/*
 * Asks the name of a new key; an empty name or one the table already holds is refused.
 */
package com.drateto.propeditor;

import java.awt.Frame;

import javax.swing.JTextField;

public class DlgAddKey extends DlgBase {

	protected JTextField m_txtName = new JTextField(20);

	public DlgAddKey(Frame owner, PropTableModel model) {
		this(owner, "Add Key", model);
	}

	protected DlgAddKey(Frame owner, String title, PropTableModel model) {
		super(owner, title, model, true);
		addRow("Key name:", m_txtName);
	}

	@Override
	protected String getValue() {
		return m_txtName.getText();
	}

	@Override
	protected String check(String value) {
		if (value.length() == 0)
			return "Enter the key's name!";
		if (m_model.hasKey(value))
			return "The key " + value + " already exists!";
		return null;
	}
}
