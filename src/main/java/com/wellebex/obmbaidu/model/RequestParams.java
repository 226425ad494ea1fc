/*
 * Supplies a request's text fields, file fields and JSON body.
 */
package com.wellebex.obmbaidu.model;

import java.io.File;
import java.util.Map;

public interface RequestParams {
	Map<String, String> getStringParams();

	Map<String, File> getFileParams();

	String getJsonParams();

}
