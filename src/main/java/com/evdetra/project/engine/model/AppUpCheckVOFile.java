/*
 * Pairs an update-check result with a File. The no-argument constructor leaves both null, and each
 * setter replaces one of them independently.
 */
package com.evdetra.project.engine.model;

import java.io.File;

public class AppUpCheckVOFile {

	private AppUpCheckVO appUpCheckVO;
	private File file;
	
	public AppUpCheckVOFile(){
		
	}
	
	public AppUpCheckVOFile(AppUpCheckVO appUpCheckVO,File file){
		this.appUpCheckVO = appUpCheckVO;
		this.file = file;
	}

	public AppUpCheckVO getAppUpCheckVO() {
		return appUpCheckVO;
	}

	public void setAppUpCheckVO(AppUpCheckVO appUpCheckVO) {
		this.appUpCheckVO = appUpCheckVO;
	}

	public File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
	}
	
}
