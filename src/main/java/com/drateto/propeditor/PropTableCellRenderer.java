/*
 * Paints each cell of the properties table with a background picked from its column, row parity,
 * selection and search-hit state. The key column is dark with white text and value columns are
 * white with black text. Each later step darkens or tints the colour chosen before it.
 */
package com.drateto.propeditor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class PropTableCellRenderer extends DefaultTableCellRenderer {

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		Component result = super.getTableCellRendererComponent(table, value, isSelected,
				hasFocus, row, column);

		Color c;

		if (column == 0) {
			c = new Color(60, 60, 60);
			result.setForeground(Color.WHITE);
		} else {
			c = Color.WHITE;
			result.setForeground(Color.BLACK);
		}

		// Odd rows are darkened by this amount to give striped rows, for example 60 becomes 50 in
		// the key column.
		int delta = 10;
		if (row % 2 == 1)
			c = new Color(c.getRed() - delta, c.getGreen() - delta, c.getBlue() - delta);

		if (isSelected)
			c = new Color(c.getRed() - 20, c.getGreen() - 20, c.getBlue());

		// The value must be a PropTableCellData. Search hits turn green in the key column and
		// pinkish in value columns, for example red 255 on an odd selected row goes 245, 225, 175.
		if (((PropTableCellData) value).isFound)
			if (column == 0)
				c = new Color(c.getRed() - 30, c.getGreen() + 50, c.getBlue() - 30);
			else
				c = new Color(c.getRed() - 50, c.getGreen(), c.getBlue() - 50);

		result.setBackground(c);

		return result;
	}
}
