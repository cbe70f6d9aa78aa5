/*
 * Empty base class with only a no-argument constructor; ElementsSet extends it.
 */
package com.norvatec.nutrition.vo;

public class Entity {
	
	// 构造方法
	public Entity() {
	}
}
