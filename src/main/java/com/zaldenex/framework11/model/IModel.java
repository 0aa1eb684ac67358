package com.zaldenex.framework11.model;

/**
 * Marker for everything a parser hands back in a Response.
 */
public interface IModel {
}
