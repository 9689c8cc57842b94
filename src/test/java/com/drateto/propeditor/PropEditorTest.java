/*
 * Each job of the program, run through PropEditor behind its licence check: the editor is built
 * but never shown, a directory made in a temporary folder is opened, and the actions are called
 * on the event thread while the test drives their modal dialogs.
 */
package com.drateto.propeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * Every test gets a fresh directory and editor from setUp, and tearDown disposes every window, so
 * no dialog or tree state carries over.
 */
public class PropEditorTest {

	/**
	 * nextDialog waits without limit, so a dialog that never appears fails the test at this bound
	 * instead of hanging the run.
	 */
	@Rule
	public Timeout m_timeout = Timeout.seconds(30);
	/**
	 * JUnit makes this folder before each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder m_tmp = new TemporaryFolder();

	protected PropEditor m_editor;
	protected File m_root;
	protected File m_app;
	protected File m_conf;
	/**
	 * A window is handed out only the first time nextDialog sees it, so a dialog that is still
	 * open is never returned again as the next one.
	 */
	protected Set<Window> m_seen = new HashSet<Window>();

	/**
	 * root/app holds en.properties (a=1, b=2) and de.properties (a=eins); root/lib holds
	 * en.properties (x=1); root/.svn holds a file too.
	 */
	@Before
	public void setUp() throws Exception {
		m_root = m_tmp.getRoot();
		m_app = new File(m_root, "app");
		// Keys are written b before a, so row("a") being 0 later shows that the table sorts rather
		// than keeping file order.
		write(new File(m_app, "en.properties"), "b=2\na=1\n");
		write(new File(m_app, "de.properties"), "a=eins\n");
		write(new File(m_root, "lib/en.properties"), "x=1\n");
		// The open-directory test expects only app and lib under the root, so this folder must be
		// left out of the tree.
		write(new File(m_root, ".svn/en.properties"), "x=1\n");
		m_conf = new File(m_root, "conf.xml");
		write(m_conf, "<config regMail=\"me@example.org\" regKey=\"KEY\"/>");

		// The editor is built on the event thread, and its config is pointed at the temporary file
		// so that saves land there.
		edt(() -> {
			m_editor = new PropEditor();
			m_editor.m_config = new Config(m_conf.getPath());
		});
	}

	@After
	public void tearDown() throws Exception {
		// Disposes the never-shown editor too, and any dialog that a failed test left open.
		edt(() -> {
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	protected static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}

	protected static Properties load(File file) throws Exception {
		Properties result = new Properties();
		try (FileInputStream fis = new FileInputStream(file)) {
			result.load(fis);
		}
		return result;
	}

	/**
	 * Blocks until r has run on the event thread; an exception thrown in r comes back wrapped in
	 * InvocationTargetException.
	 */
	protected static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/**
	 * Starts an action on the event thread and returns the first dialog it shows.
	 */
	protected JDialog start(Runnable action) throws Exception {
		// invokeLater, not invokeAndWait, because the action blocks inside its modal dialog until
		// the test closes it.
		SwingUtilities.invokeLater(action);
		return nextDialog();
	}

	/**
	 * Polls every 20 ms for a showing JDialog not yet returned; only the timeout rule ends the
	 * loop.
	 */
	protected JDialog nextDialog() throws Exception {
		while (true) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && m_seen.add(w))
					return (JDialog) w;
			Thread.sleep(20);
		}
	}

	/**
	 * Waits until the action that closed its last dialog has returned.
	 */
	protected static void finish() throws Exception {
		// Each empty invokeAndWait returns only after the events queued before it; a second one
		// also covers events that the ending action queued in turn.
		edt(() -> {});
		edt(() -> {});
	}

