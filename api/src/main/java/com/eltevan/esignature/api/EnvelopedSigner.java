/*
 * Builds an enveloped XAdES signature by hand with DOM for each input file. It digests the
 * canonical document, appends a ds:Signature tree to the root, digests the SignedProperties, has
 * the card's BaseSigner sign the canonical SignedInfo, and can add an RFC 3161 timestamp of the
 * canonical SignatureValue. The order is fixed: each digest is taken once its subtree is final,
 * SignedInfo is signed only after both of its DigestValues exist, and the timestamp needs the
 * filled SignatureValue. Elements are appended in call order, which sets their order in the
 * output. After every file is written, Signer.finishAll reports success.
 */
package com.eltevan.esignature.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Properties;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.c14n.Canonicalizer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import tr.gov.norverix.bilgem.esya.certviewer.ECertUtil;
import tr.gov.norverix.uekae.esya.api.asn.x509.ECertificate;
import tr.gov.norverix.uekae.esya.api.common.crypto.BaseSigner;
import tr.gov.norverix.uekae.esya.api.crypto.alg.DigestAlg;
import tr.gov.norverix.uekae.esya.api.xmlsignature.config.TimestampConfig;

/**
 * Signs XML files with an enveloped XAdES signature made through the card's signer.
 */
public class EnvelopedSigner {

	public static final String XADES = "http://uri.etsi.org/01903/v1.3.2#";

	private EnvelopedSigner() {
	}

