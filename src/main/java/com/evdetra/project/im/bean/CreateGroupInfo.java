/*
 * Payload carried in Result.data by ApiStores.createGroup, holding only an int code.
 */
package com.evdetra.project.im.bean;

public class CreateGroupInfo {
    public int code;
}
