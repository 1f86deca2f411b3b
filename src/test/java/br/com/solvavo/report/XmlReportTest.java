/*
 * Integration tests that drive XmlReport and its NFS-e and TRCT subclasses against real CUPS
 * queues, then check the output files and the print jobs they produce. Helpers run the CUPS
 * commands cancel and lpq, read a job's PostScript from the spool, and build reports with desktop
 * interaction turned off. Each test starts with both queues empty, so the first listed job is the
 * one it just sent.
 */
package br.com.solvavo.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;

/**
 * Runs the jobs on the reports and data of aplicacao/. Needs the CUPS queues that .ci/run adds:
 * "padrao" (the default) and "Outra", both paused so that their jobs stay listed.
 */
public class XmlReportTest {

	private static final String PADRAO = "padrao";
	private static final String OUTRA = "Outra";

	/**
	 * Runs before every test; documento relies on the queue holding exactly one job.
	 */
	@Before
	public void esvaziaFilas() throws Exception {
		comando("cancel", "-a", PADRAO);
		comando("cancel", "-a", OUTRA);
	}

	private static String comando(String... cmd) throws Exception {
		// Stderr is merged and all output is read before waitFor, so the child never stalls on a
		// full pipe.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String saida = new String(p.getInputStream().readAllBytes());
		p.waitFor();
		return saida;
	}

	private static String fila(String impressora) throws Exception {
		return comando("lpq", "-P", impressora);
	}

	/** The PostScript that the only job of the queue holds (read from the CUPS spool, as root). */
	private static String documento(String impressora) throws Exception {
		// Takes the third column of lpq's "1st" row, which is the job id.
		String id = fila(impressora).replaceAll("(?s).*\\n1st\\s+\\S+\\s+(\\d+).*", "$1");
		// CUPS names the spool file from the zero-padded id, so job 7 becomes d00007-001.
		return Files.readString(Path.of(String.format("/var/spool/cups/d%05d-001", Integer.parseInt(id.trim()))));
	}

	/**
	 * With these off, imprime needs no viewer or user to answer a dialog.
	 */
	private static <T extends XmlReport> T semDesktop(T r) {
		r.setMostraPdf(false);
		r.setMostraHtml(false);
		r.setDialogImp(false);
		return r;
	}

	private static XmlReport loteNfse(String saida) {
		XmlReport r = semDesktop(new XmlReport());
		r.setPathFileName("aplicacao/");
		r.setReportFileName("nfs_e/relat/repnfse.jas");
		r.setXmlFileName("temp/lotenfse.xml");
		r.setOutFileName("nfs_e/pdf/" + saida);
		r.setRecordPath("/ConsultarLoteRpsResposta/ListaNfse/CompNfse/Nfse");
		return r;
	}

	private static File novo(String nome) {
		File f = new File(nome);
		// The delete result is ignored; an old file is removed so that later isFile checks prove
		// this run wrote it.
		f.delete();
		return f;
	}

	@Test
	public void pdfEHtmlComUmaPaginaPorRegistro() throws Exception {
		File pdf = novo("aplicacao/nfs_e/pdf/lote.pdf");
		File html = novo("aplicacao/nfs_e/pdf/lote.html");
		XmlReport r = loteNfse("lote.pdf");
		r.setSaidaImp(false);
		r.setSaidaHtml(true);
		r.imprime();
		// ISO-8859-1 maps every byte to a char; "/Count 2" means two pages, one per record.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").contains("/Count 2"));
		String texto = Files.readString(html.toPath());
		assertTrue(texto.contains("1001") && texto.contains("1002"));
	}

	@Test
	public void impressoraPadraoNomeadaOuDesconhecida() throws Exception {
		XmlReport r = loteNfse("repnfse.pdf");
		r.setSaidaPdf(false);
		r.setNCopias(3);
		// The test expects the second value, 99, to leave the copy count at 3.
		r.setNCopias(99);
		r.imprime();
		assertTrue(fila(PADRAO).contains("repnfse.imp"));
		assertTrue(documento(PADRAO).contains("/NumCopies 3 "));

		// This padded, lower-case name is expected to reach the queue "Outra".
		r.setImpressora("  outra ");
		r.imprime();
		assertTrue(fila(OUTRA).contains("repnfse.imp"));

		esvaziaFilas();
		// An unknown printer name is expected to fall back to the default queue.
		r.setImpressora("nenhuma");
		r.imprime();
		assertTrue(fila(PADRAO).contains("repnfse.imp"));
		assertTrue(fila(OUTRA).contains("no entries"));
	}

	@Test
	public void nomeDoTrabalhoComBarrasInvertidas() throws Exception {
		XmlReport r = loteNfse("");
		r.setNaoPathFileNameXml(true);
		r.setOutFileName("C:\\Sistema\\nfs_e\\pdf\\repnfse.pdf");
		r.setSaidaPdf(false);
		r.imprime();
		// The job should take the base name after the last backslash, with an .imp extension.
		assertTrue(fila(PADRAO).contains(" repnfse.imp "));
	}

	@Test
	public void diretorioBaseComMaiusculas() {
		XmlNfse r = new XmlNfse();
		r.setPathFileName("/x/App/");
		// The second base directory is expected to replace the first, not to stack on it.
		r.setPathFileName("/y/Other/");
		assertEquals("/y/Other/nfs_e/relat/repnfse.jas", r.getReportFileName());
		assertEquals("/y/Other/temp/lotenfse.xml", r.getXmlFileName());
		assertEquals("/y/Other/nfs_e/pdf/repnfse.pdf", r.getOutFileName());

		r = new XmlNfse();
		// Set first, this flag leaves the XML and output paths unprefixed.
		r.setNaoPathFileNameXml(true);
		r.setPathFileName("/y/Other/");
		assertEquals("/y/Other/nfs_e/relat/repnfse.jas", r.getReportFileName());
		assertEquals("temp/lotenfse.xml", r.getXmlFileName());
		assertEquals("nfs_e/pdf/repnfse.pdf", r.getOutFileName());
	}

	@Test
	public void nfse() throws Exception {
		File pdf = novo("aplicacao/nfs_e/pdf/repnfse.pdf");
		XmlNfse r = semDesktop(new XmlNfse());
		r.setPathFileName("aplicacao/");
		r.imprime();
		assertTrue(pdf.isFile());
		assertTrue(fila(PADRAO).contains("repnfse.imp"));
	}

	@Test
	public void trctEmQuatroVias() throws Exception {
		File pdf = novo("aplicacao/trct/reptrct.pdf");
		XmlTRCT r = semDesktop(new XmlTRCT());
		r.setPathFileName("aplicacao/");
		r.imprime();
		assertTrue(pdf.isFile());
		assertTrue(fila(PADRAO).contains("reptrct.imp"));
		assertTrue(documento(PADRAO).contains("/NumCopies 4 "));
	}
}
