/*
 * Shared accessor contract for column items, covering id, name, type, URL, source, subscription
 * and order. It lets column classes be handled alike, and the column parser returns its root
 * column as this type.
 */
package com.lorsanex.xana.model;

public interface BaseType {
		public String getOptionId();

		public void setOptionId(String optionId);

		public String getOptionName();

		public void setOptionName(String optionName);

		public String getOptionType();

		public void setOptionType(String optionType);

		public String getOptionUrl();

		public void setOptionUrl(String optionUrl);

		public String getIsFrom();
		
		public void setIsFrom(String isFrom);
		
		public boolean getSubcribe();

		public void setSubcribe(boolean subcribe);

		public int getOrder();

		public void setOrder(int order);
}
