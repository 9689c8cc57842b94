/*
 * A toolbar button built from an action that shows only the action's icon. The action's name is
 * used as the tooltip.
 */
package com.drateto.propeditor;

import java.awt.Dimension;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;

public class ToolBarButton extends JButton {

	public ToolBarButton(Action action) {
		super(action);

		setVerticalTextPosition(AbstractButton.BOTTOM);
		setHorizontalTextPosition(AbstractButton.CENTER);

		setToolTipText(action.getValue(Action.NAME).toString());

		setPreferredSize(new Dimension(36, 36));
	}

	/**
	 * Returning empty text hides the label so only the icon is drawn, in the 36 by 36 size set
	 * above.
	 */
	public String getText() {
		return "";
	}
}
