/*
 * Contract for a request that collects files and named strings to upload, exposing them as maps
 * keyed by file and by name.
 */
package com.lorsanex.xana.net;

import java.io.File;
import java.util.Map;

/**
 * Multipart upload request interface
 */
public interface IMultiPartRequest
{
	public void addFileUpload(File file, String name);
	
	public void addStringUpload(String name, String data);
	
	public Map<File, String> getFileUploads();

	public Map<String, String> getStringUploads();
}
