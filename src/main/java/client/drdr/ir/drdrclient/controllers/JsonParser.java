/*
 * Holds a response body after passing it through Configs.getResponseClear.
 */
package client.drdr.ir.drdrclient.controllers;

import client.drdr.ir.drdrclient.configs.Configs;

public class JsonParser {

	private String response;

	public JsonParser(String responseBody) {
		response = Configs.getResponseClear(responseBody);
	}
}
