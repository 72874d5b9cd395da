package com.dorvivex.safehero.standin;

/* Part of the backend stand-in (see StandInServer): one row of a table, keyed by JSON field names. */

import java.util.LinkedHashMap;

final class Row extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;
}
