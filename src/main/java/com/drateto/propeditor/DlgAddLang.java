/*
 * Asks the name of a new language, such as "de"; an empty name or one the table already holds is
 * refused. The caller appends ".properties".
 */
package com.drateto.propeditor;

import java.awt.Frame;

import javax.swing.JTextField;

public class DlgAddLang extends DlgBase {

	protected JTextField m_txtName = new JTextField(20);

	public DlgAddLang(Frame owner, PropTableModel model) {
		this(owner, "Add Language", model);
		addRow("Language name (such as de):", m_txtName);
	}

	protected DlgAddLang(Frame owner, String title, PropTableModel model) {
		super(owner, title, model, true);
	}

	@Override
	protected String getValue() {
		return m_txtName.getText();
	}

	@Override
	protected String check(String value) {
		if (value.length() == 0)
			return "Enter the language's name!";
		if (m_model.hasLang(value))
			return "The language " + value + " already exists!";
		return null;
	}
}
