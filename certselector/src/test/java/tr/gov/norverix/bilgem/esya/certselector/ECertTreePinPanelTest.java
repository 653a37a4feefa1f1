/*
 * Loads the certificate tree from PKCS#12 files in a cards folder, where each file acts as a
 * reader. The tests check which certificates are listed, the qualified-only filter, how an empty
 * reader is handled, and reading back the selection and PIN. loadedTree polls the tree on the
 * Swing thread until the expected number of loaded readers appears.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tr.gov.norverix.uekae.esya.api.common.util.bag.Pair;

class ECertTreePinPanelTest {

	@BeforeAll
	static void useTestCards() {
		// The esya.cards.dir system property points card lookup at the test cards folder.
		System.setProperty("esya.cards.dir", "src/test/resources/cards");
	}

	/** Waits until every reader of the tree is loaded; returns "reader: cert, cert" per reader. */
	static List<String> loadedTree(ECertTreePinPanel panel, int readers) throws Exception {
		JTree tree = panel.readerCertTreePanel.getReaderCertListTree();
		List<String> shown = new ArrayList<String>();
		// Polls every 50 ms up to 200 times, about 10 seconds, before failing with whatever was
		// read last.
		for (int tries = 0; tries < 200; tries++) {
			Thread.sleep(50);
			shown.clear();
			// The tree model is read on the event thread because loading updates it from there.
			SwingUtilities.invokeAndWait(() -> {
				TreeNode root = (TreeNode) tree.getModel().getRoot();
				for (TreeNode reader : Collections.list(root.children())) {
					ReaderInfo info = (ReaderInfo) ((DefaultMutableTreeNode) reader).getUserObject();
					// Stops at the first reader that is not yet loaded, so shown stays shorter
					// than readers and polling continues.
					if (!info.ismIsLoaded())
						return;
					StringBuilder sb = new StringBuilder(info + ":");
					for (TreeNode cert : Collections.list(reader.children()))
						sb.append(" ").append(cert);
					shown.add(sb.toString());
				}
			});
			if (shown.size() == readers)
				return shown;
		}
		throw new AssertionError("tree not loaded: " + shown);
	}

	@Test
	void listsEachCardsCertificatesUnderItsReader() throws Exception {
		// The reader with the non-qualified certificate stays listed in qualified-only mode, just
		// with nothing under it.
		assertEquals(List.of("NitelikliOlmayan.p12: Ayşe Demir", "SanalKart.p12: Ahmet Yılmaz (Nitelikli)"),
				loadedTree(new ECertTreePinPanel(), 2));
		assertEquals(List.of("NitelikliOlmayan.p12:", "SanalKart.p12: Ahmet Yılmaz (Nitelikli)"),
				loadedTree(new ECertTreePinPanel(true), 2));
	}

	@Test
	void readerWithNoCardBeforeACardKeepsTheCard(@TempDir Path cards) throws Exception {
		// A folder named like a card file but holding no card is placed before the real card. The
		// expected list has just the one reader, with its certificate.
		Files.createDirectory(cards.resolve("Bos.p12"));
		Files.copy(Path.of("src/test/resources/cards/SanalKart.p12"), cards.resolve("SanalKart.p12"));
		System.setProperty("esya.cards.dir", cards.toString());
		try {
			assertEquals(List.of("SanalKart.p12: Ahmet Yılmaz (Nitelikli)"), loadedTree(new ECertTreePinPanel(), 1));
		} finally {
			// Points the property back at the shared test cards even when the assertion fails.
			useTestCards();
		}
	}

	@Test
	void selectionPinAndClearFields() throws Exception {
		ECertTreePinPanel panel = new ECertTreePinPanel(true);
		loadedTree(panel, 2);
		JTree tree = panel.readerCertTreePanel.getReaderCertListTree();
		// Clearing the selection first makes getSelectionInfo return a pair of nulls.
		SwingUtilities.invokeAndWait(() -> tree.clearSelection());

		Pair<ReaderInfo, CertInfo> none = panel.getSelectionInfo();
		assertNull(none.getObject1());
		assertNull(none.getObject2());

		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// Index 1 is SanalKart.p12, going by the reader order in the first test; its first child
		// is the qualified certificate.
		DefaultMutableTreeNode card = (DefaultMutableTreeNode) root.getChildAt(1);
		SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) card.getChildAt(0)).getPath())));
		panel.pinField.setText("123456");

		Pair<ReaderInfo, CertInfo> chosen = panel.getSelectionInfo();
		assertEquals("SanalKart.p12", chosen.getObject1().getmReaderName());
		assertEquals("Ahmet Yılmaz (Nitelikli)", chosen.getObject2().toString());
		assertEquals("123456", panel.getPin());

		panel.clearFields();
		assertEquals("", panel.getPin());
	}
}
