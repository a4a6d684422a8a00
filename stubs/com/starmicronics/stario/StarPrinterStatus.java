// Stand-in for Star Micronics' StarIO library (com.starmicronics.stario): a printer's status.
package com.starmicronics.stario;

public class StarPrinterStatus {

	public boolean offline;

	StarPrinterStatus(boolean offline) {
		this.offline = offline;
	}
}
