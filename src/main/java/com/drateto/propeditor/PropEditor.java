/*
 * Builds the main Swing window for editing sets of .properties files. A tree on the left lists
 * what a chosen directory holds, and selecting a tree node swaps that node's table model into the
 * right-hand table, whose rows are keys and whose columns are language files. Every menu item,
 * toolbar button and popup entry is backed by one of the Action fields, and changeActionsEnabled
 * recomputes their enabled state after each selection, edit, save or model swap. A shared static
 * empty table model stands for "nothing selected" and is tested by identity. Showing the window
 * starts a registration check that can dispose it, and closing goes through closeProject so
 * unsaved work can be saved or the exit cancelled.
 */
package com.drateto.propeditor;

import com.drateto.licgen.client.IWebRegListener;
import com.drateto.licgen.client.Registrator;
import com.drateto.licgen.common.AKeyGen;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.TableColumnModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Acts as its own listener for table row selection, find-field keys, table data changes, tree
 * selection, table mouse presses, window events and web registration results, so each callback
 * lands in one of the methods below.
 */
public class PropEditor extends JFrame
    implements ListSelectionListener, KeyListener, PropTableModel.PropTableModelListener, TreeSelectionListener, MouseListener, WindowListener, IWebRegListener {

  //tree
  protected JTree m_tree;
  /**
   * Replaced wholesale when a directory is opened or the project is closed, and the JTree is
   * pointed at the new instance with setModel each time.
   */
  protected PropTreeModel m_treeModel;

  //table
  protected JTable m_table;
  /**
   * Always the model installed in m_table: either the selected tree node's model or
   * s_nullTableModel, never anything else.
   */
  protected PropTableModel m_tableModel;
  /**
   * Shared placeholder with no data; code checks m_tableModel == s_nullTableModel by reference to
   * know that no node is selected, so an equal-looking new instance would not be recognised.
   */
  protected static PropTableModel s_nullTableModel = new PropTableModel(null, null);

  /**
   * Each action wraps one actionXxx method below, and the same instance is handed to the menu, the
   * toolbar and the table popup.
   */
  protected Action m_actOpenProject;
  protected Action m_actSave;
  protected Action m_actSaveAll;
  protected Action m_actConf;
  protected Action m_actRefresh;

  protected Action m_actAddLang;
  protected Action m_actRenameLang;
  protected Action m_actDeleteLang;

  protected Action m_actAddKey;
  protected Action m_actRenameKey;
  protected Action m_actDeleteKey;

  protected Action m_actExit;
  protected Action m_actAbout;

  /**
   * Created inside buildPnlTools, so that method must run before changeActionsEnabled touches this
   * field.
   */
  protected JTextField m_txtFind; // find expression

  // configuration
  protected Config m_config = null;

  /**
   * These paths are relative, so they resolve against the working directory and the configuration
   * and binary are found only when the program starts from the expected location.
   */
  protected final static String ROOT_PATH = "../../";
  protected final static String CONFIG_PATH = ROOT_PATH + "usr/share/propeditor/conf.xml";
  protected final static String BINARY_PATH = ROOT_PATH + "usr/bin/propeditor.jar";

  //icons
  public static ImageIcon s_iconSave = new ImageIcon(PropEditor.class.getResource("/com/drateto/propeditor/save.png"));
  /**
   * Icons are loaded once from the class path during static initialisation and shared by the
   * actions, toolbar labels and the window icon.
   */
  public static ImageIcon s_iconAddLang = new ImageIcon(PropEditor.class.getResource("/com/drateto/propeditor/add_lang.png"));
  public static ImageIcon s_iconRenameLang = new ImageIcon(PropEditor.class.getResource("/com/drateto/propeditor/rename_lang.png"));
  public static ImageIcon s_iconDeleteLang = new ImageIcon(PropEditor.class.getResource("/com/drateto/propeditor/delete_lang.png"));
  public static ImageIcon s_iconAddKey = new ImageIcon(PropEditor.class.getResource("/com/drateto/propeditor/add_key.png"));
  public static ImageIcon s_iconRenameKey = new ImageIcon(PropEditor.class.getResource("/com/drateto/propeditor/rename_key.png"));
  public static ImageIcon s_iconDeleteKey = new ImageIcon(PropEditor.class.getResource("/com/drateto/propeditor/delete_key.png"));
  public static ImageIcon s_iconFind = new ImageIcon(PropEditor.class.getResource("/com/drateto/propeditor/find.png"));
  public static ImageIcon s_iconPropEditor = new ImageIcon(PropEditor.class.getResource("/com/drateto/propeditor/propeditor.gif"));

  /**
   * Creates every action before building the toolbar and menu, because both read the action
   * fields; the find field, table and tree must all exist before the final changeActionsEnabled
   * call, which reads each of them.
   */
  public PropEditor() throws HeadlessException {
    setSize(860, 600);
    setLayout(new BorderLayout());
    setTitle("Acme Properties Editor - Java i18n tool");

    setIconImage(s_iconPropEditor.getImage());

    m_actAddLang = new Action("Add Language...", s_iconAddLang) {
      public void actionPerformed(ActionEvent ev) {
        actionAddLang();
      }
    };
    m_actRenameLang = new Action("Rename Language...", s_iconRenameLang) {
      public void actionPerformed(ActionEvent ev) {
        actionRenameLang();
      }
    };
    m_actDeleteLang = new Action("Delete Language...", s_iconDeleteLang) {
      public void actionPerformed(ActionEvent ev) {
        actionDeleteLang();
      }
    };

    m_actSave = new Action("Save", s_iconSave) {
      public void actionPerformed(ActionEvent ev) {
        actionSave();
      }
    };
    m_actSaveAll = new Action("Save All") {
      public void actionPerformed(ActionEvent ev) {
        actionSaveAll();
      }
    };

    m_actAddKey = new Action("Add Key...", s_iconAddKey) {
      public void actionPerformed(ActionEvent ev) {
        actionAddKey();
      }
    };
    m_actRenameKey = new Action("Rename Key...", s_iconRenameKey) {
      public void actionPerformed(ActionEvent ev) {
        actionRenameKey();
      }
    };
    m_actDeleteKey = new Action("Delete Key", s_iconDeleteKey) {
      public void actionPerformed(ActionEvent ev) {
        actionDeleteKey();
      }
    };

    m_actOpenProject = new Action("Open...") {
      public void actionPerformed(ActionEvent ev) {
        actionOpenProject();
      }
    };
    m_actRefresh = new Action("Reload from disk") {
      public void actionPerformed(ActionEvent ev) {
        actionRefreshFile();
      }
    };
    m_actConf = new Action("Options...") {
      public void actionPerformed(ActionEvent ev) {
        actionConf();
      }
    };
    m_actExit = new Action("Exit") {
      public void actionPerformed(ActionEvent ev) {
        actionExit();
      }
    };
    m_actAbout = new Action("About...") {
      public void actionPerformed(ActionEvent ev) {
        actionAbout();
      }
    };

    getContentPane().add(buildPnlTools(), BorderLayout.NORTH);

    // The tree is added first and so sits on the left; the table is added second and sits on the
    // right.
    JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
    getContentPane().add(split, BorderLayout.CENTER);

    // tree
    m_treeModel = new PropTreeModel(null, this);

    m_tree = new JTree(m_treeModel);
    m_tree.setCellRenderer(new PropTreeCellRenderer());

    // scroll pane to fit the tree
    split.add(new JScrollPane(m_tree));

    // table
    m_tableModel = s_nullTableModel;
    // Starts on the empty model, so changeActionsEnabled disables the table, the find field and
    // the editing actions until a tree node is selected.
    m_table = new JTable(s_nullTableModel);
    m_table.setDefaultRenderer(Object.class, new PropTableCellRenderer());
    // Row selection changes rerun changeActionsEnabled through valueChanged(ListSelectionEvent),
    // because Delete Key and Rename Key depend on how many rows are selected.
    m_table.getSelectionModel().addListSelectionListener(this);
    m_table.getTableHeader().setReorderingAllowed(false); // disable column dragging
    m_table.getTableHeader().setPreferredSize(new Dimension(20, 30)); // set up header height
    m_table.getTableHeader().setFont(m_table.getTableHeader().getFont().deriveFont(Font.BOLD)); // header - bold
    m_table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF); // disable columns autoresize

    // Right-button presses on the table open the key popup in mousePressed.
    m_table.addMouseListener(this);

    // scroll pane to fit the table
    split.add(new JScrollPane(m_table));

    split.setDividerLocation(200);

    setJMenuBar(buildMenuBar());

    // Centres the window using the 860x600 size set first; on a 1920x1080 screen, left =
    // (1920-860)/2 = 530 and top = (1080-600)/2 = 240.
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    int left = ((int) d.getWidth() - this.getWidth()) / 2;
    int top = ((int) d.getHeight() - this.getHeight()) / 2;

    this.setLocation(left, top);

    //tree
    m_tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Single selection guarantees that getSelectionPath names the one node whose table is shown.
    m_tree.getSelectionModel().addTreeSelectionListener(this);

    // The close button does nothing by itself; windowClosing routes it to actionExit, where
    // unsaved data can be saved or the exit cancelled.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    this.addWindowListener(this);

    changeActionsEnabled();
  }


  /**
   * Runs the registration check each time the frame is made visible, after the frame is shown;
   * hiding the frame skips the check.
   */
  public void setVisible(boolean display) {
    super.setVisible(display);
    if(display) {
      checkRegistration();
    }
  }


  /**
   * Loads the configuration lazily on first use and caches it; registration, the web callbacks and
   * About all go through this method rather than reading m_config directly.
   */
  public Config getConfig() {
    if(m_config == null) {
      m_config = new Config(CONFIG_PATH);
    }
    return m_config;
  }


  /**
   * Validates the stored mail and key locally with KeyGen. On success it stores the values the
   * registrator reports back and then starts web registration, whose outcome arrives later in
   * onWebRegSuccess or onWebRegFail. On failure it blanks and saves the stored values, shows an
   * error and disposes the window.
   */
  public void checkRegistration() {

    Registrator reg = new Registrator(
        this,
        new File(BINARY_PATH),
        10
        );


    Config conf = getConfig();
    AKeyGen keyGen = new KeyGen();
    boolean localRegOK = reg.doLocalRegistration(keyGen, conf.getRegMail(), conf.getRegKey());

    if(localRegOK) {
      conf.setRegMail(reg.getEMail());
      conf.setRegKey(reg.getKey());
      conf.save();
      reg.doWebRegistration(
          "http://licensing.example:8080/licgen/",
          "acme",
          "PropEditor",
          true,
          this);
    } else {
      conf.setRegMail("");
      conf.setRegKey("");
      conf.save();
      errorMsg("Register the product first!");
      dispose();
    }
  }




  /**
   * Accelerators use the platform menu shortcut modifier, so that modifier plus O opens, R
   * reloads, S saves and N adds a key; Save All, the language items and the other key items have
   * no shortcut.
   */
  public JMenuBar buildMenuBar() {

    JMenuBar menuBar = new JMenuBar();

    // File
    JMenu iFile = new JMenu("File");
    menuBar.add(iFile);

    JMenuItem i = new JMenuItem(m_actOpenProject);
    i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
    iFile.add(i);

    i = new JMenuItem(m_actRefresh);
    i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
    iFile.add(i);

    iFile.add(new JSeparator());

    i = new JMenuItem(m_actSave);
    i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
    iFile.add(i);

    iFile.add(new JMenuItem(m_actSaveAll));

    iFile.add(new JSeparator());

    iFile.add(new JMenuItem(m_actExit));

    // Language
    JMenu iLang = new JMenu("Language");
    menuBar.add(iLang);

    iLang.add(new JMenuItem(m_actAddLang));
    iLang.add(new JMenuItem(m_actRenameLang));
    iLang.add(new JMenuItem(m_actDeleteLang));

    // Key
    JMenu iKey = new JMenu("Key");
    menuBar.add(iKey);

    i = new JMenuItem(m_actAddKey);
    i.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask(), false));
    iKey.add(i);
    iKey.add(new JMenuItem(m_actRenameKey));
    iKey.add(new JMenuItem(m_actDeleteKey));

    // Help
    JMenu iHelp = new JMenu("Help");
    menuBar.add(iHelp);

    iHelp.add(new JMenuItem(m_actAbout));

    return menuBar;
  }


  /**
   * Also installs the system look and feel. Because the constructor calls this before creating the
   * split pane, tree, table and menu bar, those components are built under that look and feel.
   * Each failure is only printed, and the default look and feel remains.
   */
  public JPanel buildPnlTools() {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (UnsupportedLookAndFeelException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (InstantiationException e) {
      e.printStackTrace();
    }


    // Every component sits in row 1, and gridx advances one cell per component. Empty JPanels act
    // as spacers, and the only nonzero weightx (10) goes to the filler, so extra width pushes the
    // find icon and field to the right edge.
    JPanel pnlTools = new JPanel(new GridBagLayout());
    pnlTools.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));

    GridBagConstraints gbc = new GridBagConstraints();

    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.insets = new Insets(1, 1, 1, 1);
    gbc.gridy = 1;
    gbc.gridx = 1;
    gbc.weightx = 0;
    pnlTools.add(new ToolBarButton(m_actSave), gbc);

    gbc.gridx++;
    JPanel sep = new JPanel();
    pnlTools.add(sep, gbc);

    gbc.gridx++;
    pnlTools.add(new ToolBarButton(m_actAddLang), gbc);

    gbc.gridx++;
    pnlTools.add(new ToolBarButton(m_actRenameLang), gbc);

    gbc.gridx++;
    pnlTools.add(new ToolBarButton(m_actDeleteLang), gbc);

    gbc.gridx++;
    sep = new JPanel();
    pnlTools.add(sep, gbc);

    gbc.gridx++;
    pnlTools.add(new ToolBarButton(m_actAddKey), gbc);

    gbc.gridx++;
    pnlTools.add(new ToolBarButton(m_actRenameKey), gbc);

    gbc.gridx++;
    pnlTools.add(new ToolBarButton(m_actDeleteKey), gbc);

    gbc.gridx++;

    // filler
    gbc.weightx = 10;
    pnlTools.add(new JPanel(), gbc);

    gbc.gridx++;

    gbc.weightx = 0;
    pnlTools.add(new JLabel(s_iconFind), gbc);

    gbc.gridx++;
    pnlTools.add(new JPanel(), gbc);
    gbc.gridx++;

    // The field is assigned here, and each key release in it triggers findText through
    // keyReleased.
    pnlTools.add(m_txtFind = new JTextField(), gbc);
    gbc.gridx++;

    m_txtFind.setPreferredSize(new Dimension(180, 20));
    m_txtFind.addKeyListener(this);

    return pnlTools;
  }


  /**
   * Only a directory can be chosen. The current project is closed first, which may ask to save; if
   * the user cancels there, the chosen directory is ignored and the old tree stays.
   */
  public void actionOpenProject() {
    JFileChooser dlg = new JFileChooser();
    dlg.setDialogTitle("Choose the package's directory");
    dlg.setMultiSelectionEnabled(false);
    dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

    if (dlg.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {

      if(closeProject()) {
        File dir = dlg.getSelectedFile();
        m_treeModel = new PropTreeModel(dir, this);
        m_tree.setModel(m_treeModel);

        changeActionsEnabled();
        autoResizeColumns();
      }
    }
  }


  static public void main(String[] args) {
    PropEditor editor = new PropEditor();
    editor.setVisible(true);
  }


  public void errorMsg(String msg) {
    JOptionPane.showMessageDialog(this, msg, "Error", JOptionPane.ERROR_MESSAGE);
  }


  /**
   * Saves only the table currently shown. An IOException is reported in a dialog, and the action
   * states are refreshed either way so Save and Save All show what is still unsaved.
   */
  public void actionSave() {
    try {
      m_tableModel.save();
    } catch (IOException e1) {
      errorMsg("Error!\n" + e1.getMessage());
    }

    changeActionsEnabled();
  }


  /**
   * Saves through the tree model, as opposed to only the shown table; errors and the state refresh
   * are handled as in actionSave.
   */
  public void actionSaveAll() {
    try {
      m_treeModel.saveAll();
    } catch (IOException e1) {
      errorMsg("Error!\n" + e1.getMessage());
    }

    changeActionsEnabled();
  }


  /**
   * A zero-length name from the dialog is treated as a cancel, and no row is added.
   */
  public void actionAddKey() {
    DlgAddKey dlg = new DlgAddKey(this, m_tableModel);
    dlg.setLocationRelativeTo(this);
    String keyName = dlg.execute();

    if (keyName.length() > 0) {
      m_tableModel.addRow(keyName);
    }
  }


  /**
   * Removes the selected rows from last to first so that each removal cannot shift the indices
   * still to be removed; for a selection {2, 5}, row 5 goes first, then row 2.
   */
  public void actionDeleteKey() {
    int rows[] = m_table.getSelectedRows();

    if (rows != null) {
      for (int n = rows.length - 1; n >= 0; n--) {
        m_tableModel.removeRow(rows[n]);
      }
    }

  }


  /**
   * The language name becomes a column name with .properties appended, so "de" becomes
   * "de.properties"; delete and rename append the same suffix, so column names must keep it.
   */
  public void actionAddLang() {
    DlgAddLang dlg = new DlgAddLang(this, m_tableModel);
    dlg.setLocationRelativeTo(this);
    String langName = dlg.execute();

    if (langName.length() > 0) {
      m_tableModel.addColumn(langName + ".properties");

      changeActionsEnabled();
    }
  }


  public void actionDeleteLang() {
    DlgDeleteLang dlg = new DlgDeleteLang(this, m_tableModel);
    dlg.setLocationRelativeTo(this);
    String langName = dlg.execute();

    if (langName.length() > 0) {
      m_tableModel.deleteColumn(langName + ".properties");

      changeActionsEnabled();
    }
  }

  /**
   * The old language name is read from the dialog after execute returns, and a zero-length new
   * name means cancel.
   */
  public void actionRenameLang() {
    DlgRenameLang dlg = new DlgRenameLang(this, m_tableModel);
    dlg.setLocationRelativeTo(this);
    String newLangName = dlg.execute();

    if (newLangName.length() > 0) {
      String oldLangName = dlg.getOldLangName();
      m_tableModel.renameColumn(oldLangName + ".properties", newLangName  + ".properties");

      changeActionsEnabled();
    }
  }


  /**
   * Takes the current key from column 0 of the selected row and renames the row that is still
   * selected after the dialog closes; the action is enabled only when exactly one row is selected.
   */
  public void actionRenameKey() {
    String oldKeyName = m_tableModel.getValueAt(m_table.getSelectedRow(), 0).toString();
    DlgRenameKey dlg = new DlgRenameKey(this, m_tableModel, oldKeyName);
    dlg.setLocationRelativeTo(this);
    String keyName = dlg.execute();

    if (keyName.length() > 0) {

      m_tableModel.renameRow(m_table.getSelectedRow(), keyName);
    }
  }


  /**
   * Returns false when the user picks Cancel. Yes saves, either everything or only the shown
   * table depending on saveAll, and No discards; both return true so the caller goes on. Closing
   * the dialog without choosing is treated like No, and a save error is shown and returns false
   * like Cancel, so the unsaved data stays.
   */
  public boolean confirmSave(boolean saveAll) {

    if(m_treeModel.isModified() == false) return true;

    int r = JOptionPane.showConfirmDialog(
        this,
        "Some data is unsaved! Do you want to save it?",
        "Warning",
        JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE
    );

    if (r == JOptionPane.CANCEL_OPTION) {
      return false;
    } else if(r == JOptionPane.YES_OPTION) {
      /// do save
      if(saveAll) {
        actionSaveAll();
        return m_treeModel.isModified() == false;
      } else {
        actionSave();
        return m_tableModel.isModified() == false;
      }
    }

    return true;
  }


  /**
   * When closing is allowed, installs an empty tree model and the null table model, which disables
   * editing. Action states are refreshed even when the user cancels.
   */
  public boolean closeProject() {
    boolean result = m_treeModel.isModified() == false || confirmSave(true);
    if(result) {
      m_treeModel = new PropTreeModel(null, this);
      m_tree.setModel(m_treeModel);
      m_tableModel = s_nullTableModel;
      m_table.setModel(m_tableModel);
    }
    changeActionsEnabled();
    return result;
  }


  public void windowClosing(WindowEvent e) {
    actionExit();
  }

  public void windowOpened(WindowEvent e) {}
  public void windowClosed(WindowEvent e) {}
  public void windowIconified(WindowEvent e) {}
  public void windowDeiconified(WindowEvent e) {}
  public void windowActivated(WindowEvent e) {}
  public void windowDeactivated(WindowEvent e) {}

  /**
   * Ends the JVM only after closeProject succeeds; a cancelled save prompt leaves the window open.
   */
  public void actionExit() {
    if(closeProject()) {
      System.exit(0);
    }
  }

  public void actionAbout() {
    DlgAbout dlg = new DlgAbout(this, getConfig().getRegMail());
    dlg.setLocationRelativeTo(this);
    dlg.setVisible(true);
  }


  /**
   * Saves the mail and key confirmed by web registration into the configuration.
   */
  public void onWebRegSuccess(String eMail, String key) {
    Config conf = getConfig();
    conf.setRegMail(eMail);
    conf.setRegKey(key);
    conf.save();
  }


  /**
   * Clears and saves the stored registration, reports the error, then disposes the window.
   */
  public void onWebRegFail() {
    Config conf = getConfig();
    conf.setRegMail("");
    conf.setRegKey("");
    conf.save();
    errorMsg("Invalid registration key");
    dispose();
  }


  public void valueChanged(ListSelectionEvent e) {
    changeActionsEnabled();
  }


  /**
   * Gives each column the width of its widest header or cell text plus 10 pixels, measured with a
   * plain JLabel's font and capped at 300; a 40 px header and a 120 px longest cell give 130. With
   * no rows, widths stay as they were. Autoresizing is off, so these preferred widths are what the
   * table uses. Afterwards the header gets a very wide preferred width and a height of 20.
   */
  public void autoResizeColumns() {
    final int AREA = 10;
    final int MAX_WIDTH = 300;
    int nrows = m_tableModel.getRowCount();

    TableColumnModel columnModel = m_table.getColumnModel();
    for (int column = 0; column < columnModel.getColumnCount(); column++) {
      if (nrows > 0) {
        JComponent compRenderer = new JLabel();

        FontMetrics fm = compRenderer.getFontMetrics(compRenderer.getFont());

        String columnName = m_tableModel.getColumnName(column);
        int width = fm.stringWidth(columnName) + AREA;

        for (int row = 0; row < nrows; row++) {
          String txt = m_tableModel.getValueAt(row, column).toString();

          int w = fm.stringWidth(txt) + AREA;

          if (width < w) {
            width = w;
          }
        }

        if (width > MAX_WIDTH) {
          width = MAX_WIDTH;
        }

        columnModel.getColumn(column).setPreferredWidth(width);
      }
    }
    m_table.getTableHeader().setPreferredSize(new Dimension(40000, 20));
  }


  public void keyTyped(KeyEvent e) {}


  public void keyPressed(KeyEvent e) {}


  /**
   * Reruns the search on every key release in the find field, so the match colour follows each
   * keystroke.
   */
  public void keyReleased(KeyEvent e) {
    findText();
  }


  /**
   * Called by the table model after its data changes, so Save and Save All follow the modified
   * flags.
   */
  public void propTableDataChanged() {
    changeActionsEnabled();
  }


  /**
   * Passes the text to the shown table model, which returns a match count. The field turns green
   * when the text has matches, red when it has none, and white when it is empty.
   */
  public void findText() {
    int count = m_tableModel.setFindPattern(m_txtFind.getText());
    Color c = Color.WHITE;

    if (m_txtFind.getText().length() > 0) {
      if (count > 0) {
        c = new Color(200, 255, 200);
      } else {
        c = new Color(255, 200, 200);
      }
    }

    m_txtFind.setBackground(c);
  }


  /**
   * With the null model, all table actions, the find field and the table are disabled and the
   * field is greyed. Otherwise Save follows the table's modified flag, and Rename and Delete
   * Language need more than one column because column 0 holds the keys. Add Key needs at least one
   * column, Delete Key needs a selected row, and Rename Key needs exactly one. Reload needs a tree
   * selection, and Save All follows the tree's modified flag.
   */
  public void changeActionsEnabled() {

    if(m_tableModel == s_nullTableModel) {

      m_actSave.setEnabled(false);

      m_actAddLang.setEnabled(false);
      m_actRenameLang.setEnabled(false);
      m_actDeleteLang.setEnabled(false);

      m_actDeleteKey.setEnabled(false);
      m_actRenameKey.setEnabled(false);
      m_actAddKey.setEnabled(false);

      m_txtFind.setEnabled(false);
      m_table.setEnabled(false);
      m_txtFind.setBackground(new Color(200, 200, 180));

    } else {

      m_actSave.setEnabled(m_tableModel.isModified());

      m_actAddLang.setEnabled(true);
      m_actRenameLang.setEnabled(m_tableModel.getColumnCount() > 1);
      m_actDeleteLang.setEnabled(m_tableModel.getColumnCount() > 1);

      m_actDeleteKey.setEnabled(m_table.getSelectedRowCount() > 0);
      m_actRenameKey.setEnabled(m_table.getSelectedRowCount() == 1);
      m_actAddKey.setEnabled(m_tableModel.getColumnCount() > 0);

      m_txtFind.setEnabled(true);
      m_table.setEnabled(true);
    }

    m_actRefresh.setEnabled(m_tree.getSelectionPath() != null);

    m_actSaveAll.setEnabled(m_treeModel.isModified());
    m_tree.setEnabled(m_treeModel.isEnabled());
    m_tree.repaint();
  }


  //tree
  public void valueChanged(TreeSelectionEvent e) {

    if(m_tree.getSelectionCount() > 0) {
      // The cast requires every node in the tree to be a PropTreeNode.
      m_tableModel = ((PropTreeNode) m_tree.getSelectionPath().getLastPathComponent())
          .getTableModel();
    } else {
      m_tableModel = s_nullTableModel;
    }

    m_table.setModel(m_tableModel);

    if (m_tableModel != s_nullTableModel) {
      findText();
    }

    autoResizeColumns();

    changeActionsEnabled();
  }


  // mouse listeners
  public void mouseClicked(MouseEvent e) {}


  /**
   * On the right button, the row under the pointer becomes the only selection unless it is already
   * selected, so a popup opened inside a multi-row selection keeps that selection. The popup
   * reuses the three key actions, so their enabled state matches the Key menu.
   */
  public void mousePressed(MouseEvent e) {

    if (e.getButton() == MouseEvent.BUTTON3) {

      int row = m_table.rowAtPoint(e.getPoint());

      int rows[] = m_table.getSelectedRows();

      boolean selected = false;
      for(int n = 0; n < rows.length && !selected; n++) {
        if (rows[n] == row)
          selected = true;
      }

      if(!selected) {
        m_table.getSelectionModel().setSelectionInterval(row, row);
      }

      JPopupMenu menu = new JPopupMenu();

      menu.add(m_actAddKey);
      menu.add(m_actRenameKey);
      menu.add(m_actDeleteKey);

      menu.show(m_table, e.getX(), e.getY());
    }
  }


  public void mouseReleased(MouseEvent e) {

  }


  public void mouseEntered(MouseEvent e) {
  }


  public void mouseExited(MouseEvent e) {
  }


  public void actionConf() {
  }


  /**
   * Asks to save only the shown table (saveAll false) before reloading the selected node from
   * disk. It then reads the node's table model again and installs it. The action is enabled only
   * when a tree node is selected.
   */
  public void actionRefreshFile() {

    if(m_treeModel.isModified() == false || confirmSave(false)) {

      PropTreeNode node = (PropTreeNode) m_tree.getSelectionPath().getLastPathComponent();
      node.reload();
      m_tableModel = node.getTableModel();
      m_table.setModel(m_tableModel);
      m_table.repaint();
      autoResizeColumns();
      changeActionsEnabled();
    }
  }
}
