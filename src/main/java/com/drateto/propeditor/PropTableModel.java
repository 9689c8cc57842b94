/*
 * Holds all .properties files of one directory as a Swing table: column 0 lists the keys and each
 * further column holds one file's values for those keys. Files are loaded as columns, rows are
 * kept sorted by key, and a search pattern marks matching cells. Edits raise a modified flag and
 * tell the listener. Deleted and renamed files are queued and only touched on disk when save is
 * called.
 */
package com.drateto.propeditor;

import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class PropTableModel extends AbstractTableModel {

	/**
	 * Told after every change that sets the modified flag.
	 */
	public static interface PropTableModelListener {
		public void propTableDataChanged();
	};

	protected Vector<File> m_files = new Vector<File>();
	/**
	 * Files that save will delete before writing. It is filled by deleteColumn and renameColumn
	 * and emptied again by addColumn for a file re-added before saving.
	 */
	protected Vector<File> m_filesToDelete = new Vector<File>();
	/**
	 * Column-major cells: m_data.get(0) is the key column and m_data.get(i + 1) belongs to
	 * m_files.get(i). All columns keep the same length.
	 */
	protected Vector<Vector<PropTableCellData>> m_data = new Vector<Vector<PropTableCellData>>();
	protected String m_findPattern = "";
	/**
	 * Search hits as points with x as the column and y as the row, so their flags can be cleared
	 * before the next search.
	 */
	protected Vector<Point> m_foundCells = new Vector<Point>();
	protected File m_dir;
	protected boolean m_modified = false;
	protected PropTableModelListener m_listener;

	public PropTableModel(File dir, PropTableModelListener listener) {
		super();

		m_listener = listener;

		m_dir = dir;

		if (dir != null) {
			File[] files = dir.listFiles(new PropertiesFilenameFilrer());
			// A directory that can't be listed gives an empty table.
			for (int i = 0; files != null && i < files.length; i++)
				addColumn(files[i]);
		}

		// Loading each file through addColumn sets the flag, so a freshly opened table is reset to
		// unmodified here.
		m_modified = false;
	}

	protected void setModified() {
		m_modified = true;
		if (m_listener != null)
			m_listener.propTableDataChanged();
	}

	/**
	 * Returns the number of matching cells; an empty pattern clears all marks and returns 0.
	 */
	public int setFindPattern(String pattern) {
		m_findPattern = pattern;
		return findPattern();
	}

	protected int findPattern() {
		// Clears the flags from the previous search before scanning again; every cell is visited,
		// since added and removed rows and columns move the cells the previous hits pointed at.
		for (int column = 0; column < m_data.size(); column++)
			for (int row = 0; row < m_data.get(column).size(); row++)
				m_data.get(column).get(row).isFound = false;

		m_foundCells.clear();
		if (m_findPattern.length() > 0)
			for (int column = 0; column < m_data.size(); column++) // by columns
			{
				Vector<PropTableCellData> cells = m_data.get(column);
				for (int row = 0; row < cells.size(); row++) // by rows
					if (isMatchingPattern(cells.get(row).toString())) {
						m_foundCells.add(new Point(column, row));
						cells.get(row).isFound = true;
					}
			}
		fireTableDataChanged();

		return m_foundCells.size();
	}

	/**
	 * Matching is a case-sensitive substring test, so "Ok" does not match "ok".
	 */
	protected boolean isMatchingPattern(String text) {
		if (m_findPattern.length() == 0)
			return false;

		if (text.indexOf(m_findPattern) > -1)
			return true;
		return false;
	}

	public void clear() {
		m_data.clear();
	}

	/**
	 * The new column is padded with one empty cell per current row so it lines up with the keys.
	 * The first column ever added also creates the key column in front of it.
	 */
	private Vector<PropTableCellData> addColumn() {
		Vector<PropTableCellData> result = new Vector<PropTableCellData>();

		for (int i = 0; i < getRowCount(); i++)
			result.add(i, new PropTableCellData(""));

		if (getColumnCount() == 0)
			m_data.add(new Vector<PropTableCellData>()); // adding key column

		m_data.add(result);
		return result;
	}

	/**
	 * Returns -1 when no key cell equals the name.
	 */
	private int findRow(String name) {
		for (int i = 0; i < getRowCount(); i++)
			if (m_data.get(0).get(i).equals(name))
				return i;
		return -1;
	}

	public void save() throws IOException {
		// Queued files are deleted first, so a renamed column's old file disappears before the
		// file under its new name is written.
		for (int i = 0; i < m_filesToDelete.size(); i++)
			m_filesToDelete.get(i).delete();
		m_filesToDelete.clear();

		if (m_data.size() > 0) {
			Vector<PropTableCellData> names = m_data.elementAt(0);

			for (int fnumber = 0; fnumber < m_files.size(); fnumber++) {
				File file = m_files.elementAt(fnumber);

				Properties props = new Properties();

				// Column fnumber + 1 pairs with file fnumber, because column 0 holds the keys.
				Vector<PropTableCellData> data = m_data.elementAt(fnumber + 1);
				for (int i = 0; i < data.size(); i++)
					props.put(names.get(i).toString(), data.get(i).toString());

				// Each file is rewritten as a whole from the current table, through Properties,
				// which keeps no key order.
				FileOutputStream fos = new FileOutputStream(file);
				try {
					props.store(fos, "Modified by Example Software PropEditor. http://www.vendor.example");
				} finally {
					fos.close();
				}
			}
		}

		m_modified = false;
	}

	/**
	 * Inserts the key before the first existing key that sorts after it, ignoring case, or else at
	 * the end. For example, with keys "a" and "c", adding "B" gives row 1. Every column gets a
	 * cell, with empty values outside the key column.
	 */
	public int addRow(String name) {
		if (getColumnCount() == 0)
			m_data.add(new Vector<PropTableCellData>());

		Vector<PropTableCellData> rows = m_data.get(0);
		int rowNum = rows.size();
		if (rows.size() >= 0 || rows.get(0).toString().toLowerCase().compareTo(name.toLowerCase()) >= 0) {
			for (int i = 0; i < rows.size(); i++)
				if (rows.get(i).toString().toLowerCase().compareTo(name.toLowerCase()) > 0) {
					rowNum = i;
					break;
				}
		} else
			rowNum = 0;

		for (int i = 0; i < getColumnCount(); i++) {
			String cellText;
			if (i == 0)
				cellText = name;
			else
				cellText = "";
			m_data.get(i).insertElementAt(new PropTableCellData(cellText), rowNum);
		}

		fireTableDataChanged();
		setModified();

		return rowNum;
	}

	/**
	 * Only the first file whose name matches is removed.
	 */
	public void deleteColumn(String fName) {
		for (int i = 0; i < m_files.size(); i++)
			if (m_files.get(i).getName().equals(fName)) {
				m_filesToDelete.add(m_files.remove(i));
				m_data.remove(i + 1);

				// Once the last file column is gone, the key column is dropped too, leaving an
				// empty table.
				if (m_data.size() == 1)
					m_data.remove(0);

				fireTableStructureChanged();
				fireTableDataChanged();
				setModified();
				return;
			}
	}

	/**
	 * The values stay in place. On save the old file is deleted and the data is written to the new
	 * name in the same directory.
	 */
	public void renameColumn(String oldName, String newName) {
		for (int i = 0; i < m_files.size(); i++)
			if (m_files.get(i).getName().equals(oldName)) {
				m_filesToDelete.add(m_files.get(i));
				m_files.set(i, new File(m_dir, newName));

				fireTableStructureChanged();
				fireTableDataChanged();
				setModified();
				return;
			}
	}

	public void addColumn(String fName) {
		addColumn(new File(m_dir, fName));
	}

	public void addColumn(File file) {
		Vector<PropTableCellData> column = addColumn();

		// A file that was deleted and then added again must not be deleted by the next save.
		for (int i = m_filesToDelete.size() - 1; i >= 0; i--)
			if (m_filesToDelete.get(i).equals(file))
				m_filesToDelete.remove(i);

		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);

				Properties props = new Properties();
				try {
					props.load(fis);
				} finally {
					fis.close();
				}

				for (Enumeration names = props.propertyNames(); names.hasMoreElements();) {
					String name = (String) names.nextElement();
					String value = props.getProperty(name);

					// Keys new to the table go through addRow, which also inserts an empty cell
					// into this new column, since it is already in m_data.
					int row = findRow(name);

					if (row > -1)
						column.set(row, new PropTableCellData(value));
					else {
						int rowNum = addRow(name);
						column.set(rowNum, new PropTableCellData(value));
					}
				}

				m_files.add(file);
				fireTableStructureChanged();
				fireTableDataChanged();
				setModified();
			} catch (IOException | IllegalArgumentException e) {
				// Drops the column that was added for the unreadable or malformed file, such as one
				// with a broken unicode escape.
				m_data.remove(m_data.size() - 1);
				e.printStackTrace();
			}
		} else {
			m_files.add(file);
			fireTableStructureChanged();
			fireTableDataChanged();
			setModified();
		}
	}

	public int getRowCount() {
		if (getColumnCount() == 0)
			return 0;

		return m_data.get(0).size();
	}

	public int getColumnCount() {
		return m_data.size();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return m_data.get(columnIndex).get(rowIndex);
	}

	/**
	 * The key column is read-only; keys change only through addRow, removeRow and renameRow.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex != 0)
			return true;
		return false;
	}

	@Override
	public String getColumnName(int column) {
		if (column == 0)
			return "";

		// Shows the file name without its extension, so "en.properties" gives "en".
		String fName = m_files.get(column - 1).getName();

		int indexExt = fName.lastIndexOf(".");
		if (indexExt > -1)
			fName = fName.substring(0, indexExt);

		return fName;
	}

	@Override
	public void setValueAt(Object data, int rowIndex, int colIndex) {
		PropTableCellData oldData = m_data.get(colIndex).elementAt(rowIndex);
		if (oldData == null || !oldData.equals(data)) {
			PropTableCellData newData = new PropTableCellData((String) data);
			m_data.get(colIndex).setElementAt(newData, rowIndex);

			// updating isFound property
			Point coord = new Point(colIndex, rowIndex);
			if (m_foundCells.contains(coord))
				m_foundCells.remove(coord);
			boolean isMatching = isMatchingPattern((String) data);
			if (isMatching)
				m_foundCells.add(coord);
			newData.isFound = isMatching;

			// Only this row is repainted, because its search-hit colour may have changed.
			fireTableRowsUpdated(rowIndex, rowIndex);
			setModified();
		}
	}

	public boolean hasKey(String name) {
		if (getColumnCount() == 0)
			return false;

		Vector<PropTableCellData> names = m_data.elementAt(0);
		return names.contains(new PropTableCellData(name));
	}

	public boolean hasLang(String name) {
		if (m_dir == null)
			return false;

		// A language is the base name of a .properties file in this directory.
		return m_files.contains(new File(m_dir, name + ".properties"));
	}

	public void removeRow(int rowIndex) {
		for (int i = 0; i < m_data.size(); i++)
			m_data.get(i).remove(rowIndex);
		fireTableDataChanged();
		setModified();
	}

	public boolean isModified() {
		return m_modified;
	}

	public void renameRow(int rowIndex, String newName) {
		m_data.get(0).set(rowIndex, new PropTableCellData(newName));
		fireTableDataChanged();
		setModified();
	}

}
