/*
 * Report preset that fills a template from an XML file and, by default, writes a PDF and sends it
 * to a printer through a print dialog, with HTML output off. Each constructor runs init first and
 * then applies its own arguments through the inherited setters, so given names replace the
 * defaults and receive the base-directory prefix.
 */
package br.com.solvavo.report;

/****************************************************************************
 Classe herdada para impressão do documento NFS-e
****************************************************************************/
public final class XmlNfse extends XmlReport {
	
	public XmlNfse() {
		init();
	}
	
	public XmlNfse (String xfn ){
		init();
		setXmlFileName(xfn);
	}

	public XmlNfse (String xfn, String rpath ){
		init();
		setXmlFileName(xfn);
		setRecordPath(rpath);
	}

	public XmlNfse (String ofn, String xfn, String rpath ){
		init();
		setOutFileName(ofn);
		setXmlFileName(xfn);
		setRecordPath(rpath);
	}

	public XmlNfse (String rfn, String ofn, String xfn, String rpath ){
		init();
		setReportFileName(rfn);
		setOutFileName(ofn);
		setXmlFileName(xfn);
		setRecordPath(rpath);
	}

	private void init() {
		setPathFileName("");
		setReportFileName("nfs_e/relat/repnfse.jas");
		setOutFileName("nfs_e/pdf/repnfse.pdf");
		setXmlFileName("temp/lotenfse.xml");
		setRecordPath("/ConsultarLoteRpsResposta/ListaNfse/CompNfse/Nfse");
		setSaidaHtml(false);
		setSaidaPdf(true);
		setSaidaImp(true);
		setDialogImp(true);
	}

}
