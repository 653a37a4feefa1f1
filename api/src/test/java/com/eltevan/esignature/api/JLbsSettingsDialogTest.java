/*
 * Tests JLbsSettingsDialog on the event thread. One test checks that OK refuses to save while a
 * required setting is missing; the other checks that credentials are stored encrypted and read
 * back, whichever way the settings are given. Buttons are clicked, and the message each shows is
 * captured and answered, through SignDialogRunner's helpers, which search windows for a showing
 * JOptionPane.
 */
package com.eltevan.esignature.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eltevan.data.crypto.DBFieldCrypto;
import com.eltevan.data.crypto.IFieldCrypto;

class JLbsSettingsDialogTest {

	/**
	 * Trailing comma, so that further entries can be appended directly.
	 */
	static final String FILES = "INPUT_FILE=girdi.xml,OUTPUT_FILE=cikti.xml,";

	@TempDir
	Path dir;

	ResourceBundle res = ResourceBundle.getBundle("com/eltevan/esignature/resources/ResBundle", new Locale("tr", "TR"));
	IFieldCrypto crypto = DBFieldCrypto.getDefaultFieldCrypto();

	/**
	 * Parses "key=value,key=value" text; empty entries from "" or a trailing comma are skipped,
	 * and split with limit 2 keeps any '=' inside a value.
	 */
	static Properties properties(String entries) {
		Properties properties = new Properties();
		for (String entry : entries.split(","))
			if (!entry.isEmpty())
				properties.setProperty(entry.split("=")[0], entry.split("=", 2)[1]);
		return properties;
	}

	JLbsSettingsDialog dialog(Properties props, File file, boolean settingGiven) throws Exception {
		JLbsSettingsDialog[] dialog = new JLbsSettingsDialog[1];
		// Built on the event thread; the array carries the dialog out of the lambda.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new JLbsSettingsDialog(res, props, file.getPath(), crypto, new Properties(), settingGiven));
		return dialog[0];
	}

	static String text(JLbsSettingsDialog dialog, String field) throws Exception {
		// Reads a private field by name, so renaming the field in the dialog breaks the tests.
		Field f = JLbsSettingsDialog.class.getDeclaredField(field);
		f.setAccessible(true);
		return ((JTextComponent) f.get(dialog)).getText();
	}

	@Test
	void okChecksTheRequiredFieldsBeforeSaving() throws Exception {
		File file = dir.resolve("ayarlar.properties").toFile();
		// Each case pairs settings with the resource key of the message OK must show. The first
		// two lack required fields; the last three switch on timestamp, proxy or HSM use and leave
		// that option's own fields empty.
		String[][] cases = { { "", "1226" }, { FILES, "1210" }, { FILES + "MODULE_NAME=akisp11.dll,TIME_STAMP_SUPPORT=true", "1223" },
				{ FILES + "MODULE_NAME=akisp11.dll,USE_PROXY=true", "1217" }, { FILES + "MODULE_NAME=akisp11.dll,USE_HSM=true", "1236" } };
		for (String[] c : cases) {
			JLbsSettingsDialog dialog = dialog(properties(c[0]), file, true);
			assertEquals(res.getString(c[1]), SignDialogRunner.clickForMessage(SignDialogRunner.button(dialog, "Tamam")), c[0]);
			// A refused OK must not write the settings file.
			assertFalse(file.exists());
			// Cancel shows no message and marks the dialog canceled, so the next case starts from
			// a new dialog.
			assertNull(SignDialogRunner.clickForMessage(SignDialogRunner.button(dialog, "İptal")));
			assertTrue(dialog.isCanceled());
		}
	}

	@Test
	void credentialsAreSavedEncryptedAndReadBackOnBothPaths() throws Exception {
		for (boolean settingGiven : new boolean[] { true, false }) {
			// The static flag must match the dialog's path; it is set back to false at the end.
			Signer.ms_IsSettingGiven = settingGiven;
			File file = dir.resolve("ayarlar-" + settingGiven + ".properties").toFile();
			Properties props = properties(FILES + "MODULE_NAME=akisp11.dll");
			// Stored encrypted, as a saved file holds them; the dialog must show the decrypted
			// text.
			props.setProperty("TIME_STAMP_USER", (String) crypto.encrypt(String.class, "zd-kullanıcı"));
			props.setProperty("PROXY_PASS", (String) crypto.encrypt(String.class, "vekil-parola"));
			JLbsSettingsDialog dialog = dialog(props, file, settingGiven);
			assertEquals("zd-kullanıcı", text(dialog, "tsUserField"));
			assertEquals("vekil-parola", text(dialog, "proxyPassField"));

			assertNull(SignDialogRunner.clickForMessage(SignDialogRunner.button(dialog, "Tamam")));
			// The saved file is read back with the reader that suits its path.
			Properties saved = settingGiven ? SignerTest.read(file) : new Properties();
			if (!settingGiven)
				try (FileInputStream in = new FileInputStream(file)) {
					saved.load(in);
				}
			// The saved value differs from the plain text, so it was stored encrypted.
			assertNotEquals("zd-kullanıcı", saved.getProperty("TIME_STAMP_USER"));
			assertEquals("zd-kullanıcı", Utility.getEncrypted(saved.getProperty("TIME_STAMP_USER"), crypto, settingGiven));
			// The PIN was never entered, so it reads back as empty.
			assertEquals("", Utility.getEncrypted(saved.getProperty("TOKEN_PIN"), crypto, settingGiven));
			// Reopening from the saved values checks the full round trip.
			JLbsSettingsDialog reopened = dialog(saved, file, settingGiven);
			assertEquals("zd-kullanıcı", text(reopened, "tsUserField"));
			assertEquals("vekil-parola", text(reopened, "proxyPassField"));
			reopened.dispose();
		}
		Signer.ms_IsSettingGiven = false;
	}
}