	/**
	 * Depth-first search returning the first component of the type; with text null any such
	 * component matches, otherwise only a button or label with exactly that text.
	 */
	@SuppressWarnings("unchecked")
	protected static <T> T find(Container c, Class<T> type, String text) {
		for (Component comp : c.getComponents()) {
			if (type.isInstance(comp) && (text == null
					|| comp instanceof AbstractButton && text.equals(((AbstractButton) comp).getText())
					|| comp instanceof JLabel && text.equals(((JLabel) comp).getText())))
				return (T) comp;
			// Every Swing component is a Container, so the search descends through root panes and
			// nested panels.
			if (comp instanceof Container) {
				T result = find((Container) comp, type, text);
				if (result != null)
					return result;
			}
		}
		return null;
	}

	/**
	 * The message given to the option pane's show call, used to tell which question or error is
	 * open.
	 */
	protected static Object message(JDialog dlg) {
		return find(dlg, JOptionPane.class, null).getMessage();
	}

	/**
	 * Setting the value closes the dialog that JOptionPane made and becomes the answer its show
	 * method returns, as a button press would.
	 */
	protected static void answer(JDialog dlg, int option) throws Exception {
		edt(() -> find(dlg, JOptionPane.class, null).setValue(option));
	}

	/**
	 * Presses the button without waiting, since it may open a dialog of its own.
	 */
	protected static void click(JDialog dlg, String button) {
		SwingUtilities.invokeLater(() -> find(dlg, AbstractButton.class, button).doClick());
	}

	/**
	 * Fills the dialog's text field, picks the language when it has a list, and presses OK.
	 */
	protected static void enter(JDialog dlg, String lang, String name) throws Exception {
		// The language is picked before the name is typed; only the rename-language dialog has a
		// list.
		edt(() -> {
			if (lang != null)
				find(dlg, JComboBox.class, null).setSelectedItem(lang);
			if (name != null)
				find(dlg, JTextField.class, null).setText(name);
		});
		click(dlg, "OK");
	}

	/**
	 * Installs the tree of the directory as actionOpenProject does once its chooser is approved.
	 */
	protected void open() throws Exception {
		// Skips the chooser, so tests start from the files as written, with nothing modified.
		edt(() -> {
			m_editor.m_treeModel = new PropTreeModel(m_root, m_editor);
			m_editor.m_tree.setModel(m_editor.m_treeModel);
		});
	}

	/**
	 * Searches only the root's direct children by folder name; null when there is none.
	 */
	protected PropTreeNode node(String name) {
		PropTreeNode root = (PropTreeNode) m_editor.m_treeModel.getRoot();
		for (int i = 0; i < root.getChildCount(); i++)
			if (((PropTreeNode) root.getChildAt(i)).getDir().getName().equals(name))
				return (PropTreeNode) root.getChildAt(i);
		return null;
	}

	/**
	 * Reopens the directory first, so files a test wrote just before, such as fr.properties, are
	 * read.
	 */
	protected void select(String name) throws Exception {
		open();
		// Selecting the node is what puts that package's table into m_table, as the sorted-keys
		// test checks.
		edt(() -> m_editor.m_tree.setSelectionPath(new TreePath(node(name).getPath())));
	}

	/**
	 * Cells hold PropTableCellData, so keys are compared through toString; -1 when the key is
	 * absent.
	 */
	protected int row(String key) {
		for (int row = 0; row < m_editor.m_tableModel.getRowCount(); row++)
			if (m_editor.m_tableModel.getValueAt(row, 0).toString().equals(key))
				return row;
		return -1;
	}

	/**
	 * Starts at 1 because column 0 holds the keys; -1 lets a test show that a language is gone.
	 */
	protected int column(String lang) {
		for (int column = 1; column < m_editor.m_tableModel.getColumnCount(); column++)
			if (m_editor.m_tableModel.getColumnName(column).equals(lang))
				return column;
		return -1;
	}

	protected String value(String key, String lang) {
		return m_editor.m_tableModel.getValueAt(row(key), column(lang)).toString();
	}

