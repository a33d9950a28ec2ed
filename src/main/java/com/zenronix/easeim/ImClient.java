/*
 * Keeps static state for the whole process: the current user, which ImLaunch sets, and a contact
 * list used to look up display names by contact id.
 */
package com.zenronix.easeim;

import com.zenronix.easeim.entity.ImUser;
import com.zenronix.easeim.model.ImContact;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 类说明  im客户直接搜集需要的用户信息
 */
public class ImClient {

	private static ImUser imUser=new ImUser();

	private static List<ImContact> contactList=new ArrayList<>();

	/**
	 * Replaces the whole list instead of appending to it.
	 */
	public static void addContacts(List<ImContact> imContacts){
		contactList.clear();
		contactList.addAll(imContacts);
	}
	/**
	 * Scans the list in order and returns the name of the first match, or an empty string when
	 * nothing matches.
	 */
	public static String getNameByContactId(String id){
		String name="";
		for (ImContact imContact:contactList){
			if(imContact.getContactId().equals(id)){
				name=imContact.getContactName();
				break;
			}
		}
		return name;
	}
	public static void setImUser(ImUser iu) {
		imUser = iu;
	}

	public static ImUser getImUser(){
		return imUser;
	}

}
