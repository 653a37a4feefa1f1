/*
 * Checks the certificate viewer end to end with test certificate files. It opens DER and hex files
 * in the dialog, checks the text of each extension row, and makes sure no General tab label is cut
 * at a fixed dialog size. It also checks that a file that is not a certificate is refused. The
 * helpers search the Swing component tree and flatten labels and table rows into strings and maps
 * for assertions.
 */
package tr.gov.norverix.bilgem.esya.certviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.CertificateParsingException;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ECertViewerTest {

	@TempDir
	Path tempDir;

	static File derFile() {
		return new File("src/test/resources/imza.cer");
	}

	/**
	 * Searches depth first in component order, checking each component before its children, and
	 * returns the first match or null.
	 */
	static <T> T find(Container container, Class<T> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c))
				return type.cast(c);
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Reads only the direct JLabel children of the container, one text per line.
	 */
	static String labels(Container container) {
		StringBuilder sb = new StringBuilder();
		for (Component c : container.getComponents())
			if (c instanceof JLabel)
				sb.append(((JLabel) c).getText()).append('\n');
		return sb.toString();
	}

	/**
	 * Maps field name to value; rows with the same field name keep only the last value.
	 */
	static Map<String, String> rows(JTable table) {
		Map<String, String> rows = new HashMap<String, String>();
		for (int i = 0; i < table.getRowCount(); i++)
			rows.put((String) table.getValueAt(i, 0), (String) table.getValueAt(i, 1));
		return rows;
	}

	@Test
	void opensDerAndHexFilesInBothTabs() throws Exception {
		Path hexFile = tempDir.resolve("imza.txt");
		// formatHex writes lower-case hex with no separators, so this file goes through
		// ECertUtil's hex fallback.
		Files.writeString(hexFile, HexFormat.of().formatHex(Files.readAllBytes(derFile().toPath())));

		for (String path : new String[] { derFile().getPath(), hexFile.toString() }) {
			ECertViewerDialog dialog = new ECertViewerDialog((Frame) null, path);
			ECertInfoTabPane tabs = find(dialog.getContentPane(), ECertInfoTabPane.class);
			assertEquals(2, tabs.getTabCount());
			assertEquals("Genel", tabs.getTitleAt(0));
			assertEquals("Ayrıntılar", tabs.getTitleAt(1));

			String general = labels((Container) tabs.getComponentAt(0));
			assertTrue(general.contains("Ahmet Yılmaz"), general);
			assertTrue(general.contains("Örnek Nitelikli Sertifika Hizmet Sağlayıcısı"), general);
			assertTrue(general.contains("<li>İnkar edilemezlik</li>"), general);
			assertTrue(general.contains("Nitelikli sertifika\n"), general);

			JTable table = find((Container) tabs.getComponentAt(1), JTable.class);
			// "Konu" is the subject row.
			assertTrue(rows(table).get("Konu").contains("SERIALNUMBER=1234567890"));
			// Row 4 is the subject, after version, serial number, signature algorithm and issuer;
			// selecting it fills the text area through the selection listener.
			table.setRowSelectionInterval(4, 4);
			assertTrue(find((Container) tabs.getComponentAt(1), JTextArea.class).getText().contains("CN=Ahmet Yılmaz"));
			dialog.dispose();
		}
	}

	@Test
	void showsEachExtensionReadably() throws Exception {
		Map<String, String> rows = rows(find(new ECertDetailViewPanel(ECertUtil.loadX509Certificate(
				Files.readAllBytes(derFile().toPath()))), JTable.class));

		assertEquals("İnkar edilemezlik", rows.get("Anahtar kullanımı"));
		assertTrue(rows.get("Sertifika ilkeleri").contains("İlke tanımlayıcısı=2.16.792.1.2.1.1.5.7.1.9"));
		assertTrue(rows.get("Sertifika ilkeleri").contains("Sertifika uygulama esasları (CPS)"));
		assertTrue(rows.get("Sertifika ilkeleri").contains("http://depo.ornek.com.tr/ilke"));
		assertEquals("1) http://depo.ornek.com.tr/sil.crl\n", rows.get("SİL dağıtım noktaları"));
		assertEquals("RFC822Name: ahmet@ornek.com.tr\n", rows.get("Konu alternatif adı"));
		assertEquals("RFC822Name: ca@ornek.com.tr\n", rows.get("Veren alternatif adı"));
		// The pattern matches exactly 20 upper-case hex bytes separated by spaces and ending with
		// a newline.
		assertTrue(rows.get("Konu anahtar tanımlayıcısı").matches("([0-9A-F]{2} ){19}[0-9A-F]{2}\n"));
		assertEquals("[1]0.4.0.1862.1.1\n[2]0.4.0.1862.1.4\n", rows.get("Nitelikli sertifika beyanları"));
		// An extension without its own class is listed by its OID as the field name.
		assertTrue(rows.containsKey("2.5.29.35"));
	}

	@Test
	void showsUserNoticesAndDistributionPointsWithoutAFullName() throws Exception {
		Map<String, String> rows = rows(find(new ECertDetailViewPanel(ECertUtil.loadX509Certificate(
				Files.readAllBytes(Path.of("src/test/resources/ilke_bildirim.cer")))), JTable.class));

		// Checks that policy qualifiers show the notice text, and that distribution points given
		// as relative names are numbered with no space after ")".
		assertTrue(rows.get("Sertifika ilkeleri").contains("Niteleyici:\n              Örnek bildirim metni\n"), rows.get("Sertifika ilkeleri"));
		assertTrue(rows.get("Sertifika ilkeleri").contains("Niteleyici:\n              Nitelikli imza bildirimi\n"), rows.get("Sertifika ilkeleri"));
		assertEquals("1)CN=SIL1\n2)CN=Ornek SIL Yayincisi\n", rows.get("SİL dağıtım noktaları"));
	}

	@Test
	void generalTabCutsNoLabelInTheDialogsSize() throws Exception {
		Locale locale = Locale.getDefault();
		// The default locale is changed for the dialog and restored in finally so other tests keep
		// theirs.
		Locale.setDefault(Locale.US);
		try {
			for (String name : new String[] { "imza.cer", "bes_kullanim.cer" }) {
				ECertViewerDialog dialog = new ECertViewerDialog((Frame) null,
						Files.readAllBytes(Path.of("src/test/resources", name)));
				dialog.setSize(450, 500);
				// validate lays out the dialog so each label has a real size to compare with its
				// preferred size.
				dialog.validate();
				Container general = (Container) find(dialog.getContentPane(), ECertInfoTabPane.class).getComponentAt(0);
				for (Component c : general.getComponents()) {
					// Assumes every child of the General tab is a JLabel.
					String text = ((JLabel) c).getText();
					assertTrue(c.getHeight() >= c.getPreferredSize().height, text);
					assertTrue(c.getWidth() >= c.getPreferredSize().width, text);
				}
				dialog.dispose();
			}
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	void fileThatIsNotACertificateIsRefused() throws Exception {
		Path notCert = tempDir.resolve("not.cer");
		Files.writeString(notCert, "bu bir sertifika değil");
		// Plain text that is neither a certificate nor valid hex must end in
		// CertificateParsingException.
		assertThrows(CertificateParsingException.class, () -> ECertViewerDialog.showCertificate(notCert.toString()));
	}
}
