/*
 * Fills a JasperReports report from an XML file and sends the result to any mix of HTML file, PDF
 * file and printer. File names are stored as full paths: the setters add the shared base
 * directory, and setPathFileName swaps that prefix on names already stored. imprime reads every
 * setting at call time, fills the report once and reuses it for each enabled output in the order
 * HTML, PDF, print.
 */
package br.com.solvavo.report;

import java.awt.Desktop;
import java.io.File;
import java.util.HashMap;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.data.JRXmlDataSource;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;

public class XmlReport {

	/**
	 * Prefix that the setters add to file names, and the value the report receives under the
	 * pathLogo key.
	 */
	private String pathFileName = ""; // Diretorio da aplicação

	private String reportFileName = "_report.jas"; // Nome do arquivo do relatório (.jas)
	private String outFileName = "_report.pdf"; // Nome do arquivo de Saída
	private String xmlFileName = "_report.xml";  // Nome do arquivo Xml que contem os dados do relatório
	private String recordPath = "/";           // Caminho dentro do Xml que contem os dados do relatório a serem impressos
	
	/**
	 * Output switches read by imprime: HTML file, PDF file, printer, and whether the print dialog
	 * is shown.
	 */
	private Boolean saidaHtml = false;
	private Boolean saidaPdf  = true;
	private Boolean saidaImp  = true;
	private Boolean dialogImp = true;
	/**
	 * Copies per print job; setNCopias keeps it within 1 to 98.
	 */
	private int nCopias = 1;
	
	/**
	 * Instance constants for setOrientacao; portrait is the default.
	 */
	public final OrientationRequested RETRATO  = OrientationRequested.PORTRAIT;
	public final OrientationRequested PAISAGEM = OrientationRequested.LANDSCAPE;
	private OrientationRequested orientationrequested = RETRATO;
	/**
	 * Printer name to look for in imprime; empty means the system default printer.
	 */
	private String impressora = "";
	/**
	 * When true, the exported file is opened with the desktop's default application for its type.
	 */
	private Boolean mostraPdf = true;
	private Boolean mostraHtml = true;
	/**
	 * When true, XML and output names are stored exactly as given, without the base directory; the
	 * template name is still prefixed.
	 */
	private Boolean naopathfilenamexml = false;
	
	private String  versao  = "2.02 de 23-08-2012";
	
	public XmlReport() {
		
	}

	/**
	 * pathFileName is still empty here, so these constructors store names unchanged and, unlike
	 * the setters, ignore naopathfilenamexml.
	 */
	public XmlReport (String xfn ){
		xmlFileName = pathFileName + xfn;
	}

	public XmlReport (String xfn, String rpath ){
		xmlFileName = pathFileName + xfn;
		recordPath = rpath;
	}

	public XmlReport (String ofn, String xfn, String rpath ){
		outFileName = pathFileName + ofn;
		xmlFileName = pathFileName + xfn;
		recordPath = rpath;
	}

	public XmlReport (String rfn, String ofn, String xfn, String rpath ){
		reportFileName = pathFileName + rfn;
		outFileName    = pathFileName + ofn;
		xmlFileName    = pathFileName + xfn;
		recordPath     = rpath;
	}

	public String getPathFileName() {	   return pathFileName;	 }
	public String getReportFileName() {return reportFileName;}
	public String getOutFileName() {   return outFileName;	 }
	public String getXmlFileName() {   return xmlFileName;	 }
	public String getRecordPath() {	   return recordPath;	 }
	public int getNCopias() {	   		return nCopias;	 }
	public OrientationRequested getOrientacao() {	       return orientationrequested;  }
	public String getImpressora() {	   return impressora;	 }
	public Boolean getMostraHml() {	   return mostraHtml;	 }
	public Boolean getMostraPdf() {	   return mostraPdf;	 }
	public Boolean getNaoPathFileNameXml() {	   return naopathfilenamexml;	 }
	
	public String getVersao() {	   return versao;	 }

