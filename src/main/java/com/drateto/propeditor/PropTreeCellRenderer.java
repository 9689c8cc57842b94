/*
 * Picks the tree icon for each directory node. Modified directories get a different package icon,
 * and the placeholder node without a directory gets none.
 */
package com.drateto.propeditor;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

public class PropTreeCellRenderer extends DefaultTreeCellRenderer {

	/**
	 * The icons are loaded once from the class path and shared by all renderers.
	 */
	public static ImageIcon s_iconPkg = new ImageIcon(PropEditor.class
			.getResource("/com/drateto/propeditor/pkg.png"));
	public static ImageIcon s_iconPkgModified = new ImageIcon(PropEditor.class
			.getResource("/com/drateto/propeditor/pkg_modified.png"));

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {

		// The superclass sets text, colours and selection first; only the icon is replaced
		// afterwards.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		PropTreeNode node = (PropTreeNode) value;

		if (node.getDir() != null)
			if (node.isModified())
				setIcon(s_iconPkgModified);
			else
				setIcon(s_iconPkg);
		else
			setIcon(null);

		return this;
	}

}
