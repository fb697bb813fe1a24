package com.syrarex.kidproject.bean;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The mcc/mnc table, keyed by country name in the server's order.
 */
public class MccMncBean {

	/**
	 * Country name to its MCC.
	 */
	public LinkedHashMap<String, String> countryCodeMap;
	/**
	 * Country name to its international dialing code.
	 */
	public LinkedHashMap<String, String> internationalCodeMap;
	/**
	 * Country name to its operators (operator name to MNC).
	 */
	public LinkedHashMap<String, HashMap<String, String>> countryAndOperatorMap;

	/**
	 * The maps are kept as passed in, not copied, so later changes by the caller show through.
	 * LinkedHashMap keeps the countries in insertion order.
	 */
	public MccMncBean(LinkedHashMap<String, String> countryCodeMap,
			LinkedHashMap<String, String> internationalCodeMap,
			LinkedHashMap<String, HashMap<String, String>> countryAndOperatorMap) {
		this.countryCodeMap = countryCodeMap;
		this.internationalCodeMap = internationalCodeMap;
		this.countryAndOperatorMap = countryAndOperatorMap;
	}
}
