/*
 * Holds one quick-choice item: a name, an int image reference, a description and a selection flag
 * that defaults to false. The fields are public as well as having getters and setters, so callers
 * can write them directly without going through the setters.
 */
package com.norvatec.nutrition.vo;

public class Fast {
	
	public String fastName;  //快速
	
	public int image;       //图片引用
	
	public String descripte; //说明 
	
	public boolean selectFlg = false;  //选中

	public Fast() {
	}

	public Fast(String fastName, int image, String descripte, boolean selectFlg) {
		super();
		this.fastName = fastName;
		this.image = image;
		this.descripte = descripte;
		this.selectFlg = selectFlg;
	}
	
	
	public String getFastName() {
		return fastName;
	}
	
	public void setFastName(String fastName) {
		this.fastName = fastName;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getDescripte() {
		return descripte;
	}
	
	public void setDescripte(String descripte) {
		this.descripte = descripte;
	}

	public boolean isSelectFlg() {
		return selectFlg;
	}

	public void setSelectFlg(boolean selectFlg) {
		this.selectFlg = selectFlg;
	}
}
