/*
 * End-to-end tests of signing through SignDialog and EnvelopedSigner. sign writes two input files
 * and runs SignDialogRunner in a child JVM against a stub card directory; the test then checks the
 * signed outputs with the JDK's XML signature API, the embedded timestamp, the System.result file
 * and the messages the runner printed. The timer tests build the dialog in process and drive
 * SignDialogTimer or the close paths directly.
 */
package com.eltevan.esignature.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.Timer;

import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xml.security.c14n.Canonicalizer;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import stubs.tsa.TimestampServer;

class SignDialogTest {

	/**
	 * Stub cards, resolved against the working directory and passed to the child JVM as
	 * esya.cards.dir.
	 */
	static final File CARDS = new File("../stubs/cards").getAbsoluteFile();

	@TempDir
	Path dir;

	File[] inputs() throws Exception {
		File[] inputs = { dir.resolve("defter1.xml").toFile(), dir.resolve("defter2.xml").toFile() };
		// The first input has an XML declaration and a default namespace, the second a comment, so
		// canonicalization and the comment-free whole-document reference are both exercised.
		Files.writeString(inputs[0].toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<defter xmlns=\"urn:defter\"><kayit tutar=\"10\">Kasa</kayit>\n</defter>");
		Files.writeString(inputs[1].toPath(), "<defter><!-- not --><kayit>Banka</kayit></defter>");
		return inputs;
	}

	File[] outputs() {
		return new File[] { dir.resolve("defter1-imzali.xml").toFile(), dir.resolve("defter2-imzali.xml").toFile() };
	}

	/** Signs the two inputs through SignDialogRunner in a child JVM; returns what it printed. */
	String sign(String pin, String vkn, String tsUrl) throws Exception {
		return sign(CARDS, pin, vkn, tsUrl);
	}

	String sign(File cards, String pin, String vkn, String tsUrl) throws Exception {
		File[] in = inputs(), out = outputs();
		// Arguments in the order SignDialogRunner.main reads them: PIN, tax number, timestamp URL
		// or "-", role, then inputs and outputs joined with '#'.
		return SignerTest.runChild(dir.toFile(), List.of("-Desya.cards.dir=" + cards), SignDialogRunner.class.getName(), pin, vkn, tsUrl,
				"Mali Müşavir", in[0] + "#" + in[1], out[0] + "#" + out[1]);
	}

	Properties result() throws Exception {
		File file = dir.resolve("System.result").toFile();
		// Null when no result was written, as when signing stops at an empty PIN.
		return file.exists() ? SignerTest.read(file) : null;
	}

