/*
 * Holds one table cell's text and a found flag, and compares equal to any object that equals its
 * text, such as a plain String.
 */
package com.drateto.propeditor;

/**
 * Data of a table cell.
 */
public class PropTableCellData {

  public String data = "";
  public boolean isFound = false;

  public PropTableCellData(String value) {
    data = value;
  }

  public boolean equals(Object obj) {
    if (obj != null && data != null && obj.equals(data)) {
      return true;
    }

    return false;
  }

  public String toString() {
    return data;
  }
}
