package tr.gov.norverix.bilgem.esya.certselector;

import java.util.Collections;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeUtil {

	private TreeUtil() {
	}

	/**
	 * Reloads the model, so that nodes added straight to the tree's nodes show, then expands or
	 * collapses every node.
	 */
	public static void expandTree(JTree tree, boolean expand) {
		// Models other than DefaultTreeModel are not reloaded, so only their existing nodes are
		// expanded.
		if (tree.getModel() instanceof DefaultTreeModel)
			((DefaultTreeModel) tree.getModel()).reload();
		expandTree(tree, new TreePath(tree.getModel().getRoot()), expand);
	}

	/**
	 * Children are handled before the node itself, so the deepest paths are expanded or collapsed
	 * first.
	 */
	private static void expandTree(JTree tree, TreePath path, boolean expand) {
		TreeNode node = (TreeNode) path.getLastPathComponent();
		for (TreeNode child : Collections.list(node.children()))
			expandTree(tree, path.pathByAddingChild(child), expand);
		if (expand)
			tree.expandPath(path);
		else
			tree.collapsePath(path);
	}
}
