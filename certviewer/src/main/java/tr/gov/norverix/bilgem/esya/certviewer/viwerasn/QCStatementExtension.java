/*
 * Parses the QC statements SEQUENCE into two parallel lists: each statement's OID, and its
 * optional value as DER bytes or null. toString prints them numbered from 1.
 */
package tr.gov.norverix.bilgem.esya.certviewer.viwerasn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import sun.security.util.DerInputStream;
import sun.security.util.DerValue;

import tr.gov.norverix.bilgem.esya.certviewer.EByteTools;

/**
 * The QC statements extension (1.3.6.1.5.5.7.1.3): a sequence of statements, each an OID with an
 * optional value.
 */
public class QCStatementExtension {

	boolean critical;
	List<String> statementIds = new ArrayList<String>();
	/**
	 * Has the same index as statementIds; an entry is null when the statement has no value.
	 */
	List<byte[]> statementInfos = new ArrayList<byte[]>();

	/**
	 * @param value the extension's value, the DER of the statements' sequence
	 */
	public QCStatementExtension(boolean critical, byte[] value) throws IOException {
		this.critical = critical;
		// Reads one SEQUENCE and returns its elements, one DerValue per statement; bad DER ends in
		// IOException.
		DerValue[] statements = new DerInputStream(value).getSequence(1);
		for (DerValue statement : statements) {
			DerInputStream data = statement.getData();
			statementIds.add(data.getOID().toString());
			// Bytes left after the OID mean the statement carries a value.
			statementInfos.add(data.available() > 0 ? data.getDerValue().toByteArray() : null);
		}
	}

	public List<String> getStatementIds() {
		// Returns the live list, so callers see and share the parsed contents.
		return statementIds;
	}

	public boolean isCritical() {
		return critical;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < statementIds.size(); i++) {
			// A statement with OID 0.4.0.1862.1.1 and no value prints as "[1]0.4.0.1862.1.1\n".
			sb.append("[" + (i + 1) + "]" + statementIds.get(i));
			if (statementInfos.get(i) != null)
				sb.append(" = " + EByteTools.toHexString(statementInfos.get(i), " "));
			sb.append("\n");
		}
		return sb.toString();
	}
}
