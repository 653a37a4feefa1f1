/*
 * Rebuilds the reader and certificate tree. Each loadTree gives the tree a fresh model rooted at a
 * new EReaderListNode, then hands that root to a ReaderListWorker to fill.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import javax.swing.tree.DefaultTreeModel;

public class EReaderCertTreeManager {
	ReaderCertListTree readerCertListTree;

	public void setShowOnlyQualifiedCerts(boolean showOnlyQualifiedCerts) {
		this.showOnlyQualifiedCerts = showOnlyQualifiedCerts;
	}

	boolean showOnlyQualifiedCerts;

	public EReaderCertTreeManager(ReaderCertListTree iReaderCertListTree, boolean showOnlyQualifiedCerts) {
		readerCertListTree = iReaderCertListTree;
		this.showOnlyQualifiedCerts = showOnlyQualifiedCerts;
	}

	public void loadTree() {
		EReaderListNode eReaderListNode = new EReaderListNode();

		readerCertListTree.setModel(new DefaultTreeModel(eReaderListNode));
		readerCertListTree.setRootVisible(true);
		ReaderListWorker populator = new ReaderListWorker(readerCertListTree, eReaderListNode);
		// The flag is read here, so setShowOnlyQualifiedCerts takes effect only on the next
		// loadTree.
		populator.setmShowOnlyQualified(showOnlyQualifiedCerts);
		populator.execute();
	}
}
