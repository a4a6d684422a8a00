// Stand-in for Star Micronics' StarIO library (com.starmicronics.stario): a printer found by
// StarIOPort.searchPrinter.
package com.starmicronics.stario;

public class PortInfo {

	private final String mPortName;
	private final String mModelName;

	PortInfo(String portName, String modelName) {
		mPortName = portName;
		mModelName = modelName;
	}

	public String getPortName() {
		return mPortName;
	}

	public String getModelName() {
		return mModelName;
	}
}
