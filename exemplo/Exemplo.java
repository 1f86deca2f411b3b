import br.com.solvavo.report.XmlNfse;
import br.com.solvavo.report.XmlTRCT;

/****************************************************************************
 Exemplo de programa chamador: imprime o lote NFS-e e o TRCT de aplicacao/
 com os padrões das classes (abre o PDF e mostra o diálogo de impressão)
****************************************************************************/
public class Exemplo {

	public static void main(String[] args) {
		XmlNfse nfse = new XmlNfse();
		// The base directory is prefixed to the class's report, data and output names as they
		// stand, so it needs its trailing slash.
		nfse.setPathFileName("aplicacao/");
		nfse.imprime();

		XmlTRCT trct = new XmlTRCT();
		trct.setPathFileName("aplicacao/");
		trct.imprime();
	}
}
