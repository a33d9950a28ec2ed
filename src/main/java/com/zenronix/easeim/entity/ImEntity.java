/*
 * Empty Serializable base type that message entities such as ImMessage extend.
 */
package com.zenronix.easeim.entity;

import java.io.Serializable;

@SuppressWarnings(value = "all")
public class ImEntity implements Serializable {

}
