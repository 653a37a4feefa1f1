package tr.gov.norverix.bilgem.esya.certselector;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

/**
 * Shows an animated GIF in a tree cell: the tree, not the cell renderer, is told of each new frame.
 */
public class AnimatedIcon implements Icon {

	private final ImageIcon imageIcon;

	public AnimatedIcon(ImageIcon imageIcon) {
		this.imageIcon = imageIcon;
	}

	public void paintIcon(Component c, Graphics g, int x, int y) {
		Component tree = SwingUtilities.getAncestorOfClass(JTree.class, c);
		// Falls back to the component itself when it is not inside a JTree.
		imageIcon.setImageObserver(tree != null ? tree : c);
		imageIcon.paintIcon(c, g, x, y);
	}

	public int getIconWidth() {
		return imageIcon.getIconWidth();
	}

	public int getIconHeight() {
		return imageIcon.getIconHeight();
	}
}
