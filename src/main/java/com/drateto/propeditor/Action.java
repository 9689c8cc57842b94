/*
 * Base of every action in the program's menus, toolbar, popup and dialogs: a named action, with an
 * optional icon, whose subclass supplies actionPerformed.
 */
package com.drateto.propeditor;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class Action extends AbstractAction {

	public Action(String name) {
		super(name);
	}

	public Action(String name, Icon icon) {
		super(name, icon);
	}
}
