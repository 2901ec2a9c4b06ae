/*
 * Empty class with no fields or methods, so its instances carry no data.
 */
package com.pelronor.hybird.md.engine.entity;

public class SelectSqlReq {
}
