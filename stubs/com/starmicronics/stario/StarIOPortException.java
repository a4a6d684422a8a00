// Stand-in for Star Micronics' StarIO library (com.starmicronics.stario): the checked exception its
// port calls throw.
package com.starmicronics.stario;

public class StarIOPortException extends Exception {

	public StarIOPortException(String message) {
		super(message);
	}
}
