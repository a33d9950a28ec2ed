/*
 * Converts objects to XML and reads an XML file back into an Application with XStream; each call
 * builds its own XStream instance, so no state is shared between calls.
 */
package com.evdetra.project.engine.common;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.PureJavaReflectionProvider;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.evdetra.project.engine.model.Application;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public final class XMLUtils{

	public static <T> String toXML(T clazz){
		XStream xstream = new XStream();
		// Applies the annotations on the object's runtime class, so aliases declared there shape
		// the output element names.
		xstream.processAnnotations(clazz.getClass());
		return xstream.toXML(clazz);
	}
	
	@SuppressWarnings("unchecked")
   public static <T> T toBean(File file,Class<T> t){
		Application module = null; 
		if(file == null){
			
		}else{
			XStream xstream = new XStream(new PureJavaReflectionProvider(), new DomDriver());
			xstream.alias("application", Application.class);
			// Only Application is permitted during deserialization, and the root element
			// "application" maps to it.
			xstream.allowTypes(new Class[]{Application.class});
			try {
				InputStream inputStream = new FileInputStream(file);
				module = (Application)xstream.fromXML(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		// The result is an Application or null, cast to T whatever class is passed in.
		return (T)module;
		
	}
}
