/*
 * Checks how Signer handles its security token, settings file, language and licence by starting it
 * in a child JVM and reading the System.result properties file it leaves behind. runChild starts
 * the process and settings writes the settings file. token builds the token the same way the host
 * does, and signer combines these steps and returns the parsed result. Each test follows the same
 * order: write settings, make a fresh token, run, then read and delete the result file. Deleting
 * the file keeps a later run in the same test from reading an earlier outcome.
 */
package com.eltevan.esignature.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.eltevan.data.crypto.DBFieldCrypto;
import com.eltevan.data.crypto.PortCrypto;

/**
 * Signer.main ends with System.exit, so it runs in a child JVM; its outcome is read from System.result.
 */
class SignerTest {

	/**
	 * Tokens built by token(Date) start with this phrase, followed by the formatted time.
	 */
	static final String PHRASE = "SECURITY-PHRASE-PLACEHOLDER";

	/**
	 * The temp folder holds the settings file, the licence folder and the child's working folder
	 * "cwd".
	 */
	@TempDir
	Path dir;

	/** Runs a main class in a child JVM in the folder; returns what it printed. */
	static String runChild(File cwd, List<String> jvmOptions, String mainClass, String... args) throws Exception {
		// The exports open the JDK-internal X.509, DER and PKCS#11 wrapper packages the code uses,
		// and the child gets the same class path as the test JVM.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"--add-exports", "java.base/sun.security.x509=ALL-UNNAMED", "--add-exports", "java.base/sun.security.util=ALL-UNNAMED",
				"--add-exports", "jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED",
				"-cp", System.getProperty("java.class.path")));
		// Extra JVM options go after the defaults and before the main class, so they still count
		// as JVM options and not as program arguments.
		command.addAll(jvmOptions);
		command.add(mainClass);
		command.addAll(Arrays.asList(args));
		// Standard error is merged into this file, so anything printed to either stream comes back
		// as one string for assertion messages.
		File output = File.createTempFile("child", ".log");
		Process process = new ProcessBuilder(command).directory(cwd).redirectErrorStream(true).redirectOutput(output).start();
		// The wait is capped at 60 seconds and a hung child is killed, so a test cannot block
		// forever; the output it wrote so far is still returned.
		if (!process.waitFor(60, TimeUnit.SECONDS))
			process.destroyForcibly().waitFor();
		return Files.readString(output.toPath(), StandardCharsets.UTF_8);
	}

	/** A token as the host makes it: a flag character, then the phrase and the time, encrypted. */
	static String token(String plain) throws Exception {
		// The lock on PortCrypto.class makes sure no other caller sees the flag in the wrong state
		// while encrypting.
		synchronized (PortCrypto.class) {
			// The flag is on only for this one encrypt call, and finally turns it off again even
			// if encrypt throws.
			PortCrypto.ENC_BUFFER_FIX = true;
			try {
				return (String) DBFieldCrypto.getDefaultFieldCrypto().encrypt(String.class, plain);
			} finally {
				PortCrypto.ENC_BUFFER_FIX = false;
			}
		}
	}

	/**
	 * The time is written as "dd-MM-yyyy HH:mm:ss" right after the phrase, with no separator
	 * between them.
	 */
	static String token(Date date) throws Exception {
		return token(PHRASE + new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(date));
	}

	/**
	 * Uses the same ISO-8859-9 charset as settings(), so Turkish letters in messages and values
	 * survive the round trip.
	 */
	static Properties read(File file) throws Exception {
		Properties properties = new Properties();
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), "ISO-8859-9")) {
			properties.load(in);
		}
		return properties;
	}

	/** Complete settings for a run that isn't silent, with the given changes ("KEY=value", "-KEY" to leave it out). */
	File settings(String... changes) throws Exception {
		// The defaults give a complete non-silent setup; each test changes only the keys it is
		// about.
		Properties settings = new Properties();
		for (String entry : ("LANGUAGE=tr,SILENT=false,SIGNATURE_TYPE=enveloped,CERTIFICATE_TYPE=nes,TIME_STAMP_SUPPORT=false,"
				+ "ARCHIVE_SUPPORT=false,MODULE_NAME=akisp11.dll,INPUT_FILE=in.xml,OUTPUT_FILE=out.xml,USE_PROXY=false,"
				+ "CRL_ONLY=false,USE_HSM=false,VKN_NO=1234567890").split(","))
			settings.setProperty(entry.split("=")[0], entry.split("=", 2)[1]);
		// Splitting with limit 2 keeps the value whole. "MODULE_NAME=" splits to ["MODULE_NAME",
		// ""], giving an empty value rather than dropping the key, and "-INPUT_FILE" removes that
		// key.
		for (String change : changes)
			if (change.startsWith("-"))
				settings.remove(change.substring(1));
			else
				settings.setProperty(change.split("=")[0], change.split("=", 2)[1]);
		// Every call writes to the same settings.properties file and replaces the previous one.
		File file = dir.resolve("settings.properties").toFile();
		try (Writer out = new OutputStreamWriter(new FileOutputStream(file), "ISO-8859-9")) {
			settings.store(out, null);
		}
		return file;
	}

	/** Runs Signer with the args in the temp folder under the locale; returns its System.result. */
	Properties signer(String language, File settings, String... args) throws Exception {
		// The child runs in its own "cwd" subfolder, so files it writes relative to its working
		// folder stay apart from the settings file.
		File cwd = dir.resolve("cwd").toFile();
		cwd.mkdirs();
		// The country is the language in upper case, so "tr" gives the tr_TR locale.
		String output = runChild(cwd, List.of("-Duser.language=" + language, "-Duser.country=" + language.toUpperCase()),
				Signer.class.getName(), args);
		// Signer writes System.result next to the settings file, or in its working folder when no
		// settings path was passed.
		File result = new File(settings == null ? cwd : settings.getParentFile(), "System.result");
		// Returning null means the child wrote no result at all.
		if (!result.exists())
			return null;
		Properties properties = read(result);
		// The child's output is the failure message, so a failed delete shows what the child
		// printed.
		assertTrue(result.delete(), output);
		return properties;
	}

	static void assertFailure(String message, Properties result) {
		assertEquals("false", result.getProperty("SYSTEM_RESULT"));
		assertEquals(message, result.getProperty("SYSTEM_MESSAGE"));
	}

	@Test
	void securityTokenChecks() throws Exception {
		// Four token failures, all without a settings argument: no argument, a short string, a
		// token whose text lacks the phrase, and a token made 120 seconds ago, which counts as
		// expired.
		assertFailure("Güvenlik anahtarı verilmedi.", signer("tr", null));
		assertFailure("Güvenlik anahtarı geçersiz.", signer("tr", null, "kısa"));
		assertFailure("Güvenlik anahtarı doğrulanamadı.", signer("tr", null, token("bu metin güvenlik cümlesini içermez, yeterince uzun")));
		assertFailure("Güvenlik anahtarının süresi dolmuş.", signer("tr", null, token(new Date(System.currentTimeMillis() - 120_000))));
	}

	@Test
	void silentRunWithMissingKeysEnds() throws Exception {
		// Silent mode with INPUT_FILE removed must stop with the missing-settings message.
		File settings = settings("SILENT=true", "-INPUT_FILE");
		assertFailure("Sessiz çalışma için ayar dosyasında gerekli ayarlar eksik.", signer("tr", settings, token(new Date()), settings.getPath()));
	}

	@Test
	void emptySettingsArgumentReadsDefaultSettingsFromTheClasspath() throws Exception {
		File cwd = dir.resolve("cwd").toFile();
		cwd.mkdirs();
		// The settings file with an empty MODULE_NAME becomes Default.properties in the working
		// folder; the module error then proves this file was the one read.
		assertTrue(settings("MODULE_NAME=").renameTo(new File(cwd, "Default.properties")));
		// The later -cp puts cwd in front of the test class path so Default.properties can be
		// found as a class path resource, and "" is passed as the settings argument.
		String output = runChild(cwd, List.of("-cp", cwd + File.pathSeparator + System.getProperty("java.class.path")),
				Signer.class.getName(), token(new Date()), "");
		File result = new File(cwd, "System.result");
		assertTrue(result.exists(), output);
		assertFailure("Kart modülü (MODULE_NAME) belirtilmemiş.", read(result));
	}

	@Test
	void languageSettingChoosesTheTextsWhateverTheLocale() throws Exception {
		// The run uses the tr locale with LANGUAGE=en and then the en locale with LANGUAGE=tr; the
		// message language follows the setting each time.
		File settings = settings("LANGUAGE=en", "MODULE_NAME=");
		assertFailure("No card module (MODULE_NAME) is given.", signer("tr", settings, token(new Date()), settings.getPath()));
		settings = settings("LANGUAGE=tr", "MODULE_NAME=");
		assertFailure("Kart modülü (MODULE_NAME) belirtilmemiş.", signer("en", settings, token(new Date()), settings.getPath()));
	}

	@Test
	void licenceIsCheckedBeforeSigning() throws Exception {
		File settings = settings();
		File resources = dir.resolve("kaynak").toFile();
		resources.mkdirs();
		File licence = new File(resources, "lisans.xml");

		// With no lisans.xml in the resource folder, the failure message begins with that file's
		// path.
		Properties result = signer("tr", settings, token(new Date()), settings.getPath(), resources.getPath());
		assertEquals("false", result.getProperty("SYSTEM_RESULT"));
		assertTrue(result.getProperty("SYSTEM_MESSAGE").startsWith(licence.getPath()), result.toString());

		// A licence file that exists but holds no valid licence gives a message starting with
		// "Lisans doğrulanamadı".
		Files.writeString(licence.toPath(), "<lisans/>");
		result = signer("tr", settings, token(new Date()), settings.getPath(), resources.getPath());
		assertEquals("false", result.getProperty("SYSTEM_RESULT"));
		assertTrue(result.getProperty("SYSTEM_MESSAGE").startsWith("Lisans doğrulanamadı"), result.toString());

		// With VERIFY_ONLY=true the run must leave no System.result file, so signer returns null.
		settings = settings("VERIFY_ONLY=true");
		assertEquals(null, signer("tr", settings, token(new Date()), settings.getPath(), resources.getPath()));
		assertFalse(new File(settings.getParentFile(), "System.result").exists());
	}
}
