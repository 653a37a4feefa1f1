/*
 * Chooses each tree row's icon by node kind. The root and any reader not yet loaded get an
 * animated loading icon. Otherwise the root gets a reader-list icon, readers a reader icon and
 * certificates a signer icon.
 */
package tr.gov.norverix.bilgem.esya.certselector;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class ReaderCertListTreeRenderer extends DefaultTreeCellRenderer {
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		
		// The default renderer sets text and selection colours first, and only the icon is
		// replaced afterwards. Nodes of any other kind keep the default icon.
		Component comp = super.getTreeCellRendererComponent(tree, value, sel,expanded, leaf, row, hasFocus);
		// The root node is matched by its own class before the user-object checks below.
		if (value instanceof EReaderListNode) {
			EReaderListNode eReaderListNode = (EReaderListNode) value;
			if (eReaderListNode.isBusy()) {
				setIcon(new AnimatedIcon(EImageManager.getInstance().getImageIcon("loading.gif", "Animation Icon")));
			}
			else {
				setIcon(EImageManager.getInstance().getImageIcon("CardReaderList_16.png", "CardReaderList_16.png"));
			}
		} else if (value instanceof DefaultMutableTreeNode){
			DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
			Object userObject = treeNode.getUserObject();
			if (userObject instanceof ReaderInfo) {
				ReaderInfo readerInfo = (ReaderInfo) userObject;
				if(!readerInfo.ismIsLoaded()){
					setIcon(new AnimatedIcon(EImageManager.getInstance().getImageIcon("loading.gif", "Animation Icon")));
				}
				else{
					setIcon(EImageManager.getInstance().getImageIcon("CardReader_16.png", "Certificate Icon"));
				}
				
			} else if (userObject instanceof CertInfo){
				setIcon(EImageManager.getInstance().getImageIcon("SignerUser16.png", "Certificate Icon"));
			}
		}

		return comp;
	}
}
