/*
 * Report preset that reads records under /TRCT from an XML file, fills a template, writes a PDF
 * and prints four copies through a print dialog, with HTML output off. Each constructor calls init
 * before its own setters, so arguments override these defaults and receive the base-directory
 * prefix.
 */
package br.com.solvavo.report;

/*************************************************************************************+
 Classe herdada para impressão do documento TRCT
**************************************************************************************/
public final class XmlTRCT extends XmlReport {
	
	public XmlTRCT() {
		init();
	}
	
	public XmlTRCT (String xfn ){
		init();
		setXmlFileName(xfn);
	}

	public XmlTRCT (String xfn, String rpath ){
		init();
		setXmlFileName(xfn);
		setRecordPath(rpath);
	}

	public XmlTRCT (String ofn, String xfn, String rpath ){
		init();
		setOutFileName(ofn);
		setXmlFileName(xfn);
		setRecordPath(rpath);
	}

	public XmlTRCT (String rfn, String ofn, String xfn, String rpath ){
		init();
		setReportFileName(rfn);
		setOutFileName(ofn);
		setXmlFileName(xfn);
		setRecordPath(rpath);
	}

	private void init() {
		setPathFileName("");
		setReportFileName("relat/reptrct.jas");
		setOutFileName("trct/reptrct.pdf");
		setXmlFileName("temp/reptrct.xml");
		setRecordPath("/TRCT");
		setSaidaHtml(false);
		setSaidaPdf(true);
		setSaidaImp(true);
		setDialogImp(true);
		// Four copies are within the 1 to 98 range that setNCopias accepts; a value outside it
		// would leave the count at 1.
		setNCopias(4);
	}

}
