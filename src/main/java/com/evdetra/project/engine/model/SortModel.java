/*
 * Holds one app category with its name, ids, icon text and counters, plus the apps that belong to
 * it. The list of AppInfoVO can be read typed, or copied into a List of Object for code that
 * expects untyped rows.
 */
package com.evdetra.project.engine.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SortModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sortName;
	private int sortId;
	/**
	 * The three counters start at zero and change only through their setters; nothing here derives
	 * them from appList.
	 */
	private int appQuantum=0;
	private int installQuantum=0;
	private int updateQuantum=0;
	private int resId;
	private String icoBase64;

	/**
	 * Stays null until setAppList is called; getAppList then returns null, while
	 * getAppToObjectList returns an empty list.
	 */
	private List<AppInfoVO> appList;
	
	public String getSortName() {
		return sortName;
	}
	public void setSortName(String sortName) {
		this.sortName = sortName;
	}
	public int getSortId() {
		return sortId;
	}
	public void setSortId(int sortId) {
		this.sortId = sortId;
	}
	public int getAppQuantum() {
		return appQuantum;
	}
	public void setAppQuantum(int appQuantum) {
		this.appQuantum = appQuantum;
	}
	public int getInstallQuantum() {
		return installQuantum;
	}
	public void setInstallQuantum(int installQuantum) {
		this.installQuantum = installQuantum;
	}
	public int getUpdateQuantum() {
		return updateQuantum;
	}
	public void setUpdateQuantum(int updateQuantum) {
		this.updateQuantum = updateQuantum;
	}
	public int getResId() {
		return resId;
	}
	public void setResId(int resId) {
		this.resId = resId;
	}
	public String getIcoBase64() {
		return icoBase64;
	}
	public void setIcoBase64(String icoBase64) {
		this.icoBase64 = icoBase64;
	}
	public List<AppInfoVO> getAppList() {
		return appList;
	}
	/**
	 * Builds a new list on each call, so adding to or removing from the result leaves appList
	 * unchanged. For example, three apps give a three-element list, and a null appList gives an
	 * empty one.
	 */
	public List<Object> getAppToObjectList() {
		List<Object> objList = new ArrayList<Object> ();
		if(appList != null){
			for (Object obj : appList) {
				objList.add(obj);
			}
		}
		return objList;
	}
	public void setAppList(List<AppInfoVO> appList) {
		this.appList = appList;
	}

}
