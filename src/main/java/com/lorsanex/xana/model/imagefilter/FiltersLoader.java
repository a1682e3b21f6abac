/*
 * Shared static filter list that ImageFilterGridView.init appends after the entries its caller
 * passes in.
 */
package com.lorsanex.xana.model.imagefilter;

import java.util.ArrayList;
import java.util.List;

public class FiltersLoader {
	public static List<FilterEntity> sFiters = new ArrayList<FilterEntity>();
	
}
