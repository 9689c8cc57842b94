/*
 * Shows the program's name, taken from the frame's title, and the mail it is registered to.
 */
package com.drateto.propeditor;

import java.awt.Frame;

import javax.swing.JLabel;

public class DlgAbout extends DlgBase {

	public DlgAbout(Frame owner, String regMail) {
		super(owner, "About", null, false);
		addRow("Program:", new JLabel(owner.getTitle()));
		addRow("Registered to:", new JLabel(regMail));
	}
}