	/**
	 * Writes each input file, with its signature as the last child of the document element, to the
	 * output file at the same index; then writes the success result.
	 */
	public static void createEnveloped(DlgProgress dlgProgress, ECertificate eCert, BaseSigner signer, String[] inputFiles,
			String[] outputFiles, TimestampConfig tsConfig, String signerRole) throws Exception {
		// Santuario must be initialised before Canonicalizer.getInstance is used.
		org.apache.xml.security.Init.init();
		// Converts the ESYA certificate to a JCA one through its DER encoding, for the KeyInfo,
		// CertDigest and IssuerSerial values.
		X509Certificate cert = ECertUtil.loadX509Certificate(eCert.getEncoded());
		for (int i = 0; i < inputFiles.length; i++) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Namespace awareness keeps the input's namespaces in the canonical bytes that are
			// digested and in the written file.
			factory.setNamespaceAware(true);
			Document doc = factory.newDocumentBuilder().parse(new File(inputFiles[i]));
			// digested before the signature is added: what the enveloped-signature transform leaves
			String documentDigest = digest(DigestAlg.SHA256, canonicalize(doc));

			Element signature = element(doc.getDocumentElement(), XMLSignature.XMLNS, "ds:Signature", null);
			// createElementNS adds no namespace attribute, so the ds prefix is declared
			// explicitly. The canonical SignedInfo computed here then carries the same declaration
			// that a verifier sees after parsing the written file.
			signature.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:ds", XMLSignature.XMLNS);
			// Target of the QualifyingProperties element's Target attribute.
			signature.setAttribute("Id", "Signature-1");
			Element signedInfo = element(signature, XMLSignature.XMLNS, "ds:SignedInfo", null);
			// Inclusive C14N without comments, the same algorithm that canonicalize applies to
			// SignedInfo.
			element(signedInfo, XMLSignature.XMLNS, "ds:CanonicalizationMethod", null).setAttribute("Algorithm", CanonicalizationMethod.INCLUSIVE);
			// signer.sign must return an RSA signature with SHA-256 over the canonical SignedInfo
			// bytes it is given.
			element(signedInfo, XMLSignature.XMLNS, "ds:SignatureMethod", null).setAttribute("Algorithm", SignatureMethod.RSA_SHA256);
			Element documentReference = element(signedInfo, XMLSignature.XMLNS, "ds:Reference", null);
			// An empty URI means the whole document without comments; that is why the document
			// digest uses the comment-omitting canonicalizer.
			documentReference.setAttribute("URI", "");
			Element transforms = element(documentReference, XMLSignature.XMLNS, "ds:Transforms", null);
			element(transforms, XMLSignature.XMLNS, "ds:Transform", null).setAttribute("Algorithm", Transform.ENVELOPED);
			digestElements(documentReference, documentDigest);
			Element propertiesReference = element(signedInfo, XMLSignature.XMLNS, "ds:Reference", null);
			propertiesReference.setAttribute("Type", "http://uri.etsi.org/01903#SignedProperties");
			propertiesReference.setAttribute("URI", "#SignedProperties-1");
			// Created empty here so that it follows SignedInfo and precedes KeyInfo and Object; it
			// is filled once SignedInfo is complete.
			Element signatureValue = element(signature, XMLSignature.XMLNS, "ds:SignatureValue", null);
			signatureValue.setAttribute("Id", "SignatureValue-1");
			Element x509Data = element(element(signature, XMLSignature.XMLNS, "ds:KeyInfo", null), XMLSignature.XMLNS, "ds:X509Data", null);
			element(x509Data, XMLSignature.XMLNS, "ds:X509Certificate", Base64.getEncoder().encodeToString(cert.getEncoded()));

			// The xades namespace is declared on QualifyingProperties for the same reason as ds on
			// Signature.
			Element qualifyingProperties = element(element(signature, XMLSignature.XMLNS, "ds:Object", null), XADES, "xades:QualifyingProperties", null);
			qualifyingProperties.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xades", XADES);
			qualifyingProperties.setAttribute("Target", "#Signature-1");
			Element signedProperties = element(qualifyingProperties, XADES, "xades:SignedProperties", null);
			// Matches the second reference's URI; a verifier must register this attribute as an ID
			// before it can resolve the URI.
			signedProperties.setAttribute("Id", "SignedProperties-1");
			Element signedSignatureProperties = element(signedProperties, XADES, "xades:SignedSignatureProperties", null);
			// UTC signing time, cut to whole seconds so that the ISO text has no fraction.
			element(signedSignatureProperties, XADES, "xades:SigningTime", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
			Element certElement = element(element(signedSignatureProperties, XADES, "xades:SigningCertificate", null), XADES, "xades:Cert", null);
			// CertDigest binds the signature to the SHA-256 of the certificate's DER bytes.
			digestElements(element(certElement, XADES, "xades:CertDigest", null), digest(DigestAlg.SHA256, cert.getEncoded()));
			Element issuerSerial = element(certElement, XADES, "xades:IssuerSerial", null);
			element(issuerSerial, XMLSignature.XMLNS, "ds:X509IssuerName", cert.getIssuerX500Principal().getName());
			element(issuerSerial, XMLSignature.XMLNS, "ds:X509SerialNumber", cert.getSerialNumber().toString());
			// The role is optional: null or empty leaves out SignerRole altogether.
			if (signerRole != null && !signerRole.isEmpty()) {
				Element claimedRoles = element(element(signedSignatureProperties, XADES, "xades:SignerRole", null), XADES, "xades:ClaimedRoles", null);
				element(claimedRoles, XADES, "xades:ClaimedRole", signerRole);
			}
			// Taken after every SignedProperties child has been appended; anything added to that
			// subtree later would break this reference.
			digestElements(propertiesReference, digest(DigestAlg.SHA256, canonicalize(signedProperties)));

			// Both references now carry their digests, so the canonical SignedInfo is final and
			// can be signed.
			signatureValue.setTextContent(Base64.getEncoder().encodeToString(signer.sign(canonicalize(signedInfo))));

			// UnsignedProperties lie outside what was signed, so they can be added after signing
			// without changing any digest.
			if (tsConfig != null) {
				Element signatureTimeStamp = element(element(element(qualifyingProperties, XADES, "xades:UnsignedProperties", null), XADES,
						"xades:UnsignedSignatureProperties", null), XADES, "xades:SignatureTimeStamp", null);
				element(signatureTimeStamp, XMLSignature.XMLNS, "ds:CanonicalizationMethod", null).setAttribute("Algorithm", CanonicalizationMethod.INCLUSIVE);
				element(signatureTimeStamp, XADES, "xades:EncapsulatedTimeStamp",
						Base64.getEncoder().encodeToString(timestamp(tsConfig, canonicalize(signatureValue))));
			}

			// Serialised with the default transformer to the output at the same index; outputFiles
			// must be at least as long as inputFiles.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(new File(outputFiles[i])));
		}
		// Reached only when every file was written; an exception on any file skips it and
		// propagates.
		Signer.finishAll("İmzalama tamamlandı.", true, new Properties());
	}

