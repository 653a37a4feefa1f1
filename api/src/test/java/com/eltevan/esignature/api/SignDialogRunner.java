package com.eltevan.esignature.api;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import tr.gov.norverix.bilgem.esya.certselector.CertInfo;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.TimestampConfig;

/**
 * Runs a SignDialog made as Signer makes it, in a child JVM: chooses the card's certificate, types
 * the PIN, signs, and answers every message with yes, printing it. Arguments: PIN, VKN, timestamp
 * URL (or -), signer role, input files and output files ('#' between files).
 */
public class SignDialogRunner {

	/**
	 * Depth-first search that checks each child before its subtree. Returns the first match in
	 * component order, or null.
	 */
	static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			T found = c instanceof Container ? find((Container) c, type) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/**
	 * Matches the label exactly, so the button texts used by the tests ("Tamam", "İptal",
	 * "İmzala") must stay as they are.
	 */
	static AbstractButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
				return (AbstractButton) c;
			AbstractButton found = c instanceof Container ? button((Container) c, text) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	/** Answers the first message shown that isn't answered yet with yes; returns its text, or null. */
	static String answerMessage(Set<JOptionPane> answered) {
		for (Window window : Window.getWindows()) {
			// Only JDialogs that are showing are searched for an option pane.
			JOptionPane pane = window instanceof JDialog && window.isShowing() ? find((JDialog) window, JOptionPane.class) : null;
			// add returns false for a pane answered before that is still closing, so each message
			// is answered and returned once.
			if (pane != null && answered.add(pane)) {
				SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.YES_OPTION));
				// getMessage returns an Object; a null message comes back as "null".
				return String.valueOf(pane.getMessage());
			}
		}
		return null;
	}

	/** Messages already answered, which may still be showing while they close. */
	static final Set<JOptionPane> ANSWERED = new HashSet<JOptionPane>();

	/** Clicks the button and returns the message that it shows within two seconds, or null. */
	static String clickForMessage(AbstractButton button) throws InterruptedException {
		// The click goes through invokeLater, so a modal message it opens does not block this
		// polling thread.
		SwingUtilities.invokeLater(button::doClick);
		// 40 polls of 50 ms give the two seconds.
		for (int i = 0; i < 40; i++) {
			Thread.sleep(50);
			String message = answerMessage(ANSWERED);
			if (message != null)
				return message;
		}
		return null;
	}

	static void selectFirstCertificate(JTree tree) throws Exception {
		// Waits up to 200 × 50 ms = 10 s for the tree to list a certificate. Nodes are expected as
		// root, then reader, then certificate.
		for (int i = 0; i < 200; i++) {
			Thread.sleep(50);
			TreeNode root = (TreeNode) tree.getModel().getRoot();
			for (TreeNode reader : Collections.list(root.children()))
				for (TreeNode cert : Collections.list(reader.children()))
					if (((DefaultMutableTreeNode) cert).getUserObject() instanceof CertInfo) {
						SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) cert).getPath())));
						return;
					}
		}
		throw new IllegalStateException("no certificate listed");
	}

	public static void main(String[] args) throws Exception {
		// "-" means no timestamp; the timestamp credentials are fixed.
		TimestampConfig tsConfig = "-".equals(args[2]) ? null : new TimestampConfig(args[2], "kullanici", "parola", DigestAlg.SHA256);
		SignDialog[] dialog = new SignDialog[1];
		// Argument order: PIN, VKN, URL, role, inputs, outputs. Files are split on '#'.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new SignDialog(SignDialog.PROCESS_TYPE_SIGN, args[4].split("#"),
				args[5].split("#"), tsConfig, args[3], args[1]));
		// setVisible on a modal dialog blocks until it closes, so it is posted to the event thread
		// while main goes on driving it.
		SwingUtilities.invokeLater(() -> {
			dialog[0].setModal(true);
			dialog[0].setVisible(true);
		});
		selectFirstCertificate(find(dialog[0], JTree.class));
		find(dialog[0], JPasswordField.class).setText(args[0]);
		SwingUtilities.invokeLater(button(dialog[0], "İmzala")::doClick);

		Set<JOptionPane> answered = new HashSet<JOptionPane>();
		// 600 × 100 ms = 60 s, the same time runChild allows before killing the JVM.
		for (int i = 0; i < 600; i++) {
			Thread.sleep(100);
			String message = answerMessage(answered);
			if (message != null)
				System.out.println("MESSAGE: " + message);
			// Stops on the empty-PIN message or once the dialog is disposed. It prints whether the
			// timer field is still set.
			if ((message != null && message.startsWith("Pin Girilmedi")) || !dialog[0].isDisplayable()) {
				System.out.println("TIMER: " + (dialog[0].timer != null));
				Thread.sleep(500);
				System.exit(0);
			}
		}
		// Exit code 2 means neither ending came within the minute.
		System.exit(2);
	}
}