	static X509Certificate cardCertificate() throws Exception {
		KeyStore card = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(new File(CARDS, "SanalKart.p12"))) {
			// Only the certificate under alias imza is needed, so the store is loaded without a
			// password.
			card.load(in, null);
		}
		return (X509Certificate) card.getCertificate("imza");
	}

	/** Checks with the JDK's XML signature API that the file's signature and both references are valid. */
	static Document validate(File file) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(file);
		Element signatureElement = (Element) doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
		// The signature must be the document element's last child.
		assertEquals(doc.getDocumentElement().getLastChild(), signatureElement);
		DOMValidateContext context = new DOMValidateContext(cardCertificate().getPublicKey(), signatureElement);
		// The parser knows no schema, so the Id of SignedProperties is registered by hand for
		// "#SignedProperties-1" to resolve.
		context.setIdAttributeNS((Element) doc.getElementsByTagNameNS(EnvelopedSigner.XADES, "SignedProperties").item(0), null, "Id");
		XMLSignature signature = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(context);
		assertEquals(2, signature.getSignedInfo().getReferences().size());
		// Each reference is checked on its own so that a failure names its URI before the overall
		// check.
		for (Object reference : signature.getSignedInfo().getReferences())
			assertTrue(((Reference) reference).validate(context), ((Reference) reference).getURI());
		assertTrue(signature.validate(context));
		assertEquals("Mali Müşavir", doc.getElementsByTagNameNS(EnvelopedSigner.XADES, "ClaimedRole").item(0).getTextContent());
		return doc;
	}

	@Test
	void signsEachInputIntoItsOutput() throws Exception {
		String output = sign("123456", "1234567890", "-");
		for (File out : outputs()) {
			assertTrue(out.exists(), output);
			// Without a timestamp URL no SignatureTimeStamp is added.
			assertEquals(0, validate(out).getElementsByTagNameNS(EnvelopedSigner.XADES, "SignatureTimeStamp").getLength());
		}
		// The second input's content is still present in its signed output.
		assertTrue(Files.readString(outputs()[1].toPath()).contains("<kayit>Banka</kayit>"));
		assertEquals("true", result().getProperty("SYSTEM_RESULT"));
	}

	@Test
	void timestampsTheSignatureValue() throws Exception {
		// Port 0 lets the stub timestamp server take a free port; it is stopped in finally.
		TimestampServer tsa = new TimestampServer(0);
		try {
			String output = sign("123456", "1234567890", tsa.getUrl());
			for (File out : outputs()) {
				assertTrue(out.exists(), output);
				Document doc = validate(out);
				String encapsulated = doc.getElementsByTagNameNS(EnvelopedSigner.XADES, "EncapsulatedTimeStamp").item(0).getTextContent();
				TimeStampToken token = new TimeStampToken(new CMSSignedData(Base64.getDecoder().decode(encapsulated)));
				// The token must verify against the stub server's certificate.
				token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsa.getCertificate()));

				org.apache.xml.security.Init.init();
				ByteArrayOutputStream signatureValue = new ByteArrayOutputStream();
				Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS)
						.canonicalizeSubtree(doc.getElementsByTagNameNS(XMLSignature.XMLNS, "SignatureValue").item(0), signatureValue);
				// The imprint must equal the SHA-256 of the canonical SignatureValue, proving the
				// timestamp covers the signature value.
				assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signatureValue.toByteArray()),
						token.getTimeStampInfo().getMessageImprintDigest());
			}
		} finally {
			tsa.stop();
		}
	}

	@Test
	void certificateNearItsEndWarnsThenSignsWithTheTimerStopped() throws Exception {
		File cards = dir.resolve("kartlar").toFile();
		cards.mkdirs();
		// A 30-day key pair, under two months from expiry, whose SERIALNUMBER matches the tax
		// number passed to sign. With certificate protection set to NONE, the certificate can be
		// read without a password.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
				"-J-Dkeystore.pkcs12.certProtectionAlgorithm=NONE", "-genkeypair", "-keystore", new File(cards, "Yakin.p12").getPath(),
				"-storetype", "PKCS12", "-storepass", "123456", "-alias", "imza", "-keyalg", "RSA", "-validity", "30",
				"-dname", "CN=Ahmet Yılmaz, SERIALNUMBER=1234567890", "-ext", "KU=nonRepudiation").inheritIO().start();
		assertEquals(0, keytool.waitFor());

		String output = sign(cards, "123456", "1234567890", "-");
		// The expiry warning is answered with yes and signing carries on.
		assertTrue(output.contains("MESSAGE: Kullandığınız e-sertifikanın geçerlilik süresinin dolmasına 2 aydan az süre kalmıştır!"), output);
		assertTrue(outputs()[1].exists(), output);
		// The runner prints whether the dialog still holds a timer; false means signing cleared
		// it.
		assertTrue(output.contains("TIMER: false"), output);
	}

	@Test
	void emptyPinSignsNothing() throws Exception {
		String output = sign("", "1234567890", "-");
		// The runner exits on this message, so nothing is written and no result file appears.
		assertTrue(output.contains("MESSAGE: Pin Girilmedi! "), output);
		assertFalse(outputs()[0].exists());
		assertNull(result());
	}

	@Test
	void wrongPinOrTaxNumberEndsWithFailure() throws Exception {
		// A wrong PIN; the second call then passes a tax number that does not match the
		// certificate, and each call overwrites the result file.
		sign("000000", "1234567890", "-");
		assertEquals("false", result().getProperty("SYSTEM_RESULT"));
		assertEquals("PIN hatalı", result().getProperty("SYSTEM_MESSAGE"));

		sign("123456", "1111111111", "-");
		assertEquals("false", result().getProperty("SYSTEM_RESULT"));
		assertEquals("Kullandığınız e-sertifikadaki vergi kimlik no ile e-defter tutarsız!", result().getProperty("SYSTEM_MESSAGE"));
		assertFalse(outputs()[0].exists());
	}

	@Test
	void timerClearsThePinAfterSixtyTicks() throws Exception {
		// Set directly because these tests build the dialog in this JVM.
		System.setProperty("esya.cards.dir", CARDS.getPath());
		SignDialog[] dialog = new SignDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new SignDialog(SignDialog.PROCESS_TYPE_SIGN, new String[0], new String[0], null, "", ""));
		// The dialog's own timer is stopped so that only the manual runs below tick.
		dialog[0].stopTimer();
		JPasswordField pin = SignDialogRunner.find(dialog[0], JPasswordField.class);
		pin.setText("123456");
		SignDialogTimer timer = new SignDialogTimer(null, dialog[0]);
		for (int tick = 0; tick < 60; tick++)
			timer.run();
		// Sixty ticks leave the PIN alone; the sixty-first clears it.
		assertEquals("123456", new String(pin.getPassword()));
		timer.run();
		assertEquals("", new String(pin.getPassword()));
		dialog[0].dispose();
	}

	@Test
	void cancelAndClosingStopTheTimer() throws Exception {
		System.setProperty("esya.cards.dir", CARDS.getPath());
		for (boolean cancel : new boolean[] { true, false }) {
			SignDialog[] dialog = new SignDialog[1];
			SwingUtilities.invokeAndWait(() -> dialog[0] = new SignDialog(SignDialog.PROCESS_TYPE_SIGN, new String[0], new String[0], null, "", ""));
			// Kept before closing so the timer can still be checked afterwards.
			Timer timer = dialog[0].timer;
			// Covers both the Cancel button and a window-closing event.
			SwingUtilities.invokeAndWait(cancel ? SignDialogRunner.button(dialog[0], "İptal")::doClick
					: () -> dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING)));
			assertTrue(dialog[0].isCanceled());
			// java.util.Timer rejects new tasks once cancelled, so this proves that closing
			// cancelled the timer.
			assertThrows(IllegalStateException.class, () -> timer.schedule(new SignDialogTimer(), 1000));
			dialog[0].dispose();
		}
	}
}