	/**
	 * Appends in call order; null text adds no text node.
	 */
	private static Element element(Node parent, String namespace, String name, String text) {
		Element element = parent.getOwnerDocument().createElementNS(namespace, name);
		if (text != null)
			element.setTextContent(text);
		parent.appendChild(element);
		return element;
	}

	/**
	 * DigestMethod precedes DigestValue, the order the signature schema requires.
	 */
	private static void digestElements(Element parent, String digestValue) {
		element(parent, XMLSignature.XMLNS, "ds:DigestMethod", null).setAttribute("Algorithm", DigestMethod.SHA256);
		element(parent, XMLSignature.XMLNS, "ds:DigestValue", digestValue);
	}

	private static byte[] canonicalize(Node node) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS).canonicalizeSubtree(node, out);
		return out.toByteArray();
	}

	/**
	 * The digest algorithm's name must be one MessageDigest accepts; the result is base64 text for
	 * a DigestValue.
	 */
	private static String digest(DigestAlg digestAlg, byte[] data) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance(digestAlg.getName()).digest(data));
	}

	/**
	 * Asks the timestamp server for an RFC 3161 timestamp of the data and returns the token.
	 */
	private static byte[] timestamp(TimestampConfig tsConfig, byte[] data) throws Exception {
		// The message imprint's OID is SHA-512 when configured and SHA-256 otherwise.
		ASN1ObjectIdentifier digestOid = tsConfig.getDigestAlg() == DigestAlg.SHA512 ? NISTObjectIdentifiers.id_sha512 : NISTObjectIdentifiers.id_sha256;
		TimeStampRequestGenerator requestGenerator = new TimeStampRequestGenerator();
		// Asks the server to put its signing certificate into the token.
		requestGenerator.setCertReq(true);
		// The random 64-bit nonce and the imprint are checked against the response by validate.
		TimeStampRequest request = requestGenerator.generate(digestOid,
				MessageDigest.getInstance(tsConfig.getDigestAlg().getName()).digest(data), new BigInteger(64, new SecureRandom()));

		HttpURLConnection connection = (HttpURLConnection) tsConfig.getUrl().openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/timestamp-query");
		// Basic authentication is added only for a non-empty user; a null password is sent as
		// empty.
		if (tsConfig.getUser() != null && !tsConfig.getUser().isEmpty()) {
			String credentials = tsConfig.getUser() + ":" + (tsConfig.getPassword() == null ? "" : tsConfig.getPassword());
			connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
		}
		// The query is sent and its stream closed before the response is read.
		try (OutputStream out = connection.getOutputStream()) {
			out.write(request.getEncoded());
		}
		TimeStampResponse response;
		try (InputStream in = connection.getInputStream()) {
			response = new TimeStampResponse(in.readAllBytes());
		}
		// A rejected request passes validate without a token, so the null check below raises the
		// failure with the server's status text.
		response.validate(request);
		if (response.getTimeStampToken() == null)
			throw new Exception("Zaman damgası alınamadı: " + response.getStatusString());
		return response.getTimeStampToken().getEncoded();
	}
}