	/**
	 * Goes through the JTable, which turns these view indices into model indices before calling
	 * the model, as a typed edit would.
	 */
	protected void edit(String key, String lang, String value) throws Exception {
		edt(() -> m_editor.m_table.setValueAt(value, row(key), column(lang)));
	}

	/**
	 * Runs a licence refusal: it shows the message, and after OK the config is cleared and the
	 * window is gone.
	 */
	protected void assertRefused(Runnable action, String text) throws Exception {
		// Makes the editor displayable without showing it, so isDisplayable turning false
		// afterwards shows that the refusal disposed it.
		edt(m_editor::addNotify);
		JDialog dlg = start(action);
		assertEquals(text, message(dlg));
		answer(dlg, JOptionPane.OK_OPTION);
		finish();

		assertFalse(m_editor.isDisplayable());
		// Read from the file anew, so empty values prove that the cleared config was saved, not
		// only changed in memory.
		Config conf = new Config(m_conf.getPath());
		assertEquals("", conf.getRegMail());
		assertEquals("", conf.getRegKey());
	}

	@Test
	public void startRefusesUnregisteredAndClearsConfig() throws Exception {
		// The config from setUp holds a mail and a key, and the check is still expected to refuse
		// and then clear them.
		assertRefused(m_editor::checkRegistration, "Register the product first!");
	}

	@Test
	public void openDirectoryShowsFoldersAndAsksToSaveFirst() throws Exception {
		JDialog dlg = start(m_editor::actionOpenProject);
		JFileChooser chooser = find(dlg, JFileChooser.class, null);
		edt(() -> {
			chooser.setSelectedFile(m_root);
			chooser.approveSelection();
		});
		finish();

		PropTreeNode root = (PropTreeNode) m_editor.m_treeModel.getRoot();
		assertEquals(m_root, root.getDir());
		// Only app and lib count; .svn is left out even though it holds a properties file.
		assertEquals(2, root.getChildCount());
		// app holds two properties files, and its label is expected to read app (2).
		assertEquals("app (2)", node("app").toString());
		assertTrue(node("lib") != null);

		edt(() -> m_editor.m_tree.setSelectionPath(new TreePath(node("app").getPath())));
		edit("a", "en", "one");
		// The unsaved-data question comes only after the chooser is approved, so the second dialog
		// is the question, and Cancel keeps the old tree.
		dlg = start(m_editor::actionOpenProject);
		find(dlg, JFileChooser.class, null).approveSelection();
		answer(nextDialog(), JOptionPane.CANCEL_OPTION);
		finish();
		assertSame(root, m_editor.m_treeModel.getRoot());
	}

	@Test
	public void selectingPackageShowsSortedKeysByLanguage() throws Exception {
		write(new File(m_app, "fr.properties"), "a=C:\\users\n");
		select("app");

		assertSame(node("app").getTableModel(), m_editor.m_table.getModel());
		assertEquals(3, m_editor.m_tableModel.getColumnCount());
		assertEquals(0, row("a"));
		assertEquals(1, row("b"));
		assertEquals("eins", value("a", "de"));
		assertEquals("", value("b", "de"));
		// A JTable column is 75 wide by default, so this shows that the key column was sized
		// smaller.
		assertTrue(m_editor.m_table.getColumnModel().getColumn(0).getPreferredWidth() < 75);
	}

	@Test
	public void editingValueMarksPackageModified() throws Exception {
		select("app");
		edit("b", "de", "zwei");

		assertEquals("zwei", value("b", "de"));
		assertTrue(m_editor.m_actSave.isEnabled());
		assertTrue(m_editor.m_actSaveAll.isEnabled());
		// Asks for the label as drawn for the app node, unselected and as a leaf, to compare its
		// icon.
		Component c = m_editor.m_tree.getCellRenderer().getTreeCellRendererComponent(
				m_editor.m_tree, node("app"), false, false, true, 1, false);
		assertSame(PropTreeCellRenderer.s_iconPkgModified, ((JLabel) c).getIcon());
	}

