package tr.gov.norverix.bilgem.esya.certselector;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Root of the reader tree; busy while the readers are being listed.
 */
public class EReaderListNode extends DefaultMutableTreeNode {

	/**
	 * Volatile because the background worker writes it while other threads may read it.
	 */
	private volatile boolean busy = false;

	public EReaderListNode() {
		super(Bundle.getString("EReaderListNode.title"));
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}
}
