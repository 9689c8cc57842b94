/*
 * Tree model whose root node is built from a directory, with child nodes for its subdirectories.
 * It answers whether any node has unsaved edits and saves them all at once.
 */
package com.drateto.propeditor;

import java.io.File;
import java.io.IOException;

import javax.swing.tree.DefaultTreeModel;

public class PropTreeModel extends DefaultTreeModel {

	public PropTreeModel(File dir, PropTableModel.PropTableModelListener listener) {
		super(new PropTreeNode(dir, listener));
	}

	public boolean isModified() {
		if (getRoot() == null)
			return false;

		return ((PropTreeNode) getRoot()).isBranchModified();
	}

	public void saveAll() throws IOException {
		if (getRoot() != null)
			((PropTreeNode) getRoot()).saveBranch();
	}

	/**
	 * The tree is usable only when a directory has been opened; the root then has a directory.
	 */
	public boolean isEnabled() {
		if (((PropTreeNode) getRoot()).getDir() != null)
			return true;
		return false;
	}
}
