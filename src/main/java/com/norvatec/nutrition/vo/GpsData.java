/*
 * Public-field holder for one GPS reading: info type, position, speed, heading, altitude and time
 * text.
 */
package com.norvatec.nutrition.vo;

public class GpsData {
	public int    InfoType;      
	public double Latitude;          // 纬度，正为北纬，负为南纬
	public double Longitude;         // 经度，正为东经，负为西经
	public double Speed;             // 速度
	public double Direct;            // 地面航向
	public double High;              // 海拔高度
	public String GpsTime;           // GPS时间
	public GpsData(){
	}
}
