/*
 * One tree node per directory. Child nodes for each subdirectory are built when the node is
 * created. A node's table model is only created when it is first asked for, and until then its
 * language count comes from counting .properties files. Modified state and saving walk the whole
 * subtree.
 */
package com.drateto.propeditor;

import java.io.File;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

public class PropTreeNode extends DefaultMutableTreeNode {

	protected File m_dir;
	protected PropTableModel m_model;
	protected PropTableModel.PropTableModelListener m_listener;
	/**
	 * Number of .properties files seen at construction, shown until a table model exists.
	 */
	protected int m_langCount = 0;

	public PropTreeNode(File dir, PropTableModel.PropTableModelListener listener) {
		super();
		m_dir = dir;
		m_listener = listener;

		if (dir != null) {
			File[] files = dir.listFiles(new PropertiesFilenameFilrer());
			// A directory that can't be listed counts no files and gets no children.
			m_langCount = files == null ? 0 : files.length;

			// Every subdirectory except ".svn" becomes a child node, so the whole tree is scanned
			// at construction.
			files = dir.listFiles();
			for (int i = 0; files != null && i < files.length; i++)
				if (files[i].isDirectory() &&
						!files[i].getName().equalsIgnoreCase(".svn"))
					add(new PropTreeNode(files[i], m_listener));
		}

	}

	public String toString() {
		if (m_dir != null)
			return new StringBuilder().append(m_dir.getName()).append(" (")
					.append(getLangCount()).append(")").toString();
		else
			return "Open a project first";
	}

	protected int getLangCount() {
		if (m_model == null)
			return m_langCount;

		// The key column is not a language, so one is subtracted, and the result is never less
		// than zero.
		int langCount = m_model.getColumnCount() - 1;
		if (langCount < 0)
			langCount = 0;
		return langCount;
	}

	public PropTableModel getTableModel() {
		if (m_model == null)
			reload();

		return m_model;
	}

	/**
	 * Replaces the model with a fresh one read from disk, dropping any unsaved edits in the old
	 * one.
	 */
	public void reload() {
		m_model = new PropTableModel(m_dir, m_listener);
	}

	public boolean isModified() {
		if (m_model == null)
			return false;

		return m_model.isModified();
	}

	public boolean isBranchModified() {
		if (isModified())
			return true;

		for (int i = 0; i < getChildCount(); i++)
			if (((PropTreeNode) getChildAt(i)).isBranchModified())
				return true;

		return false;
	}

	/**
	 * Only models that exist and are modified are written; then each child is saved in turn.
	 */
	public void saveBranch() throws IOException {
		if (isModified() && m_model != null)
			m_model.save();

		for (int i = 0; i < getChildCount(); i++)
			((PropTreeNode) getChildAt(i)).saveBranch();
	}

	public File getDir() {
		return m_dir;
	}

}
