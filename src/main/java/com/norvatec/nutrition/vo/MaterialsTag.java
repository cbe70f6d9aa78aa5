package com.norvatec.nutrition.vo;

/**
 * A chosen ingredient; the id "999999999" with the name "+" is the add button.
 */
public class MaterialsTag {

	public String materialId;
	public String materialName;

	public String getMaterialId() {
		return materialId;
	}

	public void setMaterialId(String materialId) {
		this.materialId = materialId;
	}

	public String getMaterialName() {
		return materialName;
	}

	public void setMaterialName(String materialName) {
		this.materialName = materialName;
	}
}
