/*
 * Modeless progress window with the message as its title and as a label above an indeterminate
 * bar, centred on the owner. threadBaslat shows it and threadBitir disposes it, both on the event
 * thread.
 */
package com.eltevan.esignature.api;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Small progress window shown while the work runs in another thread.
 */
public class DlgProgress extends JDialog {
	private static final long serialVersionUID = 1L;

	public DlgProgress(String message, Dialog owner) {
		super(owner, message);
		JLabel label = new JLabel(message);
		label.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		getContentPane().add(label, BorderLayout.CENTER);
		getContentPane().add(progressBar, BorderLayout.PAGE_END);
		// The user can't close it; only threadBitir does.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	public void threadBaslat() {
		// Queued on the event thread, so a worker thread may call it.
		SwingUtilities.invokeLater(() -> setVisible(true));
	}

	public void threadBitir() {
		SwingUtilities.invokeLater(() -> dispose());
	}
}