	@Test
	public void addKeyInsertsSorted() throws Exception {
		select("app");
		// ab sorts between a and b, so it lands in row 1 with empty values.
		enter(start(m_editor::actionAddKey), null, "ab");
		finish();

		assertEquals(1, row("ab"));
		assertEquals("", value("ab", "en"));
	}

	@Test
	public void renameKeyIsSaved() throws Exception {
		select("app");
		edt(() -> m_editor.m_table.setRowSelectionInterval(row("a"), row("a")));
		JDialog dlg = start(m_editor::actionRenameKey);
		assertEquals("a", find(dlg, JTextField.class, null).getText());
		enter(dlg, null, "c");
		finish();

		// The renamed key stays in row 0 although c would sort after b.
		assertEquals("c", m_editor.m_table.getValueAt(0, 0).toString());
		assertTrue(m_editor.m_actSave.isEnabled());
		edt(m_editor::actionSave);
		Properties en = load(new File(m_app, "en.properties"));
		assertEquals("1", en.getProperty("c"));
		assertFalse(en.containsKey("a"));
	}

	@Test
	public void deleteKeyRemovesSelectedRows() throws Exception {
		select("app");
		edt(() -> m_editor.m_table.setRowSelectionInterval(0, 1));
		// Run through edt, so the action is expected to ask nothing; a dialog would block until
		// the timeout.
		edt(m_editor::actionDeleteKey);

		assertEquals(0, m_editor.m_tableModel.getRowCount());
	}

	/**
	 * A key goes before the first key that sorts after it, ignoring case, or else at the end; a
	 * folder without files has no keys.
	 */
	@Test
	public void addRowSortsIgnoringCase() throws Exception {
		open();
		PropTableModel model = node("app").getTableModel();

		// With a and b present, C goes to 2; then 0 goes to 0 (giving 0, a, b, C); then Ab goes
		// before b, at 2.
		assertEquals(2, model.addRow("C"));
		assertEquals(0, model.addRow("0"));
		assertEquals(2, model.addRow("Ab"));
		// The root folder holds only conf.xml and subfolders, no properties file, so it has no
		// keys.
		assertFalse(new PropTableModel(m_root, null).hasKey("a"));
	}

	/**
	 * Every matching cell counts, keys included; a new search clears the old marks, also after
	 * rows moved, and an empty pattern clears them all.
	 */
	@Test
	public void findCountsMatchingCells() throws Exception {
		open();
		PropTableModel model = node("app").getTableModel();

		// Only key b contains b; after ab is added, a matches in keys a and ab, and eins has no a,
		// so the count is 2.
		assertEquals(1, model.setFindPattern("b"));
		model.addRow("ab");
		assertEquals(2, model.setFindPattern("a"));
		// Row 2 is now b, marked by the first search and moved down by addRow; the new search must
		// have cleared it.
		assertFalse(((PropTableCellData) model.getValueAt(2, 0)).isFound);
		assertEquals(0, model.setFindPattern(""));
		assertFalse(((PropTableCellData) model.getValueAt(0, 0)).isFound);
	}

	@Test
	public void configReadsMissingFileEmptyAndWritesBack() throws Exception {
		String missing = new File(m_root, "none.xml").getPath();
		Config conf = new Config(missing);
		assertEquals("", conf.getRegMail());
		conf.save();
		assertEquals("", new Config(missing).getRegKey());

		new Config(m_conf.getPath()).save();
		conf = new Config(m_conf.getPath());
		assertEquals("me@example.org", conf.getRegMail());
		assertEquals("KEY", conf.getRegKey());
		// Writes to /dev/full fail on Linux with no space left, so sendXml must pass on the
		// IOException that Config.save prints.
		assertThrows(IOException.class,
				() -> XmlUtils.sendXml(XmlUtils.newXmlDocument(), new File("/dev/full")));
	}