	/**
	 * Strips the old base directory from each file name before prefixing the new one. The match
	 * ignores case. An empty old path matches at index 0 and strips nothing.
	 */
	public void setPathFileName(String pathfilename) {
		// Remove o diretorio anterior dos nomes de arquivo antes de aplicar o novo
		Integer nPos = getXmlFileName().toLowerCase().indexOf(getPathFileName().toLowerCase()); 
		// Example: with old base "C:/app/" and xml name "C:/app/temp/x.xml", nPos is 0, so the
		// name becomes "temp/x.xml" before the new base is added. A name not starting with the old
		// base is kept whole.
		if(!getNaoPathFileNameXml()){
			if ( nPos == 0) this.xmlFileName = getXmlFileName().substring(nPos + getPathFileName().length());
			nPos = getOutFileName().toLowerCase().indexOf(getPathFileName().toLowerCase());
			if ( nPos == 0) this.outFileName = getOutFileName().substring(nPos + getPathFileName().length());
		}
		  
		// The template name is rebased whatever the value of naopathfilenamexml.
		nPos = getReportFileName().toLowerCase().indexOf(getPathFileName().toLowerCase()); 
		if ( nPos == 0) this.reportFileName = getReportFileName().substring(nPos + getPathFileName().length());

		// The old base has to be stripped before this assignment, since getPathFileName returns
		// the new one from here on.
		this.pathFileName = pathfilename;
		
		// Continuing the example, a new base "D:/" gives "D:/temp/x.xml".
		if(!getNaoPathFileNameXml()){
			this.xmlFileName = getPathFileName() + getXmlFileName();
			this.outFileName = getPathFileName() + getOutFileName();
		}
		this.reportFileName = getPathFileName() + getReportFileName();
	}
	public void setReportFileName(String rfn) {
		// Always prefixed, even when naopathfilenamexml is set.
		this.reportFileName = getPathFileName() + rfn;
	}
	public void setOutFileName(String ofn) {
		// The flag is read at call time, so setting it after a name is stored does not remove a
		// prefix already added.
		if (getNaoPathFileNameXml()) {
			this.outFileName = ofn;
		}else{
			this.outFileName = getPathFileName() + ofn;
		}
	}
	public void setXmlFileName(String xfn) {
		if (getNaoPathFileNameXml()) { 
			this.xmlFileName = xfn;
		}else{
		   this.xmlFileName = getPathFileName() + xfn;			
		}
	}

	public void setRecordPath(String rpath) { this.recordPath = rpath;	}
	/**
	 * Values outside 1 to 98 are ignored without notice, keeping the previous count.
	 */
	public void setNCopias(int ncopias) {if ( ncopias > 0 && ncopias < 99 ) this.nCopias = ncopias ;	}
	public void setOrientacao(OrientationRequested orientacao) {this.orientationrequested = orientacao;	}
	public void setImpressora(String pImpressora) {this.impressora = pImpressora;	}
	public void setSaidaHtml(Boolean saidahtml) { this.saidaHtml = saidahtml; }
	public void setSaidaPdf( Boolean saidapdf)  { this.saidaPdf = saidapdf;}
	public void setSaidaImp( Boolean saidaimp)  { this.saidaImp = saidaimp;}
	public void setMostraHtml( Boolean mostrahtml)  { this.mostraHtml = mostrahtml;}
	public void setMostraPdf( Boolean mostrapdf)  { this.mostraPdf = mostrapdf;}
	public void setNaoPathFileNameXml(Boolean pnaopathfilenamexml) {this.naopathfilenamexml = pnaopathfilenamexml;	}

	public void setDialogImp( Boolean dialogimp) { this.dialogImp = dialogimp;}

