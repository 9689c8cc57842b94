/*
 * Common base of the program's modal dialogs: labelled rows above an OK and an optional Cancel
 * button. execute shows the dialog and returns the value that OK accepted, or "" when cancelled.
 */
package com.drateto.propeditor;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class DlgBase extends JDialog {

	protected PropTableModel m_model;
	protected String m_result = "";
	protected JPanel m_pnlRows = new JPanel(new GridLayout(0, 2, 5, 5));

	public DlgBase(Frame owner, String title, PropTableModel model, boolean cancel) {
		super(owner, title, true);
		m_model = model;

		m_pnlRows.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
		getContentPane().add(m_pnlRows, BorderLayout.CENTER);

		JPanel pnlButtons = new JPanel();
		getContentPane().add(pnlButtons, BorderLayout.SOUTH);

		JButton btnOk = new JButton(new Action("OK") {
			public void actionPerformed(ActionEvent ev) {
				actionOk();
			}
		});
		pnlButtons.add(btnOk);
		getRootPane().setDefaultButton(btnOk);

		if (cancel)
			pnlButtons.add(new JButton(new Action("Cancel") {
				public void actionPerformed(ActionEvent ev) {
					dispose();
				}
			}));
	}

	/**
	 * Packs after each row, so the dialog has its size before the caller places it.
	 */
	protected void addRow(String label, JComponent comp) {
		m_pnlRows.add(new JLabel(label));
		m_pnlRows.add(comp);
		pack();
	}

	/**
	 * Lists the table's languages: its column names after the key column.
	 */
	protected JComboBox<String> newLangBox() {
		JComboBox<String> result = new JComboBox<String>();
		for (int column = 1; column < m_model.getColumnCount(); column++)
			result.addItem(m_model.getColumnName(column));
		return result;
	}

	public String execute() {
		setVisible(true);
		return m_result;
	}

	protected String getValue() {
		return "";
	}

	/**
	 * Returns the message that refuses the value, or null when OK may accept it.
	 */
	protected String check(String value) {
		return null;
	}

	protected void actionOk() {
		String value = getValue();
		String error = check(value);

		if (error != null) {
			JOptionPane.showMessageDialog(this, error, "Error", JOptionPane.ERROR_MESSAGE);
		} else {
			m_result = value;
			dispose();
		}
	}
}
