package com.privodex.lib.others;

/**
 * The older library's name for GlobalResource.
 */
public class JBResource extends com.privodex.GlobalResource {
}
