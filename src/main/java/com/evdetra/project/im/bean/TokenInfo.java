/*
 * Token string carried in Result.data by ApiStores.getTokenInfo.
 */
package com.evdetra.project.im.bean;

public class TokenInfo {

    public String token;
}
