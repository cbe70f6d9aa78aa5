/*
 * Value object for one nutrient element, holding its name, its value and its unit as text plus a
 * selection flag. The flag starts false and changes only through setSelected. Because the value is
 * kept as a string, no numeric parsing or range checking happens here.
 */
package com.norvatec.nutrition.vo;

public class ElementsSet  extends Entity{
	
	
	private String elementName;   //元素名称
	
	/**
	 * Kept as text separate from the unit, so callers combine or parse the two themselves.
	 */
	private String elementvalue;  //元素值
    
	private String elementUnit;   //元素数量单位
	/*
	 * 是否被选中
	 * true  被选中   false 没有被选中
	 */
	private boolean selected = false;  
	
	public ElementsSet(String elementName, String elementvalue,
			String elementUnit) {
		super();
		this.elementName = elementName;
		this.elementvalue = elementvalue;
		this.elementUnit = elementUnit;
	}
	public String getElementUnit() {
		return elementUnit;
	}
	
	public void setElementUnit(String elementUnit) {
		this.elementUnit = elementUnit;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	
	public String getElementName() {
		return elementName;
	}
	
	public void setElementName(String elementName) {
		this.elementName = elementName;
	}
	
	public String getElementvalue() {
		return elementvalue;
	}
	
	public void setElementvalue(String elementvalue) {
		this.elementvalue = elementvalue;
	}
}
