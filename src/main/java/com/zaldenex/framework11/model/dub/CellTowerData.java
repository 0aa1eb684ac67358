/*
 * Starts as a DubModel over its own empty table, to be filled key by key; getDTOType gives the
 * type name "CellTowerData".
 */
package com.zaldenex.framework11.model.dub;

import java.util.Hashtable;

/**
 * The cell the device is camped on. Util.getCellTowerData fills MobileCountryCode,
 * MobileNetworkCode, RadioType, LocationAreaCode and CellId.
 */
public class CellTowerData extends DubModel {

	private static String DTO_TYPE = "CellTowerData";

	public CellTowerData() {
		super(new Hashtable());
	}

	@Override
	public String getDTOType() {
		return DTO_TYPE;
	}

}