	/**
	 * Any failure in filling or in any export prints the stack trace and ends the whole process
	 * with status 1, so callers never get an exception back; files exported before the failure
	 * stay on disk.
	 */
	public void imprime() {

		try {
			HashMap<String, String> hm = new HashMap<String, String>(); // path do logo usado pelo relatorio (.jas)	
			hm.put("pathLogo", getPathFileName());
			
			// Each node matched by recordPath becomes one record, and the template's fields are
			// read relative to that node.
			JRXmlDataSource jrxmlds = new JRXmlDataSource(getXmlFileName(), getRecordPath());
			// The filled print is reused by every export below, so the XML is read only once per
			// call.
			JasperPrint print = JasperFillManager.fillReport(getReportFileName(),hm, jrxmlds);

			// Exportação para HTML
			if(this.saidaHtml) {
				JRHtmlExporter exphtml = new JRHtmlExporter();
				String arqsaida = getOutFileName(); 
				// Only the first ".pdf" counts: "nfs_e/pdf/repnfse.pdf" becomes
				// "nfs_e/pdf/repnfse.html". When ".pdf" is absent or at index 0, the name is kept
				// as is.
				Integer npos = arqsaida.indexOf(".pdf");
				if ( npos  > 0) arqsaida = arqsaida.substring(0, npos) + ".html";
				
 				exphtml.setParameter(
						JRExporterParameter.JASPER_PRINT,
						print);
 				exphtml.setParameter(
						JRExporterParameter.OUTPUT_FILE_NAME,
	 					arqsaida );
				exphtml.setParameter(
						JRHtmlExporterParameter.FRAMES_AS_NESTED_TABLES,
						false);
				exphtml.setParameter(
						JRHtmlExporterParameter.IS_WHITE_PAGE_BACKGROUND,
						false);
				exphtml.exportReport();
				// Desktop.open needs a desktop environment and an application registered for the
				// file type; if either is missing it throws and the catch ends the process.
				if(mostraHtml){
				   File arq = new File(arqsaida);
				   Desktop.getDesktop().open(arq);
				}
			}

			
			// Exportação para PDF
			if(this.saidaPdf) {
				JRExporter exporter = new JRPdfExporter();
				exporter.setParameter(
						JRExporterParameter.JASPER_PRINT,
						print);
				exporter.setParameter(
						JRExporterParameter.OUTPUT_FILE_NAME,
 					    getOutFileName() );
				exporter.exportReport();

				if(mostraPdf){
				   File arq = new File(getOutFileName());
				   Desktop.getDesktop().open(arq);
				}
			
			}
			
			if (this.saidaImp) {
				HashPrintRequestAttributeSet hpraset = new HashPrintRequestAttributeSet();
				// Orientation and copy count go into the print request rather than the report, so
				// they affect only the printed output.
				hpraset.add(this.orientationrequested);
				hpraset.add(new Copies(this.nCopias));
				
				String arqsaida = getOutFileName(); 
				// Job name example: "trct/reptrct.pdf" becomes "trct/reptrct.imp", and the text
				// after the last "/" gives "reptrct.imp". A backslash is searched for only when no
				// forward slash exists. Without ".pdf", the full output name is the job name.
				Integer npos = arqsaida.indexOf(".pdf");
				if ( npos  > 0) {
					arqsaida = arqsaida.substring(0, npos) + ".imp";
					Integer npos2 = arqsaida.lastIndexOf("/");
					if ( npos2 == -1 ) {
						npos2 = arqsaida.lastIndexOf("\\");
					}
					if ( npos2 > -1 &&  npos2 < arqsaida.length()-1 ) {
						arqsaida = arqsaida.substring(npos2+1);
					}

				}				
				
				hpraset.add(new JobName(arqsaida,null));
				
				JRPrintServiceExporter servexporter = new JRPrintServiceExporter();
				servexporter.setParameter(JRPrintServiceExporterParameter.JASPER_PRINT, print);
				servexporter.setParameter(JRPrintServiceExporterParameter.PRINT_REQUEST_ATTRIBUTE_SET, hpraset); 
				// Starts from the system default printer and replaces it with the first service
				// whose name equals impressora after trimming and ignoring case; with no match the
				// default stays.
				PrintService impressora_escolhida = PrintServiceLookup.lookupDefaultPrintService();
				if ( !this.impressora.isEmpty() ){
					PrintService[] pservices = PrintServiceLookup.lookupPrintServices(null,null);
					for (PrintService impserv : pservices) {
						if (this.impressora.toLowerCase().trim().compareTo(impserv.getName().toLowerCase().trim()) == 0) {
							impressora_escolhida = impserv;
							break;
						}
					}
				}
				
				servexporter.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE_ATTRIBUTE_SET, impressora_escolhida.getAttributes());
				// With the dialog enabled, the print dialog is shown once for the export and the
				// page setup dialog is not shown.
				if(this.dialogImp) {
					servexporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG_ONLY_ONCE, Boolean.FALSE);
					servexporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG_ONLY_ONCE, Boolean.TRUE);
					servexporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, false);
					servexporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, true);
				}else{
					servexporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG_ONLY_ONCE, Boolean.FALSE);
					servexporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG_ONLY_ONCE, Boolean.FALSE);
					servexporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, false);
					servexporter.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, false);				
				}
				
				servexporter.exportReport();
			}
			
		} catch (JRException e) {
			e.printStackTrace();
			System.exit(1);
		} catch (Exception e) {
			 
			e.printStackTrace();
			System.exit(1);
		} 		
	}
}