	@Test
	public void keyActionsFollowSelection() throws Exception {
		assertFalse(m_editor.m_actAddKey.isEnabled());
		select("app");
		assertTrue(m_editor.m_actAddKey.isEnabled());
		assertFalse(m_editor.m_actDeleteKey.isEnabled());
		edt(() -> m_editor.m_table.setRowSelectionInterval(0, 1));
		assertTrue(m_editor.m_actDeleteKey.isEnabled());
		// With two rows selected, delete is on but rename stays off.
		assertFalse(m_editor.m_actRenameKey.isEnabled());
	}

	@Test
	public void addLanguageWritesNewFile() throws Exception {
		select("app");
		enter(start(m_editor::actionAddLang), null, "fr");
		finish();

		assertEquals("", value("a", "fr"));
		edt(m_editor::actionSave);
		// The new file gets every key of the package, with an empty value.
		assertEquals("", load(new File(m_app, "fr.properties")).getProperty("b"));
	}

	@Test
	public void renameLanguageRenamesFileOnSave() throws Exception {
		select("app");
		enter(start(m_editor::actionRenameLang), "en", "it");
		finish();

		assertEquals("1", value("a", "it"));
		// The rename stays in memory; the file keeps its old name until save.
		assertTrue(new File(m_app, "en.properties").exists());
		edt(m_editor::actionSave);
		assertFalse(new File(m_app, "en.properties").exists());
		assertEquals("2", load(new File(m_app, "it.properties")).getProperty("b"));
	}

	@Test
	public void deleteLanguageDeletesFileOnSave() throws Exception {
		select("app");
		enter(start(m_editor::actionDeleteLang), "de", null);
		finish();

		assertEquals(-1, column("de"));
		edt(m_editor::actionSave);
		assertFalse(new File(m_app, "de.properties").exists());
	}

	@Test
	public void findColoursFieldAndMarksCells() throws Exception {
		select("app");
		edt(() -> {
			// ein matches eins in the de column, so the field takes its found colour; zzz matches
			// nothing and takes the other colour.
			m_editor.m_txtFind.setText("ein");
			m_editor.findText();
		});
		assertEquals(new Color(200, 255, 200), m_editor.m_txtFind.getBackground());
		assertTrue(((PropTableCellData) m_editor.m_tableModel.getValueAt(row("a"), column("de"))).isFound);

		edt(() -> {
			m_editor.m_txtFind.setText("zzz");
			m_editor.findText();
		});
		assertEquals(new Color(255, 200, 200), m_editor.m_txtFind.getBackground());
	}

	@Test
	public void saveWritesShownPackage() throws Exception {
		select("app");
		edit("a", "en", "one");
		edt(m_editor::actionSave);

		assertEquals("one", load(new File(m_app, "en.properties")).getProperty("a"));
		assertFalse(m_editor.m_actSave.isEnabled());
	}

	@Test
	public void saveAllWritesEveryModifiedPackage() throws Exception {
		select("app");
		edit("a", "en", "one");
		// Switching packages keeps the first one's edit, so save-all must write both.
		edt(() -> m_editor.m_tree.setSelectionPath(new TreePath(node("lib").getPath())));
		edit("x", "en", "two");
		edt(m_editor::actionSaveAll);

		assertEquals("one", load(new File(m_app, "en.properties")).getProperty("a"));
		assertEquals("two", load(new File(m_root, "lib/en.properties")).getProperty("x"));
		assertFalse(m_editor.m_actSaveAll.isEnabled());
	}

	@Test
	public void reloadAsksThenRereadsFile() throws Exception {
		select("app");
		edit("a", "en", "one");
		// Answering No is expected to drop the edit and reread the file, leaving nothing modified.
		answer(start(m_editor::actionRefreshFile), JOptionPane.NO_OPTION);
		finish();

		assertEquals("1", value("a", "en"));
		assertFalse(m_editor.m_actSaveAll.isEnabled());
	}

	@Test
	public void closingWindowWithUnsavedDataCanBeCancelled() throws Exception {
		select("app");
		edit("a", "en", "one");
		// Passes a null event, so the closing path must not depend on it.
		JDialog dlg = start(() -> m_editor.windowClosing(null));
		assertEquals("Some data is unsaved! Do you want to save it?", message(dlg));
		answer(dlg, JOptionPane.CANCEL_OPTION);
		finish();

		assertEquals("one", value("a", "en"));
		assertTrue(m_editor.m_treeModel.isModified());
	}

	/**
	 * Yes saves and goes on, No goes on unsaved, Cancel stops, and so does Yes when the save fails;
	 * nothing unsaved asks nothing.
	 */
	@Test
	public void confirmSaveAnswers() throws Exception {
		select("app");
		// A one-element array, because the lambda can't assign to a local variable.
		boolean[] result = new boolean[1];
		Runnable confirm = () -> result[0] = m_editor.confirmSave(true);
		// Nothing is unsaved yet, so no dialog may open; edt would otherwise block.
		edt(confirm);
		assertTrue(result[0]);

		edit("a", "en", "one");
		answer(start(confirm), JOptionPane.CANCEL_OPTION);
		finish();
		assertFalse(result[0]);

		answer(start(confirm), JOptionPane.NO_OPTION);
		finish();
		assertTrue(result[0]);
		assertTrue(m_editor.m_treeModel.isModified());

		File en = new File(m_app, "en.properties");
		// A directory in the file's place makes the save fail, so Yes is followed by an error
		// dialog and the result is false.
		en.delete();
		en.mkdir();
		answer(start(confirm), JOptionPane.YES_OPTION);
		answer(nextDialog(), JOptionPane.OK_OPTION);
		finish();
		assertFalse(result[0]);
		assertTrue(m_editor.m_treeModel.isModified());
		// With the directory gone the save can write the file again, so Yes now succeeds.
		en.delete();

		answer(start(confirm), JOptionPane.YES_OPTION);
		finish();
		assertTrue(result[0]);
		assertFalse(m_editor.m_treeModel.isModified());
		assertEquals("one", load(new File(m_app, "en.properties")).getProperty("a"));
	}

	/**
	 * An empty or existing name shows an error and keeps the dialog open; Cancel adds nothing.
	 */
	@Test
	public void dialogsRefuseEmptyAndExistingNames() throws Exception {
		select("app");
		JDialog dlg = start(m_editor::actionAddKey);
		enter(dlg, null, "");
		// The first error dialog is closed, and the same add-key dialog is filled again.
		answer(nextDialog(), JOptionPane.OK_OPTION);
		enter(dlg, null, "b");
		assertEquals("The key b already exists!", message(nextDialog()));
		assertTrue(dlg.isShowing());
		// Cancel leaves m_result at "", so the action adds nothing and two rows remain.
		click(dlg, "Cancel");
		finish();
		assertEquals(2, m_editor.m_tableModel.getRowCount());

		dlg = start(m_editor::actionAddLang);
		enter(dlg, null, "en");
		assertEquals("The language en already exists!", message(nextDialog()));
		assertTrue(dlg.isShowing());
	}

	@Test
	public void aboutShowsNameAndMail() throws Exception {
		JDialog dlg = start(m_editor::actionAbout);

		// The program name shown is the editor's title, set even though the editor is never
		// displayed.
		assertTrue(find(dlg, JLabel.class, m_editor.getTitle()) != null);
		assertTrue(find(dlg, JLabel.class, "me@example.org") != null);
		click(dlg, "OK");
		finish();
		assertFalse(dlg.isShowing());
	}

	@Test
	public void webRegistrationResultIsStored() throws Exception {
		edt(() -> m_editor.onWebRegSuccess("you@example.org", "KEY2"));
		assertEquals("you@example.org", new Config(m_conf.getPath()).getRegMail());
		// A failure after a success still refuses, and the config that the success saved is
		// cleared.
		assertRefused(m_editor::onWebRegFail, "Invalid registration key");
	}
}
